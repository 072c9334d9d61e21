/*
 * Turns a vertical drag on its content child into a pull-to-refresh or pull-to-load gesture.
 * dispatchTouchEvent watches every touch, picks a pull direction once the finger passes the touch
 * slop, grows mPullDownY or mPullUpY, and asks for layout; onLayout then moves the header, the
 * content and the footer down or up by that offset. On release, a pull past mHeadHeight moves to
 * REFRESHING or LOADING and calls the listener. The caller must then call refreshFinish or
 * loadmoreFinish, which shows the result and posts mHideRunnable to snap everything back to INIT.
 */
package com.calriria.mall.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calriria.mall.jingchen.pulltorefresh.pullableview.Pullable;

/**
 * 下拉刷新、上拉加载更多的布局。它在XML里唯一的子View是内容View，必须实现Pullable；
 * 头部和底部View由代码添加。手指放开时拉动距离超过头部(底部)高度才会刷新(加载)。
 */
public class PullToRefreshLayout extends ViewGroup {

    // 状态
    private static final int INIT = 0;
    /**
     * The RELEASE states mean the pull has passed mHeadHeight, so letting go will start the
     * action; DONE shows the result text until mHideRunnable sets INIT again.
     */
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /** 手指移动距离与拉动距离的比例 */
    private static final float RADIO = 2;
    /** 头部、底部的高度(dp) */
    private static final int HEAD_HEIGHT_DP = 60;
    /** 显示刷新结果的时间(ms) */
    private static final long RESULT_SHOW_TIME = 1000;

    /**
     * Called from release, on the touch thread, once per pull that passed the threshold; the only
     * ways out of REFRESHING or LOADING are refreshFinish and loadmoreFinish, so an implementation
     * must call one of them.
     */
    public interface OnRefreshListener {
        /** 刷新操作 */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /** 加载操作 */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener mListener;
    private int mState = INIT;

    private View mPullableView;
    private LinearLayout mRefreshView;
    private ProgressBar mRefreshingView;
    private TextView mRefreshStateTv;
    private LinearLayout mLoadmoreView;
    private ProgressBar mLoadingView;
    private TextView mLoadStateTv;

    /** 下拉的距离(>=0)与上拉的距离(<=0) */
    private float mPullDownY;
    /**
     * Kept at or below zero by the Math.min clamp in dispatchTouchEvent, so adding it to
     * mPullDownY in onLayout gives one signed offset.
     */
    private float mPullUpY;
    private int mHeadHeight;
    private int mTouchSlop;

    /**
     * mDownY is only used to test the touch slop; mLastY gives the step of each move event.
     */
    private float mDownY;
    private float mLastY;
    /** 本次手势的拉动方向：1下拉，-1上拉，0没有拉动 */
    private int mPullDirection;

    /**
     * Clears both pulls, so onLayout puts the header back above the top edge and the footer below
     * the bottom edge.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mPullDownY = 0;
            mPullUpY = 0;
            changeState(INIT);
            requestLayout();
        }
    };

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, at density 3 the 60 dp height becomes 180 px.
        mHeadHeight = (int) (HEAD_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshView = new LinearLayout(context);
        mRefreshingView = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mRefreshStateTv = new TextView(context);
        // mHeadHeight is set above this call because initStateView derives the text margin from
        // it.
        initStateView(mRefreshView, mRefreshingView, mRefreshStateTv);
        mLoadmoreView = new LinearLayout(context);
        mLoadingView = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mLoadStateTv = new TextView(context);
        initStateView(mLoadmoreView, mLoadingView, mLoadStateTv);
        // Hides both progress bars and sets the idle texts before the first layout.
        changeState(INIT);
    }

    private void initStateView(LinearLayout layout, ProgressBar progressBar, TextView textView) {
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(progressBar);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = mHeadHeight / 6;
        layout.addView(textView, lp);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the two addView calls, which append the header and footer at indexes 1
        // and 2, so that index 0 is still the inflated content view.
        mPullableView = getChildAt(0);
        addView(mRefreshView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeadHeight));
        addView(mLoadmoreView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeadHeight));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    private void changeState(int state) {
        mState = state;
        switch (state) {
            case INIT:
                mRefreshingView.setVisibility(View.GONE);
                mRefreshStateTv.setText("下拉刷新");
                mLoadingView.setVisibility(View.GONE);
                mLoadStateTv.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                mRefreshStateTv.setText("释放立即刷新");
                break;
            case REFRESHING:
                mRefreshingView.setVisibility(View.VISIBLE);
                mRefreshStateTv.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                mLoadStateTv.setText("释放立即加载");
                break;
            case LOADING:
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadStateTv.setText("正在加载...");
                break;
        }
    }

    /**
     * 完成刷新操作，显示刷新结果后收起头部。没有在刷新时调用则不做任何事
     *
     * @param refreshResult 0代表成功，其他代表失败
     */
    public void refreshFinish(int refreshResult) {
        // A call in any other state, such as a second call during DONE, does nothing and posts no
        // second hide.
        if (mState != REFRESHING) {
            return;
        }
        mRefreshingView.setVisibility(View.GONE);
        mRefreshStateTv.setText(refreshResult == 0 ? "刷新成功" : "刷新失败");
        // Set directly, not through changeState, so the result text stays on screen; DONE also
        // blocks new pulls until the hide runs.
        mState = DONE;
        postDelayed(mHideRunnable, RESULT_SHOW_TIME);
    }

