/*
 * Server-backed channel updater whose tasks are UpdateTask instances. For each channel index it
 * keeps a list of pending entries, saved in UserSettings as a comma-joined string under the
 * channel name. addEntry appends an entry and posts a NOW check; UpdateTask removes entries whose
 * trade numbers appear in fetched passes and reports a pending-order error while any remain.
 * buildRequestBody supplies the device-info JSON that each fetch posts.
 */
package com.opera.max.core.update;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import com.opera.max.core.UserSettings;
import com.opera.max.core.settings.CoreSettings;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerChannelUpdater extends ChannelUpdater2 {
    /**
     * Keyed by index into channels; an index with no entry has no list yet.
     */
    private SparseArray<List<String>> channelLists = new SparseArray<List<String>>();

    public ServerChannelUpdater(Context context, Channel channel, ChannelStore channelStore) {
        super(context, channel, channelStore);
        // Only one channel is passed up, so the loop covers index 0; a saved value "a,b" becomes
        // the mutable list [a, b].
        for (int i = 0; i < channels.length; i++) {
            String s = UserSettings.getInstance().getString(channels[i].getName());
            if (!TextUtils.isEmpty(s)) {
                channelLists.put(i, new ArrayList<String>(Arrays.asList(s.split(","))));
            }
        }
    }

    /**
     * Unknown channels are ignored. For a known channel, a NOW check is posted even when the entry
     * was already listed, and in that case nothing is saved.
     */
    public final void addEntry(String entry, Channel channel) {
        List<String> list = getList(channel);
        boolean flag;
        if (list == null) {
            flag = false;
        } else {
            if (!list.contains(entry)) {
                list.add(entry);
                UserSettings.getInstance().putString(channel.getName(), TextUtils.join(",", list));
            }
            flag = true;
        }
        if (flag) {
            nowHandler.post();
        }
    }

    /**
     * Matches the channel by identity and returns null if it is not one of this updater's
     * channels. Otherwise it returns the cached list, creating and caching an empty one on first
     * use; callers change that shared list in place.
     */
    List<String> getList(Channel channel) {
        int i;
        for (i = 0; i < channels.length; i++) {
            if (channel == channels[i]) {
                break;
            }
        }

        if (i >= channels.length) {
            return null;
        }
        List<String> list = channelLists.get(i);
        if (list == null) {
            list = new ArrayList<String>();
            channelLists.put(i, list);
        }
        return list;
    }

    @Override
    protected final AsyncTask<Void, Void, UpdateResult2> createTask() {
        return new UpdateTask(this);
    }

    /**
     * Null device values go in as empty strings, and pv, limit and skip are fixed at 2, 0 and 0. A
     * JSONException yields null, and UpdateTask then sends no body.
     */
    static JSONObject buildRequestBody() {
        JSONObject jsonobject;
        try {
            jsonobject = new JSONObject();
            jsonobject.put("uid", StringUtils.nullToEmpty(DeviceInfo.getUid()));
            jsonobject.put("cid", StringUtils.nullToEmpty(DeviceInfo.getChannel()));
            jsonobject.put("imei", StringUtils.nullToEmpty(DeviceInfo.getDeviceId()));
            jsonobject.put("mac", StringUtils.nullToEmpty(DeviceInfo.getMacAddress()));
            jsonobject.put("dev", StringUtils.nullToEmpty(DeviceInfo.getAndroidId()));
            jsonobject.put("province", StringUtils.nullToEmpty(DeviceInfo.getOperatorName()));
            CoreSettings.getInstance();
            jsonobject.put("operator", StringUtils.nullToEmpty(DeviceInfo
                    .resolveSlotCarrierType(CoreSettings.getActiveSlot()).name()));
            jsonobject.put("pv", 2);
            jsonobject.put("sid", StringUtils.nullToEmpty(DeviceInfo.getSessionId()));
            jsonobject.put("limit", 0);
            jsonobject.put("skip", 0);
        } catch (JSONException e) {
            jsonobject = null;
        }
        return jsonobject;
    }

}
