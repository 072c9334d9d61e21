package com.calriria.mall.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calriria.mall.R;
import com.calriria.mall.model.DocumentTypeModel;

import java.util.List;

/**
 * 证件类型弹框列表，一行一个证件类型；mList里是DocumentTypeModel
 */
public class DocumentTypeAdapter extends MallBaseAdapter {

    public DocumentTypeAdapter(Context context, List list) {
        mContext = context;
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            // The row is a plain TextView built in code, so no row layout is needed.
            tv = new TextView(mContext);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    mContext.getResources().getDisplayMetrics());
            tv.setPadding(padding, padding, padding, padding);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(mContext.getResources().getColor(R.color.gray_464646));
            // The popup itself is transparent, so the rows bring their own background.
            tv.setBackgroundResource(R.color.white);
        }
        DocumentTypeModel model = (DocumentTypeModel) mList.get(position);
        tv.setText(model.type);
        return tv;
    }
}
