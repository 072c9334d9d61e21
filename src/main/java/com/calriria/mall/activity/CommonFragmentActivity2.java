/*
 * Second container screen, with its own layout, that shows one fragment named in the launching
 * intent; BaseActivity.tokenFailure opens the login fragment here with TAG_LOGIN. The
 * switchFragment methods start it, and only the four-argument form changes the public static
 * TAG_INFO. initActionBar reads TAG_INFO to decide whether to set a back icon. Back presses and
 * the left button go to the hosted fragment's finishFragment.
 */
package com.calriria.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.calriria.mall.R;
import com.calriria.mall.fragment.BaseFragment;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.PublicUtils;

public class CommonFragmentActivity2 extends BaseActivity {

    private static final String FRAG_NAME = "fragment_name";
    private static final String FRAGMENT_FLAG = "fragment_flag";
    private static final String FRAG_FROM = "fragm_from";
    private static final String TITLE_NAME = "title_name";
    public static final String BUNDLE_FLAG = "bundle_flag";
    public static final String TAG_LOGIN = "login";
    public static final String TAG_DEFAULT = "default";
    /**
     * Public and static, so any class can set it; the login style resets it to TAG_DEFAULT once
     * used.
     */
    public static String TAG_INFO = "tagInfo";

    long exitTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicUtils.mAllActivitys.add(this);
        setContentView(R.layout.activity_common_fragment_2);

        String fragName = getIntent().getStringExtra(FRAG_NAME);
        Bundle bundle = getIntent().getBundleExtra(BUNDLE_FLAG);

        // An empty fragment name finishes the activity, but initActionBar still runs afterwards.
        if (TextUtils.isEmpty(fragName)) {
            finish();
        } else {
            Fragment showFragment = Fragment.instantiate(this, fragName, bundle);
            FragmentTransaction ftaction = getSupportFragmentManager().beginTransaction();
            ftaction.add(R.id.common_fragment_content_layout, showFragment, FRAGMENT_FLAG);
            ftaction.commit();

            setFragment(showFragment);
        }

        initActionBar();
    }

    /**
     * 设置actionbar的显示样式等
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();

        // Both branches use a transparent tint. Only the default branch sets the white back icon,
        // so the login screen keeps the left view from its layout together with the listener set
        // in BaseActivity.initActionBar.
        switch (TAG_INFO){
            case TAG_LOGIN:
                initTintBar(getResources().getColor(R.color.transparent));
                // One-shot: the next instance falls back to the default style unless TAG_INFO is
                // set again.
                TAG_INFO = TAG_DEFAULT;
                break;
            default:
                initTintBar(getResources().getColor(R.color.transparent));
                setLeftTvDrawable(R.mipmap.back_icon_white, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishThisActivity();
                    }
                });
                break;
        }
        titleTv.setText(getIntent().getStringExtra(TITLE_NAME));
    }

    /**
     * 在activity之间进行fragment页面跳转
     * @param ctx        就取getActivity();
     * @param fragName   要跳转的fragment
     * @param title
     */
    public static void switchFragment(Context ctx, String fragName, String title) {
        Intent toIntent = new Intent(ctx, CommonFragmentActivity2.class);
        toIntent.putExtra(FRAG_NAME, fragName);
        toIntent.putExtra(TITLE_NAME, title);
        // Leaves TAG_INFO unchanged, so a pending login style would still apply to this screen.
        ctx.startActivity(toIntent);
    }
    public static void switchFragment(Context ctx, String fragName, String title, String tagInfo) {
        LogUtils.d("login......switchFragment.....");
        Intent toIntent = new Intent(ctx, CommonFragmentActivity2.class);
        toIntent.putExtra(FRAG_NAME, fragName);
        toIntent.putExtra(TITLE_NAME, title);
        // Must be set before startActivity, because the new instance reads it in initActionBar.
        TAG_INFO = tagInfo;
        ctx.startActivity(toIntent);
    }

    /**
     * 在activity之间进行fragment页面跳转
     * @param ctx
     * @param fragName
     * @param bundle   传参方式
     * @param title
     */
    public static void switchFragment(Context ctx, String fragName, Bundle bundle, String title) {
        Intent toIntent = new Intent(ctx, CommonFragmentActivity2.class);
        toIntent.putExtra(FRAG_NAME, fragName);
        toIntent.putExtra(TITLE_NAME, title);
        toIntent.putExtra(BUNDLE_FLAG, bundle);
        ctx.startActivity(toIntent);
    }

    /**
     * 兼顾完善activity和fragment返回键，这里需要重写基类的finishThisActivity()方法
     */
    @Override
    protected void finishThisActivity() {
        // Requires the hosted fragment to extend BaseFragment, since the cast throws otherwise.
        LogUtils.d("back.......fragment....");
        ((BaseFragment) getBaseFragment()).finishFragment();
    }

}
