package com.calriria.mall.activity;

import com.calriria.mall.MallRobolectricBase;
import com.calriria.mall.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class SetupActivityTest extends MallRobolectricBase {

    @Test
    public void launcherStartsAndShowsItsLayout() {
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertTrue(texts(setup.findViewById(android.R.id.content)).contains(setup.getString(R.string.app_name)));
    }
}
