/*
 * The first call to loadAdvertInfo creates the shared ProfileSyncer for a per-device config URL,
 * attaches AdvertUpdateListener and schedules an update. Every call returns the current profile
 * only when it is valid, with picPath filled from the stored download path. AdvertInfoProfile
 * parses the config JSON into three size-specific picture URLs, an action URL, a countdown length
 * and an expiry.
 */
package com.opera.max.ui.v5.advert;

import android.os.Parcel;
import android.text.TextUtils;

import com.opera.max.core.sync.ProfileBase;
import com.opera.max.core.sync.ProfileSyncer;
import com.opera.max.core.util.AppPreferences;
import com.opera.max.core.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdvertUtil
{
    /**
     * Cleared by ActivityAdvert once an advert has been displayed.
     */
    public static boolean shouldShowAdvert = true;
    /**
     * Package-private so AdvertUpdateListener reads the same profile; null until the first
     * loadAdvertInfo call.
     */
    static ProfileSyncer configLoader = null;
    public static AdvertInfoProfile loadAdvertInfo()
    {
        AdvertInfoProfile result = null;
        if(configLoader == null)
        {
            String url = "http://cp.example/PassAdvertConfig/config.json?_u=" + DeviceInfo.getUid();
            configLoader = new ProfileSyncer(url, AdvertInfoProfile.class);
            configLoader.setListener(new AdvertUpdateListener());
            configLoader.scheduleUpdate(false);
        }

        AdvertInfoProfile profile = (AdvertInfoProfile) configLoader.getProfile();
        if (profile != null && profile.isValid()) {
            result = profile;
            // Overwritten on each call with the latest stored download path, or empty if none is
            // stored.
            result.picPath = new AppPreferences("adver_pic_path")
                    .getString("pic_path_local", "");
        }
        return result;
    }

    public static class AdvertInfoProfile extends ProfileBase
    {
        public String pic1;
        public String pic2;
        public String pic3;
        public String actionUrl;
        public int countDownSeconds;

        public String picPath;
        
        /**
         * Only the three picture URLs are checked; the countdown and action URL may be missing.
         */
        public final boolean isValid()
        {
            return !TextUtils.isEmpty(pic1) && !TextUtils.isEmpty(pic2) && !TextUtils.isEmpty(pic3);
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
        }

        @Override
        protected final boolean parseFromJson(String jsonString)
        {
            boolean result = false;
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    // optString yields an empty string for a missing key and optInt and optLong
                    // yield 0. Absent fields therefore still parse, but an absent picture fails
                    // isValid, and an absent count_down makes the countdown end at once.
                    pic1 = json.optString("pic_1");
                    pic2 = json.optString("pic_2");
                    pic3 = json.optString("pic_3");
                    actionUrl = json.optString("action_url");
                    countDownSeconds = json.optInt("count_down");
                    setExpireTime(json.optLong("expire"));

                    result = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }
}
