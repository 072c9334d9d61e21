package com.calriria.mall.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calriria.mall.R;

/**
 * A ListView whose rows open a hidden area (id expandable) when their toggle (id borrow_right_iv)
 * is clicked. setAdapter wraps the given adapter; getAdapter returns that wrapper.
 */
public class ActionSlideExpandableListView extends ListView {

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new AbstractSlideExpandableListAdapter(adapter) {
            @Override
            public View getExpandToggleButton(View parent) {
                return parent.findViewById(R.id.borrow_right_iv);
            }

            @Override
            public View getExpandableView(View parent) {
                return parent.findViewById(R.id.expandable);
            }
        });
    }

    @Override
    public AbstractSlideExpandableListAdapter getAdapter() {
        return (AbstractSlideExpandableListAdapter) super.getAdapter();
    }
}
