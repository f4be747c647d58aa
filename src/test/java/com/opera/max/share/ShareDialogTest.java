/*
 * Opens ShareDialog on a SellFaqActivity built by Robolectric and checks two things. Clicking the
 * share target sends one request carrying the content's title, text and page URL through the
 * messaging SDK's recording class. Recreating the activity while the dialog is open removes the
 * dialog without failing. findTarget locates the target by walking the dialog's view tree for a
 * view tagged with a ShareContent.
 */
package com.opera.max.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.opera.max.ui.v5.trafficsell.SellFaqActivity;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelmsg.h;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J28: sharing a promo hands the message to the WeChat share stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    /**
     * Searches depth-first in child order, so the first tagged view found wins; it returns null
     * when no view in the tree carries a ShareContent tag.
     */
    static View findTarget(View view) {
        if (view.getTag() instanceof ShareContent) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTarget(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void promoShareReachesWeixin() {
        // Any app screen hosts the dialog (an app screen turns the run-silently default off).
        SellFaqActivity activity = Robolectric.buildActivity(SellFaqActivity.class).setup().get();
        ShareContent content = ShareContent.create();
        content.setTitle("Free video day");
        content.setText("Share and get a video pass");
        content.setPageUrl("http://share.example/share.html?cid=C101");
        ShareDialog.show2(activity.getFragmentManager(), content);
        // Idling the main looper lets the dialog's pending fragment transaction run before it is
        // looked up by its class-name tag.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(ShareDialog.class.getName());
        View friends = findTarget(dialog.getDialog().getWindow().getDecorView());
        assertNotNull(friends);
        // The list's size is taken before the click, so only the entry this click adds is checked,
        // whatever earlier tests left in the shared list.
        int before = com.tencent.mm.sdk.g.a_2.sent.size();
        friends.performClick();

        assertEquals(before + 1, com.tencent.mm.sdk.g.a_2.sent.size());
        h request = (h) com.tencent.mm.sdk.g.a_2.sent.get(before);
        assertEquals(0, request.d);
        assertEquals("Free video day", request.c.title);
        assertEquals("Share and get a video pass", request.c.description);
        assertEquals("http://share.example/share.html?cid=C101", ((WXWebpageObject) request.c.mediaObject).webpageUrl);
    }

    @Test
    public void aShownShareDialogDoesNotCrashTheScreenWhenItIsRecreated() {
        ActivityController<SellFaqActivity> controller = Robolectric.buildActivity(SellFaqActivity.class).setup();
        ShareDialog.show2(controller.get().getFragmentManager(), ShareContent.create());
        shadowOf(Looper.getMainLooper()).idle();

        // recreate saves and restores the activity; the assertion below checks that the restored
        // dialog is no longer attached.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Restored without its content, the dialog closes.
        assertNull(controller.get().getFragmentManager().findFragmentByTag(ShareDialog.class.getName()));
    }
}
