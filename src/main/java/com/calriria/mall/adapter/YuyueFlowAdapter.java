/*
 * Binds a list of ProductModel booking records to the rows of a list view. getView inflates
 * item_yuyue_flow only when no recycled row is passed in. It caches the six child views in a
 * ViewHolder stored as the row's tag, then fills them from the record at the given position.
 */
package com.calriria.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calriria.mall.R;
import com.calriria.mall.model.ProductModel;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class YuyueFlowAdapter extends MallBaseAdapter {

    /**
     * Stores the context and list in fields inherited from MallBaseAdapter. The list is raw, and
     * each element must be a ProductModel because getView casts it.
     */
    public YuyueFlowAdapter(Context context, List mList) {
        this.mContext = context;
        this.mList = mList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_yuyue_flow, parent, false);
            mHolder = new ViewHolder();
            mHolder.tvProductName = (TextView) convertView.findViewById(R.id.tv_yuyue_product_name);
            mHolder.tvBookAmount = (TextView) convertView.findViewById(R.id.tv_yuyue_book_amount);
            mHolder.tvBookingDate = (TextView) convertView.findViewById(R.id.tv_booking_date_limit);
            mHolder.tvLicaishi = (TextView) convertView.findViewById(R.id.tv_licaishi);
            mHolder.tvBookingStatus = (TextView) convertView.findViewById(R.id.tv_yuyue_status);
            mHolder.ivProductStatus = (ImageView) convertView.findViewById(R.id.iv_product_status);
            convertView.setTag(mHolder);
            // AutoUtils scaling runs once, on the freshly inflated row; a recycled row was already
            // scaled when it was first created.
            AutoUtils.autoSize(convertView);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        ProductModel model = (ProductModel) mList.get(position);
        mHolder.tvProductName.setText(model.fund_name);
        // The amount is shown with the character 万 appended, so an order_balance of 50 displays as
        // 50万.
        mHolder.tvBookAmount.setText(model.order_balance + "万");
        // Only the text before the first space of order_time is shown; a value with no space is
        // shown whole.
        String[] time = model.order_time.split(" ");
        mHolder.tvBookingDate.setText(time[0]);
        //0可取消1不可取消
        if (model.is_cancel.equals("1")) {
            mHolder.ivProductStatus.setImageResource(R.mipmap.bukequxiao_icon);
        } else {
            mHolder.ivProductStatus.setImageResource(R.mipmap.kequxiao_icon);
        }
        mHolder.tvLicaishi.setText(model.broker_name);
        mHolder.tvBookingStatus.setText(model.order_status);
        return convertView;
    }

    static class ViewHolder {
        TextView tvProductName;
        TextView tvBookAmount;
        TextView tvBookingDate;
        TextView tvLicaishi;
        TextView tvBookingStatus;
        ImageView ivProductStatus;//产品状态
    }
}
