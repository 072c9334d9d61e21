/*
 * List adapter that shows one ProductModel order record per row. Recycled row views are reused
 * through a ViewHolder stored as the view's tag. Rows are inflated and scaled with AutoUtils only
 * the first time; recycled rows just get new text.
 */
package com.calriria.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calriria.mall.R;
import com.calriria.mall.model.ProductModel;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class BookFlowAdapter extends MallBaseAdapter {

  public BookFlowAdapter(Context context, List list) {
    mContext = context;
    mList = list;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      // Inflating against the parent without attaching keeps the layout's own row parameters, and
      // the ListView adds the row itself.
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_book_flow, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
      viewHolder.tvBookAmount = (TextView) convertView.findViewById(R.id.tv_book_amount);
      viewHolder.tvInvestTimeLimit = (TextView) convertView.findViewById(R.id.tv_invest_time_limit);
      viewHolder.tvExceptBenfit = (TextView) convertView.findViewById(R.id.tv_except_profit);
      viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
      convertView.setTag(viewHolder);
      AutoUtils.autoSize(convertView);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    // Every item of the raw mList must be a ProductModel, or this cast throws. tvBookAmount is
    // filled with order_status and tvExceptBenfit with expected_profit.
    ProductModel subscribeModel = (ProductModel) mList.get(position);
    viewHolder.tvProductName.setText(subscribeModel.fund_name);
    viewHolder.tvBookAmount.setText(subscribeModel.order_status);
    viewHolder.tvInvestTimeLimit.setText(subscribeModel.prod_term);
    viewHolder.tvExceptBenfit.setText(subscribeModel.expected_profit);
    viewHolder.tvDate.setText(subscribeModel.order_time);

    return convertView;
  }

  static class ViewHolder {
    TextView tvProductName;
    TextView tvBookAmount;
    TextView tvInvestTimeLimit;
    TextView tvExceptBenfit;
    TextView tvDate;
  }
}
