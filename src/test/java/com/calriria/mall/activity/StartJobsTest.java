/*
 * Launches the start activity with no intent and follows the activity it starts, which depends on
 * what is stored locally. A first launch leads to the guide, a set guide flag leads to the login
 * fragment, and an existing session leads to the main screen. The guide's last-page button is then
 * checked for both values of the IF_LOGIN extra; on the first run it stores the guide flag and
 * finishes the guide.
 */
package com.calriria.mall.activity;

import android.app.Activity;
import android.content.Intent;

import com.calriria.mall.MallRobolectricBase;
import com.calriria.mall.R;
import com.calriria.mall.fragment.LoginFragment;
import com.calriria.mall.model.UpdateInfoModel;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.UpdateUtils;
import com.calriria.mall.widgets.LazyViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start (splash) and the first-run guide. */
public class StartJobsTest extends MallRobolectricBase {

    @Test
    public void startOpensGuideOnFirstLaunchThenLoginOrMainByTheSession() {
        Activity guide = waitNext(launch(SetupActivity.class, null));
        assertTrue(guide instanceof GuideActivity);
        assertFalse(guide.getIntent().getBooleanExtra(SetupActivity.IF_LOGIN, true));

        LocalInfoUtils.getInstance().setGuideShow();
        Activity login = waitNext(launch(SetupActivity.class, null));
        assertEquals(LoginFragment.class.getName(), login.getIntent().getStringExtra("fragment_name"));

        // Logged in: isLogin and the update query are in flight together, and both replies land.
        loginAs("13800000001", "abc123");
        // An empty model goes in first, so ver_no can equal the local version afterwards only if
        // the update reply was stored while the main screen opened.
        UpdateUtils.setModel(new UpdateInfoModel());
        assertTrue(waitNext(launch(SetupActivity.class, null)) instanceof MainActivity);
        assertEquals(UpdateUtils.getLocalVersion(RuntimeEnvironment.getApplication()), UpdateUtils.getModel().ver_no);
    }

    @Test
    public void guideThirdPageButtonStoresFlagAndOpensLoginOrMain() {
        GuideActivity guide = openGuide(false);
        assertTrue(LocalInfoUtils.getInstance().getGuideShow());
        assertEquals(LoginFragment.class.getName(), shadowOf(guide).getNextStartedActivity().getStringExtra("fragment_name"));
        assertTrue(guide.isFinishing());

        guide = openGuide(true);
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Starts the guide with the given IF_LOGIN extra, checks that it has three pages, and taps the
     * button on the last page, index 2. Callers then read the intent that button started.
     */
    private static GuideActivity openGuide(boolean loggedIn) {
        GuideActivity guide = launch(GuideActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class)
                .putExtra(SetupActivity.IF_LOGIN, loggedIn));
        LazyViewPager pager = (LazyViewPager) guide.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        click(guide.findViewById(R.id.btn));
        return guide;
    }
}
