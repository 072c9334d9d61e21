/*
 * Shows three inflated guide pages in a pager. The button on the last page marks the guide as
 * seen, then opens the main screen or the login fragment. The adapter is a field that is created
 * with the object. It only reads views once setAdapter is called, and by then initView has filled
 * the list.
 */
package com.calriria.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calriria.mall.R;
import com.calriria.mall.fragment.LoginFragment;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.PublicUtils;
import com.calriria.mall.widgets.LazyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    private LazyViewPager viewPager;
    private RelativeLayout btn;
    private List<View> views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicUtils.mAllActivitys.add(this);
        setContentView(R.layout.activity_guide);
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        LogUtils.d("jack.log", "GuideAcivity...initView..:");
        viewPager = (LazyViewPager) findViewById(R.id.viewPager);
        views = new ArrayList<>();
        LayoutInflater lf = LayoutInflater.from(getContext());
        View view1 = lf.inflate(R.layout.include_guide1, null);
        View view2 = lf.inflate(R.layout.include_guide2, null);
        View view3 = lf.inflate(R.layout.include_guide3, null);

        // Only the third page has the button, so the guide can only be left from the last page.
        btn = (RelativeLayout) view3.findViewById(R.id.btn);

        views.add(view1);
        views.add(view2);
        views.add(view3);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

    }

    private void setListener() {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the guide as shown before leaving it.
                LocalInfoUtils.getInstance().setGuideShow();
                // The if_login extra decides the target: true opens MainActivity, while missing or
                // false opens the login fragment.
                if (getIntent().getBooleanExtra("if_login", false))
                    startActivity(new Intent(getContext(), MainActivity.class));
                else {
                    CommonFragmentActivity2.switchFragment(GuideActivity.this, LoginFragment.class.getName(), "", "login");
                }
                // Finishing the activity removes the guide from the back stack.
                finish();
            }
        });
    }

    /**
     * Each page view is created once in initView and reused, so instantiateItem returns the stored
     * view rather than inflating a new one.
     */
    PagerAdapter adapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The stored view is its own page key, so a page matches only its own view instance.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A page's view must be removed when it leaves the pager so it has no parent when it
            // is added again.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // The default result keeps every page in place when the data changes.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            viewPager.addView(view);
            return view;
        }
    };
}
