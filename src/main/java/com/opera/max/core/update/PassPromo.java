/*
 * Builds an immutable promotion from one JSON object. The names passid, coupon_id, title, desc,
 * icon, banner and position fill the fields, and any other name is skipped. A missing name leaves
 * its string field null and position 0.
 */
package com.opera.max.core.update;

import android.util.JsonReader;

import com.opera.max.core.util.JsonStrings;

public final class PassPromo { 
	public final String passId;
	public final String couponId;
	public final String title;
	public final String description;
	public final AppSizeStats icon;
	public final AppSizeStats banner;
	
	public final int position;
	
	PassPromo(JsonReader json) {
		String s, id = null, couponId = null, title = null, desc = null,
				icon = null, banner = null;
		int position = 0;
		try {
			json.beginObject();
			while (json.hasNext()) {
				s = json.nextName();
				
				if (s.equals("passid")) {
					id = JsonStrings.readString(json);
				} else if (s.equals("coupon_id")){
					couponId = JsonStrings.readString(json);
				} else if (s.equals("title")) {
					title = JsonStrings.readString(json);
				} else if (s.equals("desc")){
					desc = JsonStrings.readString(json);
				} else if (s.equals("icon")) {
					icon = JsonStrings.readString(json);
				} else if (s.equals("position")) {
					// readInt is given 0 as its default.
					position = JsonStrings.readInt(json, 0);
				} else if (s.equals("banner")) {
					banner = JsonStrings.readString(json);
				} else {
					json.skipValue();
				}
			}
			json.endObject();
		} catch (Exception e) {
			// keep whatever was read before the failure
		}
		
		this.passId = id;
		this.couponId = couponId;
		this.title = title;
		this.description = desc;
		// icon and banner become AppSizeStats only when their strings were read; otherwise they
		// stay null.
		this.icon = icon == null ? null : new AppSizeStats(icon);
		this.banner = banner == null ? null : new AppSizeStats(banner);
		this.position = position;
	}
}
