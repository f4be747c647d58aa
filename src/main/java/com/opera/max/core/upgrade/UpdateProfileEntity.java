/*
 * Holds one upgrade profile: the APK URL and checksum, target version code, display texts, and
 * flags for cancelling and for allowing the upgrade. parse fills it from JSON, sets ProfileBase's
 * update interval, and derives apkPath, a .apk path in the app's data directory named from apkMd5.
 * CREATOR and writeToParcel carry only apkPath, url, the two extra info strings, versionCode,
 * title, description and notification. A parcelled copy therefore has showCancel false,
 * allowUpgrade false and apkMd5 null.
 */
package com.opera.max.core.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.sync.ProfileBase;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.StorageUtils;
import com.opera.max.core.util.StringUtils;

import java.io.File;

import org.json.JSONObject;

public class UpdateProfileEntity extends ProfileBase {

    public static final Parcelable.Creator<UpdateProfileEntity> CREATOR = new Parcelable.Creator<UpdateProfileEntity>() {

        public final UpdateProfileEntity createFromParcel(Parcel source) {
            return new UpdateProfileEntity(source);
        }

        public final UpdateProfileEntity[] newArray(int size) {
            return new UpdateProfileEntity[size];
        }
    };
    private String apkPath;
    private String url;
    private String updateTitle;
    private String description;
    private boolean showCancel;
    private String notification;
    private String extraInfo1;
    private String extraInfo2;
    private int versionCode;
    private String apkMd5;
    private boolean allowUpgrade;

    /**
     * Fields stay null, 0 and false until parse runs.
     */
    public UpdateProfileEntity() {

    }

    public final String getUpdateTitle() {
        return updateTitle;
    }

    public final String getDescription() {
        return description;
    }

    public final String getNotification() {
        return notification;
    }

    public final String getApkPath() {
        return apkPath;
    }

    public final String getUrl() {
        return url;
    }

    public final String getExtraInfo1() {
        return extraInfo1;
    }

    public final String getExtraInfo2() {
        return extraInfo2;
    }

    public final int getVersionCode() {
        return versionCode;
    }

    private UpdateProfileEntity(Parcel source) {
        // The read order must stay identical to the write order in writeToParcel; swapping two
        // reads shifts every later field.
        apkPath = source.readString();
        url = source.readString();
        extraInfo1 = source.readString();
        extraInfo2 = source.readString();
        versionCode = source.readInt();
        updateTitle = source.readString();
        description = source.readString();
        notification = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apkPath);
        dest.writeString(url);
        dest.writeString(extraInfo1);
        dest.writeString(extraInfo2);
        dest.writeInt(versionCode);
        dest.writeString(updateTitle);
        dest.writeString(description);
        dest.writeString(notification);
    }

    @Override
    public final boolean parse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(UpgradeProfileKey.description.name())) {
                description = jsonObject.getString(UpgradeProfileKey.description.name());
            }

            if (jsonObject.has(UpgradeProfileKey.notification.name())) {
                notification = jsonObject.getString(UpgradeProfileKey.notification.name());
            }

            if (jsonObject.has(UpgradeProfileKey.updateTitle.name())) {
                updateTitle = jsonObject.getString(UpgradeProfileKey.updateTitle.name());
            }

            // showCancel and allowUpgrade both default to true when their keys are missing.
            if (jsonObject.has(UpgradeProfileKey.showCancel.name())) {
                showCancel = jsonObject.getBoolean(UpgradeProfileKey.showCancel.name());
            } else {
                showCancel = true;
            }

            if (jsonObject.has(UpgradeProfileKey.allowUpgrade.name())) {
                // Only the integer 1 allows the upgrade, so 0 or 2 both give false. A value that
                // getInt cannot read throws, and parse returns false.
                allowUpgrade = jsonObject.getInt(UpgradeProfileKey.allowUpgrade.name()) == 1;
            } else {
                allowUpgrade = true;
            }

            // 每2天ping一次.
            long pingInterval = jsonObject.optLong(UpgradeProfileKey.pingInterval.name(), 172800000L);
            // This is set before the required keys are read. The interval and the optional texts
            // therefore stay applied even when url or apkMd5 is missing and parse returns false.
            setUpdateInterval(pingInterval);

            // url and apkMd5 are required: getString throws when either is absent, which ends
            // parse with false before apkPath is set.
            String apkUrl = jsonObject.getString(UpgradeProfileKey.url.name());
            this.url = apkUrl;

            // A missing versionCode falls back to DeviceInfo.getVersionCode(), the same value
            // UpgradeSyncListener compares against, so such a profile never counts as newer.
            int vCode = jsonObject.optInt(UpgradeProfileKey.versionCode.name(), DeviceInfo.getVersionCode());
            this.versionCode = vCode;

            String apkMd5 = jsonObject.getString(UpgradeProfileKey.apkMd5.name());
            this.apkMd5 = apkMd5;

            // apkPath is rebuilt on every successful parse. The file name is
            // StringUtils.digestHex(apkMd5) followed by .apk, inside the resolved data directory.
            File dataDir = new File(StorageUtils.resolveDataDirectory(ApplicationEnvironment.getAppContext(), false));
            String fileName = StringUtils.digestHex(apkMd5) + ".apk";
            File ff = new File(dataDir, fileName);
            apkPath = ff.getAbsolutePath();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public boolean isShowCancel() {
        return showCancel;
    }

    public boolean isAllowUpgrade() {
        return allowUpgrade;
    }
}
