package com.calriria.mall.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: subclasses set mContext and mList in their constructors and only
 * write getView. The adapter shows the list it was given; a new list needs a new adapter.
 */
public abstract class MallBaseAdapter extends BaseAdapter {
    protected Context mContext;
    protected List mList;

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
