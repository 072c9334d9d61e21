/*
 * Adapter listing trade application records, one ProductModel per row, showing product name,
 * business type, amount, confirmation type and date. Rows reuse their views through a ViewHolder
 * tag and are scaled by AutoUtils only when first inflated.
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

public class SuccessFlowAdapter extends MallBaseAdapter {

  public SuccessFlowAdapter(Context context, List list) {
    mContext = context;
    mList = list;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_success_flow, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
      // The business-type text goes into the view with id tv_product_type.
      viewHolder.tvYewuleixing = (TextView) convertView.findViewById(R.id.tv_product_type);
      viewHolder.tvBookAmount = (TextView) convertView.findViewById(R.id.tv_book_amount);
      viewHolder.tvBookFene = (TextView) convertView.findViewById(R.id.tv_fene);
      viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
      convertView.setTag(viewHolder);
      AutoUtils.autoSize(convertView);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    // Every item of mList must be a ProductModel. A null busin_name shows as 业务类型：null because of
    // the string concatenation.
    ProductModel subscribeModel = (ProductModel) mList.get(position);
    viewHolder.tvProductName.setText(subscribeModel.fund_name);

    viewHolder.tvYewuleixing.setText("业务类型：" + subscribeModel.busin_name);

    // apply_sum is followed directly by the text of R.string.wan, with no space or number
    // formatting. For example, "5" shows as 5 with that resource text appended.
    viewHolder.tvBookAmount.setText(subscribeModel.apply_sum + mContext.getString(R.string.wan));

    viewHolder.tvBookFene.setText(subscribeModel.trade_confirm_type);

    viewHolder.tvDate.setText(subscribeModel.apply_date);

    return convertView;
  }

  static class ViewHolder {
    TextView tvProductName;

    TextView tvYewuleixing;

    TextView tvBookAmount;

    TextView tvBookFene;

    TextView tvDate;
  }
}