    /**
     * 完成加载操作，显示加载结果后收起底部。没有在加载时调用则不做任何事
     *
     * @param refreshResult 0代表成功，其他代表失败
     */
    public void loadmoreFinish(int refreshResult) {
        if (mState != LOADING) {
            return;
        }
        mLoadingView.setVisibility(View.GONE);
        mLoadStateTv.setText(refreshResult == 0 ? "加载成功" : "加载失败");
        mState = DONE;
        postDelayed(mHideRunnable, RESULT_SHOW_TIME);
    }

    /**
     * 由父控件调用，分发事件的同时处理下拉、上拉。开始拉动后子View的事件被取消
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mPullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                float dy = y - mLastY;
                mLastY = y;
                // 正在刷新、加载或显示结果时不能拉动
                if (mState != INIT && mState != RELEASE_TO_REFRESH && mState != RELEASE_TO_LOAD) {
                    break;
                }
                // The direction is chosen once per gesture, after the finger leaves the slop, and
                // only if the content allows that pull; otherwise the move goes to the children as
                // usual.
                if (mPullDirection == 0) {
                    if (Math.abs(y - mDownY) <= mTouchSlop) {
                        break;
                    }
                    // dy here is only the last step, so its sign gives the current direction of
                    // the finger.
                    if (dy > 0 && ((Pullable) mPullableView).canPullDown()) {
                        mPullDirection = 1;
                    } else if (dy < 0 && ((Pullable) mPullableView).canPullUp()) {
                        mPullDirection = -1;
                    } else {
                        break;
                    }
                    // A copy of the event marked as cancel tells the children to drop their press
                    // or scroll, because from here on they get no more events of this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mPullDirection == 1) {
                    // The finger moves twice the pull distance: at a 180 px head height, 360 px of
                    // downward finger travel reaches RELEASE_TO_REFRESH. Pushing back up stops at
                    // zero instead of turning into an upward pull.
                    mPullDownY = Math.max(0, mPullDownY + dy / RADIO);
                    changeState(mPullDownY >= mHeadHeight ? RELEASE_TO_REFRESH : INIT);
                } else {
                    mPullUpY = Math.min(0, mPullUpY + dy / RADIO);
                    changeState(-mPullUpY >= mHeadHeight ? RELEASE_TO_LOAD : INIT);
                }
                requestLayout();
                // Returns without calling super, so the children see none of the pulling moves.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullDirection != 0) {
                    mPullDirection = 0;
                    release();
                    return true;
                }
                break;
        }
        // Always true, so this view keeps getting the rest of every gesture even when no child
        // takes it.
        super.dispatchTouchEvent(ev);
        return true;
    }

    private void release() {
        if (mState == RELEASE_TO_REFRESH) {
            // Holds the header at exactly its full height while refreshing, however far past it
            // the finger went.
            mPullDownY = mHeadHeight;
            changeState(REFRESHING);
            requestLayout();
            if (mListener != null) {
                mListener.onRefresh(this);
            }
        } else if (mState == RELEASE_TO_LOAD) {
            mPullUpY = -mHeadHeight;
            changeState(LOADING);
            requestLayout();
            if (mListener != null) {
                mListener.onLoadMore(this);
            }
        } else {
            // A pull released short of the threshold snaps back at once, with no action.
            mPullDownY = 0;
            mPullUpY = 0;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int headSpec = MeasureSpec.makeMeasureSpec(mHeadHeight, MeasureSpec.EXACTLY);
        // The content is always as tall as this layout; the header and footer are always exactly
        // mHeadHeight tall.
        mPullableView.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mRefreshView.measure(widthSpec, headSpec);
        mLoadmoreView.measure(widthSpec, headSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // Only one of the two pulls is nonzero during a gesture, so the offset is positive for a
        // pull down and negative for a pull up.
        int offset = (int) (mPullDownY + mPullUpY);
        int contentBottom = offset + mPullableView.getMeasuredHeight();
        // At offset 0 the header lies just above the top edge and the footer starts at the bottom
        // edge, both outside the visible area.
        mRefreshView.layout(0, offset - mHeadHeight, width, offset);
        mPullableView.layout(0, offset, width, contentBottom);
        mLoadmoreView.layout(0, contentBottom, width, contentBottom + mHeadHeight);
    }
}
