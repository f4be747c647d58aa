/*
 * Holds one slot's ping URL together with its last check state and IP; new checks start at state
 * -2, and copies carry all four fields so tasks can work apart from the live list.
 */
package com.opera.max.core.update;

import org.json.JSONException;
import org.json.JSONObject;

final class SlotCheck {
    public final int slotId;
    public final String url;
    public int state;
    public String ip;

    @Override
    public final Object clone() {
        return new SlotCheck(this);
    }

    public final SlotCheck copy() {
        return (SlotCheck)clone();
    }

    SlotCheck(int slotId, String url) {
        this.slotId = slotId;
        this.url = url;
        this.state = -2;
    }

    private SlotCheck(SlotCheck source) {
        this.slotId = source.slotId;
        this.url = source.url;
        this.state = source.state;
        this.ip = source.ip;
    }

    /**
     * A null ip is written as ""; a JSONException is only printed, and the partly filled object is
     * still returned.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("slotId", this.slotId);
            json.put("url", this.url);
            json.put("state", this.state);
            json.put("ip", ip == null ? "" : ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
