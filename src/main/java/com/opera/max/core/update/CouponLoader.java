/*
 * Fetches an operator's passes and coupons from a pass service path, parses them into a
 * CachedSnapshot, and exposes the coupon list from the current state. parse reads the passes,
 * coupons and operator name, skips other fields, and indexes passes by pass id and trade number.
 * Any parse error or failed indexing gives null instead of a snapshot. getCoupons casts to
 * CachedSnapshot, so it relies on the state coming from createState or parse here.
 */
package com.opera.max.core.update;

import android.util.JsonReader;

import com.opera.max.core.util.JsonStrings;
import com.opera.max.core.web.NetworkState2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class CouponLoader extends OperatorPasses {

  public CouponLoader(String channelName, String url) {
    super(channelName, url);
  }

  @Override
  public final String getUrl() {
    // path comes from the base class and is appended to a fixed host.
    return "http://pss.vendor.example" + this.path;
  }

  public final List<PassPromo> getCoupons() {
    return ((CachedSnapshot) this.state).cachedPromos;
  }

  @Override
  protected final PassSnapshot createState(long delta) {
    return new CachedSnapshot(delta);
  }

  /**
   * Each array element becomes one PassPromo; an element that fails to parse throws, and parse
   * then returns null.
   */
  private static List<PassPromo> parseCoupons(JsonReader coupon_json) throws IOException {
    List<PassPromo> coupons = new ArrayList<>();
    coupon_json.beginArray();
    while (coupon_json.hasNext()) {
            coupons.add(new PassPromo(coupon_json));
        }

    coupon_json.endArray();
    return coupons;
  }

  @Override
  protected final Object parse(JsonReader reader, String s) {
    List<PassPromo> coupons = null;
    List<Pass> passes = null;
    String operatorName = null;
    String defaultLang = getLanguage();
    // Both raw maps are filled by indexPasses.
    HashMap itemsByPassId = new HashMap();
    HashMap itemsByTradeNo = new HashMap();
    // Usage data is read once: parsePasses uses it, and its getVersion value is stored in the
    // snapshot.
    NetworkState2 ns = this.applicationManager.getUsageData();

    try {
      reader.beginObject();
      while (reader.hasNext()) {
        String name = reader.nextName();
        if (name.equals("")) {
          JsonStrings.readString(reader);
        } else if (name.equals("")) {
          JsonStrings.readInt(reader, 0);
        } else if (name.equals("")) {
          JsonStrings.readString(reader);
        } else if (name.equals("passes")) {
          passes = parsePasses(reader, defaultLang, "", ns);
        } else if (name.equals("coupons")) {
          coupons = parseCoupons(reader);
        } else if (name.equals("operator_name")) {
          operatorName = JsonStrings.readString(reader);
        } else {
          reader.skipValue();
        }
      }

      reader.endObject();

    } catch (Throwable t) {
      return null;
    }

    // indexPasses also decides validity: when it returns false, the response yields no snapshot.
    if (this.indexPasses(passes, itemsByPassId, itemsByTradeNo)) {
        long operatorId = ns.getVersion();
      return new CachedSnapshot(operatorId, operatorName, null, defaultLang, passes, itemsByPassId,
                                itemsByTradeNo, coupons);
    } else {
      return null;
    }
  }
}
