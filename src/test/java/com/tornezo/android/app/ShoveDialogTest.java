/*
 * Robolectric tests of ShoveDialog's static show methods and its Builder, each against a fresh
 * MainActivity opened by openActivity. They find the dialog's parts by platform ids: title and
 * message panels that show only with text, a custom view that takes the message's place, and
 * buttons that hide without text and dismiss the dialog with or without a listener.
 */
package com.tornezo.android.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.tornezo.android.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShoveDialogTest {
    private Activity activity;

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static TextView tv(Dialog d, int id) {
        return (TextView) d.findViewById(id);
    }

    /**
     * Visibility of the view's parent, the panel the tests treat as shown or hidden. It throws a
     * NullPointerException if the dialog has no view with that id.
     */
    private static int panel(Dialog d, int id) {
        return ((View) d.findViewById(id).getParent()).getVisibility();
    }

    @Test
    public void titleShowsOnlyWhenSetAndCustomViewReplacesMessage() {
        // The four-argument form treats its text as the message with no title, so the title panel
        // must stay hidden.
        Dialog plain = ShoveDialog.showConfirmDialog(activity, "内容", null, null);
        assertEquals(View.GONE, panel(plain, android.R.id.title));
        assertEquals("内容", tv(plain, android.R.id.message).getText().toString());
        assertEquals(View.VISIBLE, panel(plain, android.R.id.message));

        Dialog titled = ShoveDialog.showConfirmDialog(activity, "标题", "内容", null, null);
        assertEquals(View.VISIBLE, panel(titled, android.R.id.title));
        assertEquals("标题", tv(titled, android.R.id.title).getText().toString());

        TextView custom = new TextView(activity);
        // On the Builder path, setCustomView wins over setMessage: the message panel is hidden and
        // its text left empty.
        Dialog view = new ShoveDialog.Builder(activity).setMessage("不显示").setCustomView(custom).createDialog();
        // the dialog's own lookup of content finds its window's frame: the layout's one holds the view
        View content = (View) custom.getParent();
        assertEquals(android.R.id.content, content.getId());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, panel(view, android.R.id.message));
        assertEquals("", tv(view, android.R.id.message).getText().toString());
    }

    @Test
    public void buttonsHideWithoutTextAndDismissWithOrWithoutListener() {
        // Records "which:isShowing" per call, so the asserts can tell both which button fired and
        // whether the listener ran before the dismissal.
        final List<String> got = new ArrayList<>();
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                got.add(which + ":" + ((Dialog) dialog).isShowing());
            }
        };
        // The three-argument form has a message and a positive listener only; button1 carries the
        // cancel text.
        Dialog confirm = ShoveDialog.showConfirmDialog(activity, "删除吗？", ok);
        assertEquals("取消", tv(confirm, android.R.id.button1).getText().toString());
        // Clicking the cancel button with no negative listener must still dismiss the dialog and
        // must never reach ok.
        confirm.findViewById(android.R.id.button1).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(got.isEmpty());

        confirm = ShoveDialog.showConfirmDialog(activity, "删除吗？", ok);
        // The expected entry shows BUTTON_POSITIVE with the dialog still showing, so the listener
        // runs before the dismissal.
        confirm.findViewById(android.R.id.button2).performClick();
        assertEquals("[" + DialogInterface.BUTTON_POSITIVE + ":true]", got.toString());
        assertFalse(confirm.isShowing());

        Dialog message = ShoveDialog.showMessageDialog(activity, "已保存");
        // A message dialog keeps only button2, the positive one, and clicking it dismisses the
        // dialog.
        assertEquals(View.GONE, message.findViewById(android.R.id.button1).getVisibility());
        assertEquals(View.VISIBLE, message.findViewById(android.R.id.button2).getVisibility());
        message.findViewById(android.R.id.button2).performClick();
        assertFalse(message.isShowing());

        // With only a view and no button text, both buttons are hidden.
        Dialog bare = ShoveDialog.showViewDialog(activity, new View(activity));
        assertEquals(View.GONE, bare.findViewById(android.R.id.button1).getVisibility());
        assertEquals(View.GONE, bare.findViewById(android.R.id.button2).getVisibility());
    }
}
