/*
 * Parses the SDK's payment result string, shaped like resultStatus={...};result={...};memo={...},
 * into fields. Static helpers read and remove name="value" pairs joined by "&" inside the result
 * part. For example, removing sign and then sign_type from
 * out_trade_no="42"&sign_type="RSA"&sign="xyz" leaves out_trade_no="42".
 */
package com.opera.max.core.pay;

final class AlipayResult {

    String rawResult;
    String resultStatus;
    String result;
    String memo;

    final PayOrder order;

    public AlipayResult(PayOrder order, String resultParam) {
        this.order = order;
        this.rawResult = resultParam;
        // A ";" inside a braced value would split it; parts with no known prefix are ignored, and
        // fields that are never matched stay null.
        String[] resultParams = resultParam.split(";");
        for (String param : resultParams) {
            // resultStatus must be tested before result, because "result" is also a prefix of
            // "resultStatus" and such a part would otherwise be parsed as result.
            if (param.startsWith(Result.RESULT_STATUS)) {
                resultStatus = parseBraceValue(param, Result.RESULT_STATUS);
            } else if (param.startsWith(Result.RESULT)) {
                result = parseBraceValue(param, Result.RESULT);
            } else if (param.startsWith(Result.MEMO)) {
                memo = parseBraceValue(param, Result.MEMO);
            }
        }
    }

    /**
     * Returns the text between the first prefix={ and the last "}"; for example "memo={ok}" with
     * prefix "memo" gives "ok". The part must contain that closing brace.
     */
    private static String parseBraceValue(String result, String prefix) {
        String s = prefix + "={";
        int beginIndex = result.indexOf(s);
        int endIndex = result.lastIndexOf("}");
        return result.substring(beginIndex + s.length(), endIndex);
    }

    /**
     * For params a="1"&b="2" and name b, this returns 2. The first matching pair wins, its value
     * ends at that pair's last quote, and a missing name gives the empty string.
     */
    static String getParamValue(String params, String name) {
        name += "=\"";
        String val = "";
        String[] paramsArray = params.split("&");
        for (String param : paramsArray) {
            if (param.startsWith(name)) {
                int index = param.indexOf(name);
                val = param.substring(index + name.length(), param.lastIndexOf("\""));
                break;
            }
        }
        return val;
    }

    /**
     * Removes only the first occurrence together with one adjacent "&", preferring the one before
     * it. For example, a="1"&sign="x" becomes a="1", and sign="x"&a="1" also becomes a="1".
     */
    static String removeParam(String params, String name) {
        name += "=\"";
        int startIndex = params.indexOf(name);
        if (startIndex != -1) {
            int endIndex = params.indexOf("\"", startIndex + name.length());
            if (endIndex != -1) {
                if (startIndex > 0 && params.charAt(startIndex - 1) == '&') {
                    startIndex--;
                } else if (endIndex > 0 && endIndex + 1 < params.length() && params.charAt(endIndex + 1) == '&') {
                    endIndex++;
                }
                params = params.substring(0, startIndex) + params.substring(endIndex + 1);
            }
        }
        return params;
    }

    private static class Result {

        public static final String RESULT_STATUS = "resultStatus";
        public static final String RESULT = "result";
        public static final String MEMO = "memo";

    }
}
