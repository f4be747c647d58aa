/*
 * Fetches the signed-in user's coupon list from a server, saves it to an encrypted file through
 * the base class, and indexes it in memory. buildRequestBody and isNetworkReady refuse to work
 * unless an account with a non-empty phone is signed in. parseResponse turns the reply into a
 * Coupon array tagged with that phone as its hash. onFetchResult runs on the main thread after
 * each fetch, rebuilds the in-memory lists on success and posts a CouponHolder event carrying the
 * status.
 */
package com.opera.max.core.update;

import android.text.TextUtils;
import android.util.JsonWriter;

import com.opera.max.core.account.AccountManager;
import com.opera.max.core.util.DeviceInfo;
import com.opera.max.core.util.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CouponUpdater extends FileBackedUpdater {
	/**
	 * Each successful fetch stores its array under result.hash, which is the phone at parse time;
	 * the shown code only adds entries, so arrays fetched for earlier phones stay in the map.
	 */
	HashMap<String, Coupon[]> couponsByHash = new HashMap<String, Coupon[]>();
	/** The coupons of the signed-in user, and for each pass id the coupons that buy it. */
	Coupon[] coupons;
	final HashMap<String, Coupon[]> couponsByPass = new HashMap<String, Coupon[]>();

	/**
	 * The name doubles as the cache file name; the base constructor immediately starts either a
	 * file load or a fetch.
	 */
	CouponUpdater() {
		super("CouponUpdater");
	}

	@Override
	protected final String getUrl() {
		return "https://pss.example/api/ucr/coupon_rcvlist";
	}

	@Override
	protected final FileLoadTask createLoadTask(String fileName, Cipher decryptor) {
		// Returning null makes the base constructor skip loading, so the cached file is read only
		// while an account is logged in.
		return !AccountManager.getInstance().isLoggedIn() ? null : new CouponFetchTask(this, fileName, decryptor);
	}

	@Override
	protected final String buildRequestBody() {
		// A null body makes FetchTask send the request without writing any output.
		if (isLoggedIn()) {
			try {
				JSONObject json = new JSONObject();

				json.put("pv", 2);
				json.put("uid", DeviceInfo.getUid());
				json.put("cid", DeviceInfo.getChannel());
				json.put("sid", DeviceInfo.getSessionId());
				json.put("phone", AccountManager.getInstance().getPhone());

				json.put("limit", 0);
				json.put("skip", 0);
				return json.toString();
			} catch (JSONException exp) {
				return null;
			}
		}
		return null;
	}

	@Override
	protected final void parseResponse(JSONObject response, UpdateResult3 result) {
		// Any code other than 1000, including a missing "result" key that defaults to 0, counts as
		// a server error.
		int resultCode = response.optInt("result", 0);
		if (resultCode == 1000) {
			JSONArray itemArray = response.optJSONArray("coupons");
			int arrayLength = itemArray != null ? itemArray.length() : 0;
			// An empty or missing "coupons" array leaves payload null, which onFetchResult turns
			// into an empty coupon list.
			if (arrayLength > 0) {
				Coupon[] coupons = new Coupon[arrayLength];
				for (int i = 0; i < arrayLength; i++) {
					JSONObject jsonObject = itemArray.optJSONObject(i);
					// A non-object entry leaves a null slot, so indexes still match the JSON
					// array; writeData and onFetchResult skip null slots.
					if (jsonObject == null) continue;
					coupons[i] = new Coupon(jsonObject);
				}
				result.payload = coupons;
			}
			// The hash is the current phone, not a digest of the content, so every code-1000 reply
			// is reported as changed.
			result.hash = AccountManager.getInstance().getPhone();
			result.status = UpdateStatus2.SUCCESS_CHANGED;
		} else {
			result.status = UpdateStatus2.ERROR_SERVER;
		}
	}

	@Override
	protected final void writeData(JsonWriter writer, Object payload, String hash) throws IOException {
		// Produces {"dt":[...],"hash":...,"phone":...}; empty strings are left out, so a reader
		// must treat absent keys as empty.
		Coupon[] data = (Coupon[]) payload;
		writer.beginObject();
		writer.name("dt");
		writer.beginArray();
		for (int i = 0; i < data.length; i++) {
			Coupon coupon = data[i];
			if (coupon == null) continue;
			writer.beginObject();
			if (!TextUtils.isEmpty(coupon.couponId)) {
				writer.name("coupon_id").value(coupon.couponId);
			}
			if (!TextUtils.isEmpty(coupon.title)) {
				writer.name("title").value(coupon.title);
			}
			if (!TextUtils.isEmpty(coupon.summary)) {
				// The summary field is stored under the key "rcv_no".
				writer.name("rcv_no").value(coupon.summary);
			}
			if (!TextUtils.isEmpty(coupon.description)) {
				writer.name("desc").value(coupon.description);
			}

			if (coupon.icon != null && !TextUtils.isEmpty(coupon.icon.url)) {
				writer.name("icon").value(coupon.icon.url);
			}

			if (coupon.passIdsByOperator != null) {
				writer.name("passinfos");
				writer.beginArray();
				for (Map.Entry<String, String> pair : coupon.passIdsByOperator.entrySet()) {
					writer.beginObject();
					if (!TextUtils.isEmpty(pair.getKey())) {
						writer.name("operator").value(pair.getKey());
					}
					if (!TextUtils.isEmpty(pair.getValue())) {
						writer.name("passid").value(pair.getValue());
					}
					writer.endObject();
				}
				writer.endArray();
			}
			// fee and obsolete_time are written for every coupon, even when zero.
			writer.name("fee").value(coupon.value);
			writer.name("obsolete_time").value(coupon.obsoleteTime);
			writer.endObject();
		}
		writer.endArray();
		if (!TextUtils.isEmpty(hash)) {
			writer.name("hash").value(hash);
		}
		// The phone is read again here rather than taken from the hash argument, which FetchTask
		// fills with the ETag.
		String phone = AccountManager.getInstance().getPhone();
		if (!TextUtils.isEmpty(phone)) {
			writer.name("phone").value(phone);
		}
		writer.endObject();
	}

	@Override
	protected final boolean isNetworkReady() {
		// Short-circuits when logged out, so startUpdate records ERROR_NETWORK without touching
		// the network.
		return !isLoggedIn() ? false : super.isNetworkReady();
	}

	private static boolean isLoggedIn() {
		// Both checks are needed because the phone is sent in the request and becomes the result
		// hash.
		return AccountManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(AccountManager.getInstance().getPhone());
	}

	/**
	 * Returns true also when a fetch is already running; false only when isNetworkReady fails,
	 * which includes being logged out.
	 */
	public final boolean refresh() {
		return startUpdate();
	}

	@Override
	final void onFetchResult(UpdateResult3 result) {
		// The base call runs first so the task slot is cleared and the status and ETag are
		// recorded even when this is not a success.
		super.onFetchResult(result);
		if (result.status == UpdateStatus2.SUCCESS_CHANGED) {
			couponsByHash.put(result.hash, (Coupon[]) result.payload);
			coupons = result.payload != null ? (Coupon[]) result.payload : new Coupon[0];
			// The pass index is rebuilt from scratch on each success; any other status keeps the
			// previous lists.
			couponsByPass.clear();
			for (Coupon coupon : coupons) {
				// The HashSet removes repeated pass ids within one coupon: coupon A {op1:p1,
				// op2:p1} and coupon B {op1:p1} give couponsByPass["p1"] = [A, B], with A listed
				// once.
				for (String passId : coupon == null ? new java.util.HashSet<String>() : new java.util.HashSet<String>(coupon.passIdsByOperator.values())) {
					Coupon[] old = couponsByPass.get(passId);
					// The array grows by one slot per coupon, so its order follows the server's
					// coupon order.
					Coupon[] list = old == null ? new Coupon[1] : java.util.Arrays.copyOf(old, old.length + 1);
					list[list.length - 1] = coupon;
					couponsByPass.put(passId, list);
				}
			}
		}
		// Posted for every result, including errors, so listeners learn about failures too.
		EventBus.post(new CouponHolder(result.status));
	}
}
