/*
 * Prints rather than asserts. One listener object serves both buttons and reports which button
 * fired and whether the dialog was still showing at that moment. The last line shows whether the
 * click left the dialog dismissed.
 */
package com.tornezo.android.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.tornezo.android.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Example of the dialog library, run with {@code mvn -q test -Dtest=ShoveDialogExample}: shows a
 * confirm dialog from an activity under Robolectric, prints what it shows, clicks 确定 and prints
 * what the listener got.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoveDialogExample {

    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println("listener got: which=" + which
                        + (which == DialogInterface.BUTTON_POSITIVE ? " (BUTTON_POSITIVE)" : " (BUTTON_NEGATIVE)")
                        + ", dialog showing=" + ((Dialog) dialog).isShowing());
            }
        };
        Dialog dialog = ShoveDialog.showConfirmDialog(activity, "提示", "确定要删除这条记录吗？", listener, listener);
        System.out.println("title:   " + text(dialog, android.R.id.title));
        System.out.println("message: " + text(dialog, android.R.id.message));
        // button2 is printed first because in this dialog it is the positive 确定 button and button1
        // the negative one, the reverse of the platform AlertDialog ids, as ShoveDialogTest also
        // asserts.
        System.out.println("buttons: " + text(dialog, android.R.id.button2) + " / " + text(dialog, android.R.id.button1));
        System.out.println("click 确定");
        dialog.findViewById(android.R.id.button2).performClick();
        // Runs whatever the click posted to the main looper, so anything it queued, such as a
        // dismissal, has happened before the state is printed.
        ShadowLooper.idleMainLooper();
        System.out.println("after the click, dialog showing=" + dialog.isShowing());
    }

    /**
     * Assumes the id exists in the dialog and is a TextView; a missing view ends in a
     * NullPointerException, and another view type in a ClassCastException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
