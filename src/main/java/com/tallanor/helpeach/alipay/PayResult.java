package com.tallanor.helpeach.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer of PayTask.pay: "resultStatus={9000};memo={...};result={...}", in any order. A value
 * may hold braces and semicolons; it ends at the "}" that is followed by ";key={" or by the end.
 */
public class PayResult {

    /**
     * The lookahead ends a value only at a "}" followed by another ";key={" or by the end. For
     * example, "result={x}y};memo={}" gives result "x}y".
     */
    private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // Trimmed so trailing whitespace does not stop the last value from matching at $.
        Matcher m = ITEM.matcher(rawResult.trim());
        // Unknown keys such as memo are skipped. Missing keys leave null, and a repeated key keeps
        // its last value.
        while (m.find()) {
            if ("resultStatus".equals(m.group(1))) {
                resultStatus = m.group(2);
            } else if ("result".equals(m.group(1))) {
                result = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
