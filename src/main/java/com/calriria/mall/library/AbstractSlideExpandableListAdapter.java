package com.calriria.mall.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Wraps a ListAdapter so that each row has a hidden area that slides open or shut when the row's
 * toggle view is clicked. At most one row is open: opening a row closes the open one. Subclasses
 * say which views of a row are the toggle and the area.
 */
public abstract class AbstractSlideExpandableListAdapter implements ListAdapter {

    private static final long ANIMATION_DURATION = 300;

    private final ListAdapter wrapped;
    private OnItemExpandCollapseListener mListener;
    /** Position of the open row, -1 when none is open. */
    private int mOpenPosition = -1;
    /** The area last bound to the open row; it may since show another row (see State). */
    private View mOpenExpandable;

    public AbstractSlideExpandableListAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * Returns the view in the row that opens and closes the area.
     */
    public abstract View getExpandToggleButton(View parent);

    /**
     * Returns the area in the row that is shown or hidden.
     */
    public abstract View getExpandableView(View parent);

    public void setItemExpandCollapseListener(OnItemExpandCollapseListener listener) {
        mListener = listener;
    }

    public interface OnItemExpandCollapseListener {
        void onExpand(View itemView, int position);

        void onCollapse(View itemView, int position);
    }

    /**
     * Kept in the area's tag: the row it shows and its running animation.
     */
    private static class State {
        int position = -1;
        ValueAnimator animator;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = wrapped.getView(position, convertView, parent);
        bind(row, position);
        return row;
    }

    private void bind(final View row, final int position) {
        final View expandable = getExpandableView(row);
        State state = (State) expandable.getTag();
        if (state == null) {
            state = new State();
            expandable.setTag(state);
        }
        // A row rebound to the same item keeps its running animation; a recycled one is reset.
        if (state.animator == null || state.position != position) {
            stopAnimation(state);
            state.position = position;
            applyState(expandable, position == mOpenPosition);
        }
        if (position == mOpenPosition) {
            mOpenExpandable = expandable;
        }
        getExpandToggleButton(row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(row, expandable, position);
            }
        });
    }

    private void toggle(View row, View expandable, int position) {
        if (mOpenPosition == position) {
            mOpenPosition = -1;
            mOpenExpandable = null;
            animate(expandable, false);
            if (mListener != null) {
                mListener.onCollapse(row, position);
            }
        } else {
            View previous = mOpenExpandable;
            int previousPosition = mOpenPosition;
            mOpenPosition = position;
            mOpenExpandable = expandable;
            // The open row is closed too if it is still on screen; otherwise its next bind does it.
            if (previous != null && previous != expandable
                    && ((State) previous.getTag()).position == previousPosition) {
                animate(previous, false);
            }
            animate(expandable, true);
            if (mListener != null) {
                mListener.onExpand(row, position);
            }
        }
    }

    private void animate(final View expandable, boolean open) {
        final State state = (State) expandable.getTag();
        int from = expandable.getVisibility() == View.VISIBLE ? expandable.getHeight() : 0;
        stopAnimation(state);
        int to = 0;
        if (open) {
            View parent = (View) expandable.getParent();
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            expandable.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            to = expandable.getMeasuredHeight();
            expandable.setVisibility(View.VISIBLE);
        }
        setHeight(expandable, from);
        state.animator = ValueAnimator.ofInt(from, to);
        state.animator.setDuration(ANIMATION_DURATION);
        state.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight(expandable, (Integer) animation.getAnimatedValue());
            }
        });
        state.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                state.animator = null;
                applyState(expandable, state.position == mOpenPosition);
            }
        });
        state.animator.start();
    }

    private static void stopAnimation(State state) {
        if (state.animator != null) {
            state.animator.removeAllListeners();
            state.animator.removeAllUpdateListeners();
            state.animator.cancel();
            state.animator = null;
        }
    }

    private static void applyState(View expandable, boolean open) {
        setHeight(expandable, ViewGroup.LayoutParams.WRAP_CONTENT);
        expandable.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }
}
