/*
 * Generic container screen that shows one fragment, chosen by class name in the launching intent,
 * with optional arguments and a title. Callers start it through the switchFragment methods. Two of
 * them set the static TAG_INFO before startActivity, and initActionBar reads it to pick the bar
 * color and back icon, so the style applies to whichever instance is created next. The back key
 * and the left bar button both go to the hosted fragment's finishFragment instead of finishing the
 * activity directly.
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
import com.calriria.mall.fragment.AuthenticationFragment;
import com.calriria.mall.fragment.BaseFragment;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.PublicUtils;

public class CommonFragmentActivity extends BaseActivity {

    private static final String FRAG_NAME = "fragment_name";
    private static final String FRAGMENT_FLAG = "fragment_flag";
    private static final String TITLE_NAME = "title_name";
    public static final String BUNDLE_FLAG = "bundle_flag";
    public static final String TAG_LOGIN = "login";
    public static final String TAG_POINTS = "points";
    public static final String TAG_DEFAULT = "default";
    //橘色的顶部bar
    public static final String TAG_ORANGE_ACTIONBAR = "orange";
    /**
     * Static style selector shared by all instances. The points and orange styles reset it to
     * TAG_DEFAULT once used, and its initial value falls through to the default style.
     */
    private static String TAG_INFO = "tagInfo";
    long exitTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added to a list in PublicUtils; authentication screens also join a second list below.
        PublicUtils.mAllActivitys.add(this);
        setContentView(R.layout.activity_common_fragment);

        String fragName = getIntent().getStringExtra(FRAG_NAME);
        Bundle bundle = getIntent().getBundleExtra(BUNDLE_FLAG);

        // Without a fragment name the activity finishes at once, but initActionBar below still
        // runs.
        if (TextUtils.isEmpty(fragName)) {
            finish();
        } else {
            // The optional bundle becomes the fragment's arguments. The class must exist and have
            // a public no-argument constructor, or instantiate throws.
            Fragment showFragment = Fragment.instantiate(this, fragName, bundle);
            FragmentTransaction ftaction = getSupportFragmentManager().beginTransaction();
            ftaction.add(R.id.common_fragment_content_layout, showFragment, FRAGMENT_FLAG);
            ftaction.commit();

            // Stored in BaseActivity so finishThisActivity can reach the fragment.
            setFragment(showFragment);

            if (AuthenticationFragment.class.getName().equals(fragName)) {
                PublicUtils.mAuthActivitys.add(this);
            }

        }

        // Called after setContentView so R.id.actionbar can be found.
        initActionBar();
    }

    /**
     * 设置actionbar的显示样式等
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();

        LogUtils.d("TAG_INFO:" + TAG_INFO);
        // Example: switchFragment(ctx, name, title, TAG_POINTS) sets TAG_INFO to points. That
        // screen gets an orange bar and a white back icon and resets TAG_INFO, so the next screen
        // opened by the three-argument switchFragment gets the gray default.
        switch (TAG_INFO){
            case TAG_POINTS:
                initTintBar(getResources().getColor(R.color.orange_fcaa2f));
                baseBar.setBackgroundColor(getResources().getColor(R.color.orange_fcaa2f));
                TAG_INFO = TAG_POINTS;
                setLeftTvDrawable(R.mipmap.back_icon_white, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishThisActivity();
                    }
                });
                TAG_INFO = TAG_DEFAULT;
                break;
            case TAG_ORANGE_ACTIONBAR:
                initTintBar(getResources().getColor(R.color.orange_fcaa2f));
                baseBar.setBackgroundColor(getResources().getColor(R.color.orange_fcaa2f));
                // Orange bar, but with the regular back icon.
                TAG_INFO = TAG_DEFAULT;
                setLeftTvDrawable(R.mipmap.back_icon, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishThisActivity();
                    }
                });
                break;
            // Also reached for the empty string set by the three-argument switchFragment; TAG_INFO
            // is left unchanged here.
            default:
                initTintBar(getResources().getColor(R.color.gray_464646));
                setLeftTvDrawable(R.mipmap.back_icon, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishThisActivity();
                    }
                });
                break;
        }
        // A missing title extra gives null, which the TextView shows as empty.
        titleTv.setText(getIntent().getStringExtra(TITLE_NAME));
    }

    /**
     * 在activity之间进行fragment页面跳转
     * @param ctx        就取getActivity();
     * @param fragName   要跳转的fragment
     * @param title
     */
    public static void switchFragment(Context ctx, String fragName, String title) {
        Intent toIntent = new Intent(ctx, CommonFragmentActivity.class);
        toIntent.putExtra(FRAG_NAME, fragName);
        toIntent.putExtra(TITLE_NAME, title);
        // Clears the style so this screen uses the default gray bar.
        TAG_INFO = "";
        ctx.startActivity(toIntent);
    }
    public static void switchFragment(Context ctx, String fragName, String title, String tagInfo) {
        LogUtils.d("login......switchFragment.....");
        Intent toIntent = new Intent(ctx, CommonFragmentActivity.class);
        toIntent.putExtra(FRAG_NAME, fragName);
        toIntent.putExtra(TITLE_NAME, title);
        // The new instance's initActionBar reads TAG_INFO, so it must be set before startActivity.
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
        // Leaves TAG_INFO as it was, so a style still pending from an earlier call applies to this
        // screen.
        Intent toIntent = new Intent(ctx, CommonFragmentActivity.class);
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
        // The hosted fragment must extend BaseFragment, or the cast throws; if no fragment was
        // set, the call fails on null.
        LogUtils.d("back.......fragment....");
        ((BaseFragment) getBaseFragment()).finishFragment();
    }

}
