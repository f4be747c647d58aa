/*
 * Part of the local server replacement (a stand-in, see README): the query server of the SMS package query.
 * It tells an operator's brands, number and inquiry codes from data.json ("sms_operators"), and reads the
 * data package (total, used, left, in KB) out of the operator's SMS reply that the app hands on.
 * Operator and inquiry code answers are encrypted with the session key the app sends, as the app expects.
 */
package server;

import com.opera.max.core.util.TeaCipher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SmsQueryServer {
    private static final Pattern AMOUNT = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(KB|K|MB|M|兆|GB|G)", Pattern.CASE_INSENSITIVE);
    private static final Map<String, String> answers = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger();

    private SmsQueryServer() {
    }

    /** The answer to a path of the SMS query server, null for any other path. */
    static String answer(String path, JSONObject req, JSONObject data) throws Exception {
        JSONObject operator = data.getJSONObject("sms_operators").optJSONObject(req.optString("operator"));
        switch (path) {
            case "/api/sms/operator": {
                JSONObject out = new JSONObject().put("code", 2);
                if (operator != null) {
                    JSONArray brands = new JSONArray();
                    JSONObject codes = operator.getJSONObject("brands");
                    for (int i = 0; i < operator.getJSONArray("order").length(); i++) {
                        String brand = operator.getJSONArray("order").getString(i);
                        brands.put(new JSONObject().put("brand", brand).put("sms_code", codes.getString(brand)).put("version", 1));
                    }
                    out = new JSONObject().put("code", 0).put("province", req.optString("province")).put("isp", req.optString("operator"))
                            .put("guess_brand", brands.getJSONObject(0).getString("brand")).put("sms_number", operator.getString("number"))
                            .put("brands", brands);
                }
                return TeaCipher.encrypt(out.toString(), req.optString("key"));
            }
            case "/api/sms/code": {
                JSONObject out = new JSONObject().put("code", 2);
                if (operator != null && operator.getJSONObject("brands").has(req.optString("brand"))) {
                    out = new JSONObject().put("code", 0).put("sms_number", operator.getString("number"))
                            .put("sms_code", operator.getJSONObject("brands").getString(req.optString("brand"))).put("version", 1);
                }
                return TeaCipher.encrypt(out.toString(), req.optString("key"));
            }
            case "/api/sms/parse": {
                JSONObject pkg = read(req.optString("content"));
                if (pkg == null) {
                    return new JSONObject().put("code", 1).toString();
                }
                String id = "q" + nextId.incrementAndGet();
                String out = new JSONObject().put("code", 0).put("package", pkg.put("queryId", id)).toString();
                answers.put(id, out);
                return out;
            }
            case "/api/sms/status": {
                String out = answers.get(req.optString("id"));
                return out != null ? out : new JSONObject().put("code", 1).toString();
            }
            default:
                return null;
        }
    }

    /** The package a reply tells, null when it tells none. */
    static JSONObject read(String text) throws Exception {
        long[][] values = {{-1, -1, -1}, {-1, -1, -1}};
        boolean found = false;
        for (String clause : text.split("[，,。;；]")) {
            int item = clause.contains("闲时") ? 1 : 0;
            Matcher m = AMOUNT.matcher(clause);
            while (m.find()) {
                String before = clause.substring(0, m.start());
                int kind = lastOf(before, "剩余", "可用", "还剩") > lastOf(before, "已用", "已使用", "使用了")
                        ? 2 : lastOf(before, "已用", "已使用", "使用了") >= 0 ? 1 : lastOf(before, "总", "套餐", "共") >= 0 ? 0 : -1;
                if (kind >= 0) {
                    values[item][kind] = Math.round(Double.parseDouble(m.group(1)) * unit(m.group(2)));
                    found = true;
                }
            }
        }
        if (!found) {
            return null;
        }
        JSONArray items = new JSONArray();
        for (int item = 0; item < 2; item++) {
            long[] v = values[item];
            if (v[0] < 0 && v[1] >= 0 && v[2] >= 0) v[0] = v[1] + v[2];
            if (v[1] < 0 && v[0] >= 0 && v[2] >= 0) v[1] = v[0] - v[2];
            if (v[2] < 0 && v[0] >= 0 && v[1] >= 0) v[2] = v[0] - v[1];
            if (v[0] < 0 && v[1] < 0 && v[2] < 0) {
                continue;
            }
            JSONObject out = new JSONObject().put("type", item).put("name", "").put("visible", true);
            String[] keys = {"total", "used", "left"};
            for (int k = 0; k < 3; k++) {
                if (v[k] >= 0) {
                    out.put(keys[k], v[k]);
                }
            }
            items.put(out);
        }
        return new JSONObject().put("items", items);
    }

    private static int lastOf(String text, String... words) {
        int last = -1;
        for (String word : words) {
            last = Math.max(last, text.lastIndexOf(word));
        }
        return last;
    }

    private static long unit(String unit) {
        switch (unit.toUpperCase()) {
            case "GB":
            case "G":
                return 1024 * 1024;
            case "MB":
            case "M":
            case "兆":
                return 1024;
            default:
                return 1;
        }
    }
}
