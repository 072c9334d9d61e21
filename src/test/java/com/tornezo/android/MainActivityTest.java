/*
 * Resolves an explicit intent for MainActivity through the package manager, which finds it only
 * when the manifest declares the activity. It then takes that activity through setup under
 * Robolectric and checks that it stays open with nothing in its content frame.
 */
package com.tornezo.android;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsFromItsManifestEntryWithAnEmptyWindow() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        // android.R.id.content is the frame that setContentView fills, so zero children means the
        // activity set no layout of its own.
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
