/*
 * Holds the verdict of an invite check, parsed from a JSON reply with "valid" and "reason" fields.
 */
package com.opera.max;

import org.json.JSONException;
import org.json.JSONObject;

public final class InviteResult {
  public boolean valid;
  public String reason;
  
  public InviteResult() { reason = "invalid"; }

  static InviteResult parse(String string) {
    assert (string != null);
    InviteResult result = new InviteResult();
    try {
      JSONObject data = new JSONObject(string);
      result.valid  = data.getBoolean("valid");
      result.reason = data.getString("reason");
    } catch (JSONException e) {
      result.valid  = false;
      result.reason = "invalid";
    }
    return result;
  }
}
