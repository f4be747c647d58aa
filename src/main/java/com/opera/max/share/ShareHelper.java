/*
 * Routes ShareContent to a sharing channel and builds the list of share targets the dialog shows.
 * createTargets makes one Weixin friend target, plus a timeline target when WeixinHandler reports
 * timeline support, each with its own tagged content copy. share later reads those tags to pick
 * Weixin friend, Weixin timeline or SMS. The instance is created eagerly, though the working
 * methods are static.
 */
package com.opera.max.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.opera.max.R;
import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.pay.WeixinHandler;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    private static final String TAG = ShareHelper.class.getSimpleName();

    private static ShareHelper instance;

    static {
        instance = new ShareHelper();
    }

    private ShareHelper() {

    }

    public static ShareHelper getInstance() {
        return instance;
    }

    /**
     * Tags are checked in a fixed order, so content tagged both weixin and sms goes to Weixin
     * friends. Content with none of the three tags is ignored.
     */
    static void share(final ShareContent content) {
        if (content.getTags().contains("weixin")) {
            shareToWeixin(content, false);
        } else if (content.getTags().contains("weixin_timeline")) {
            shareToWeixin(content, true);
        } else if (content.getTags().contains("sms")) {
            final String text = content.getText() + "\n";
            // The page URL is preferred, and the short text is used only when the URL is empty:
            // text "Hi" with URL "u" gives "Hi\nu".
            final String url = !TextUtils.isEmpty(content.getPageUrl()) ? content.getPageUrl() : content.getShortText();
            final String message = text + url;

            Intent intent = null;
            // Before KitKat, the message goes as an sms_body extra on an smsto: view intent. From
            // KitKat on, it is plain text addressed to the default SMS app's package.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("smsto:"));
                intent.putExtra("sms_body", message);
            } else {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                intent.setPackage(Telephony.Sms.getDefaultSmsPackage(ApplicationEnvironment.getAppContext()));
            }

            // If no app can handle the intent, the share silently does nothing.
            try {
                ApplicationEnvironment.getAppContext().startActivity(intent);
            } catch (final ActivityNotFoundException e) {

            }

            return;
        }
    }

    static List<ShareTarget> createTargets(final ShareContent content) {
        if (content == null) {
            return null;
        }

        // Capacity two matches the most targets this method adds.
        final List<ShareTarget> targets = new ArrayList<ShareTarget>(2);

        final Resources resources = ApplicationEnvironment.getAppContext().getResources();

        final String friendLabel = resources.getString(R.string.SHARE_FRIEND);
        final Drawable friendIcon = resources.getDrawable(R.drawable.weixin_bitmap);
        final ShareTarget shareTargetFriend = new ShareTarget(friendLabel, friendIcon);
        // Each target gets a fresh ShareContent with its routing tag and a copy of the title, text
        // and page URL. The image is the same Bitmap reference, and the short text and the source
        // tags are not copied.
        shareTargetFriend.setContent(ShareContent.create());

        shareTargetFriend.getContent().addTag("weixin");
        shareTargetFriend.getContent().setTitle(content.getTitle());
        shareTargetFriend.getContent().setText(content.getText());
        shareTargetFriend.getContent().setPageUrl(content.getPageUrl());
        shareTargetFriend.getContent().setImage(content.getImage());

        targets.add(shareTargetFriend);

        if (WeixinHandler.getInstance().isTimelineSupported()) {
            final String label = resources.getString(R.string.SHARE_MOMENT);
            final Drawable icon = resources.getDrawable(R.drawable.weixin_timeline_bitmap);
            final ShareTarget shareTargetTimeline = new ShareTarget(label, icon);
            shareTargetTimeline.setContent(ShareContent.create());

            shareTargetTimeline.getContent().addTag("weixin_timeline");
            shareTargetTimeline.getContent().setTitle(content.getTitle());
            shareTargetTimeline.getContent().setText(content.getText());
            shareTargetTimeline.getContent().setPageUrl(content.getPageUrl());
            shareTargetTimeline.getContent().setImage(content.getImage());

            targets.add(shareTargetTimeline);
        }

        return targets;
    }

    private static void shareToWeixin(final ShareContent content, boolean timeline) {
        WeixinHandler.getInstance().shareWebpage(content.getTitle(), content.getText(), content.getPageUrl(), content.getImage(), timeline);
    }

}
