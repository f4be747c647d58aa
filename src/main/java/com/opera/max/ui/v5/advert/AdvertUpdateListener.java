/*
 * Handles profile sync results. On HAVE_UPDATE it picks one of the profile's three picture URLs by
 * the screen's height-to-width ratio. When that URL differs from the stored pic_url, it deletes
 * the old local picture, clears both stored keys and starts an AdvertPicDownloader for the new
 * one. Other results are ignored.
 */
package com.opera.max.ui.v5.advert;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.sync.SyncListener;
import com.opera.max.core.sync.SyncResult;
import com.opera.max.core.util.AppPreferences;
import com.opera.max.core.util.StringUtils;
import com.opera.max.core.util.StorageUtils;

import java.io.File;

final class AdvertUpdateListener implements SyncListener {
    @Override
    public final void onSyncResult(SyncResult result)
    {
        switch (result) {
            case HAVE_UPDATE:
                AdvertUtil.AdvertInfoProfile profile = (AdvertUtil.AdvertInfoProfile) AdvertUtil.configLoader.getProfile();
                AppPreferences preferences = new AppPreferences("adver_pic_path");
                String picUrlPre = preferences.getString("pic_url", "");

                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) ApplicationEnvironment.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                int pixelWidth = dm.widthPixels;
                int pixelHeight = dm.heightPixels;

                // Examples: 1280x800 gives 1.6, SIZE1; 1280x768 gives about 1.667, SIZE2;
                // 1920x1080 gives about 1.778, SIZE3. A landscape reading, with height below
                // width, gives a ratio under 1 and SIZE1.
                float wh = pixelHeight / (float)pixelWidth;
                AdvertSize size;
                if (wh <= 1.66f) {
                    size = AdvertSize.SIZE1;
                } else if (wh > 1.66f && wh <= 1.77f) {
                    size = AdvertSize.SIZE2;
                } else {
                    size = AdvertSize.SIZE3;
                }

                String picUrl;
                switch (size) {
                    case SIZE1:
                        picUrl = profile.pic1;
                        break;
                    case SIZE2:
                        picUrl = profile.pic2;
                        break;
                    case SIZE3:
                    default:
                        picUrl = profile.pic3;
                        break;
                }

                if (!TextUtils.equals(picUrlPre, picUrl)) {
                    String path = preferences.getString("pic_path_local", "");
                    // Deletion errors are swallowed so a stale file cannot stop the new download.
                    try
                    {
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    catch (Exception e)
                    {

                    }

                    // With pic_path_local cleared, loadAdvertInfo reports an empty path, and the
                    // activity skips the advert, until the new file is written.
                    preferences.removeKey("pic_url");
                    preferences.removeKey("pic_path_local");
                    File dataDirectory = new File(StorageUtils.getDataDirectory(ApplicationEnvironment.getAppContext()));
                    // The file name is the hex digest of the URL, so each picture URL maps to its
                    // own file in the data directory.
                    String picPath = new File(dataDirectory, StringUtils.digestHex(picUrl) + ".jpg").getAbsolutePath();

                    // download pic
                    new AdvertPicDownloader(picUrl, picPath).start();
                }
                break;
            default:
                break;
        }
    }
}
