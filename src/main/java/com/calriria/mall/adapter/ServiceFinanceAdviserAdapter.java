/*
 * Abstract adapter listing financial advisers. Each row shows the name, job number, phone and
 * company of a FinanceAdviserModel, with a bind button. Pressing the button hands that row's
 * broker_account to getText, which a subclass must implement.
 */
package com.calriria.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calriria.mall.R;
import com.calriria.mall.model.FinanceAdviserModel;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public abstract class ServiceFinanceAdviserAdapter extends MallBaseAdapter {

  public ServiceFinanceAdviserAdapter(Context context, List list) {
    mContext = context;
    mList = list;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.item_service_finance_adviser, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
      viewHolder.tvJobNO = (TextView) convertView.findViewById(R.id.tv_job_no);
      viewHolder.tvPhoneNO = (TextView) convertView.findViewById(R.id.tv_phone_no);
      viewHolder.tvCompanyName = (TextView) convertView.findViewById(R.id.tv_company_name);
      viewHolder.btBind = (Button) convertView.findViewById(R.id.bt_bind);
      convertView.setTag(viewHolder);
      AutoUtils.autoSize(convertView);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    // Every list item must be a FinanceAdviserModel. A null field prints as "null" after its
    // label.
    FinanceAdviserModel model = (FinanceAdviserModel) mList.get(position);

    viewHolder.tvName.setText("姓名：" + model.broker_name);
    viewHolder.tvJobNO.setText("工号：" + model.broker_account);
    viewHolder.tvPhoneNO.setText("联系电话：" + model.mobile_tel);
    viewHolder.tvCompanyName.setText("所属公司：" + model.dpt_name);

    // A new listener is set on every bind, so a recycled button always reports the row it now
    // shows. It reads mList when clicked, so the item at that position at click time is used.
    viewHolder.btBind.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FinanceAdviserModel adviser = (FinanceAdviserModel) mList.get(position);
        String jobNO = adviser.broker_account;
        getText(jobNO);
      }
    });

    return convertView;
  }

  static class ViewHolder {
    TextView tvName;
    TextView tvJobNO;
    TextView tvPhoneNO;
    TextView tvCompanyName;
    Button btBind;
  }

  /**
   * Receives the broker_account of the adviser whose bind button was clicked, from that button's
   * click handler.
   */
  public abstract void getText(String jobNO);
}
