/*
 * Adapter for a list of help-center messages, each row showing the title, date and content of a
 * HelpCenter entry. The caller's list is held by reference rather than copied, so later changes to
 * it show once notifyDataSetChanged is called. getItemId is just the position.
 */
package com.calriria.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calriria.mall.R;
import com.calriria.mall.model.HelpCenter;

import java.util.List;

public class HelpCenterAdapter extends BaseAdapter {

    private final String URL_PATH = "/front/home/HomeAction/publicInfo?newsId=";
    private LayoutInflater inflater;
    Context context;
    List<HelpCenter> data;

    public HelpCenterAdapter(Context context, List<HelpCenter> list) {
        inflater = LayoutInflater.from(context);
        this.context = context;

        data = list;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must not be null, or counting the rows throws.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Row views are built once and then reused through the ViewHolder tag. Each field must
            // therefore be set on every call to replace what the recycled row showed.
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_help_view, null);
            holder.memberTitleTv = (TextView) convertView.findViewById(R.id.member_title_tv);
            holder.memberDateTv = (TextView) convertView.findViewById(R.id.member_date_tv);
            holder.member_info_tv = (TextView) convertView.findViewById(R.id.member_info_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HelpCenter entity = data.get(position);

        // Appending an empty string turns a null title into the text "null" rather than a blank.
        holder.memberTitleTv.setText(entity.msg_title + "");

        // 只显示日期部分
        try {
            // Keeps only the text before the first space. "D T" shows "D", and a value with no
            // space shows whole. A null msg_date is caught and clears the date a recycled row
            // still shows.
            String[] dates = entity.msg_date.split(" ");
            holder.memberDateTv.setText(dates[0]);
        } catch (Exception e) {
            holder.memberDateTv.setText("");
        }

        holder.member_info_tv.setText(entity.msg_content);
        return convertView;
    }

    final class ViewHolder {
        //标题
        public TextView memberTitleTv;
        //时间
        public TextView memberDateTv;
        //内容
        public TextView member_info_tv;
        boolean hasClick;
    }

}
