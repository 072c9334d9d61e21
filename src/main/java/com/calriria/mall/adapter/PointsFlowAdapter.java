/*
 * Adapter that lists points changes, one PointsModel per row, each with a signed and coloured
 * amount, a date and a description. Rows reuse their views through a ViewHolder tag and are scaled
 * by AutoUtils only when first inflated.
 */
package com.calriria.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calriria.mall.R;
import com.calriria.mall.model.PointsModel;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class PointsFlowAdapter extends MallBaseAdapter {

  public PointsFlowAdapter(Context context, List list) {
    mContext = context;
    mList = list;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_points_flow, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.tvIntegral = (TextView) convertView.findViewById(R.id.tv_integral);
      viewHolder.tvChangeDate = (TextView) convertView.findViewById(R.id.tv_change_date);
      viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
      convertView.setTag(viewHolder);
      AutoUtils.autoSize(convertView);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    PointsModel model = (PointsModel) mList.get(position);
    // 积分减少与增加用不同的符号和颜色
    if (model.operate.contains("减")){
      viewHolder.tvIntegral.setText("－" + model.count);
      viewHolder.tvIntegral.setTextColor(mContext.getResources().getColor(R.color.orange_fcaa2f));
    } else {
      viewHolder.tvIntegral.setText("＋" + model.count);
      viewHolder.tvIntegral.setTextColor(mContext.getResources().getColor(R.color.red));
    }

    // Keeps the first 11 characters, so "YYYY-MM-DD hh:mm:ss" becomes "YYYY-MM-DD " with its
    // trailing space. change_date must have at least 11 characters, or substring throws.
    viewHolder.tvChangeDate.setText(model.change_date.substring(0,11));
    viewHolder.tvDescription.setText(model.desceiption);

    return convertView;
  }

  static class ViewHolder {
    TextView tvIntegral;
    TextView tvChangeDate;
    TextView tvDescription;
  }
}
