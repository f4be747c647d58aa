/*
 * Loads a coupon list through FileLoadTask, collecting the coupons plus hash and phone strings
 * from the top-level object. After the load, it hands them to the owning CouponUpdater as a
 * changed result. The result is delivered only when the owner has no coupons by hash yet, phone is
 * non-empty and at least one coupon was read; otherwise the owner hears nothing.
 */
package com.opera.max.core.update;

import android.text.TextUtils;
import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

import javax.crypto.Cipher;

final class CouponFetchTask extends FileLoadTask {

    private ArrayList<Coupon> coupons;
    private String hash;
    private String phone;
    final CouponUpdater owner;

    @Override
    protected final void onPostExecute(Void s) {
        super.onPostExecute(s);
      if ((this.owner.couponsByHash == null || this.owner.couponsByHash.isEmpty()) && !TextUtils.isEmpty(this.phone) && this.coupons != null && !this.coupons.isEmpty()) {
            UpdateResult3 result = new UpdateResult3();
            result.status = UpdateStatus2.SUCCESS_CHANGED;
            // etag carries the response's hash field, and hash carries its phone field.
            result.payload = coupons.toArray(new Coupon[this.coupons.size()]);
            result.etag = this.hash;
            result.hash = this.phone;
            this.owner.onFetchResult(result);
        }

    }

    protected CouponFetchTask(CouponUpdater coupons, String url, Cipher cypher) {
        super(url, cypher);
        this.owner = coupons;
    }

    @Override
    protected final void readData(JsonReader reader) throws IOException {
        reader.beginObject();

  while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("")) {
                // The list is created on first use, so a repeated key appends to it.
                if (this.coupons == null) {
                    this.coupons = new ArrayList<>();
                }

                parseCoupons(reader, this.coupons);
            } else if (name.equals("hash")) {
                this.hash = reader.nextString();
            } else if (name.equals("phone")) {
                this.phone = reader.nextString();
            } else {
                reader.skipValue();
            }
  }

        reader.endObject();
    }

    /**
     * A Coupon that fails to parse throws IOException, which ends the whole read.
     */
    private static void parseCoupons(JsonReader reader, ArrayList<Coupon> offers) throws IOException {
        reader.beginArray();

  while (reader.hasNext()) {
            Coupon coupon = new Coupon(reader);
            offers.add(coupon);
  }

        reader.endArray();
    }
}
