/*
 * Splits PayTask.pay's raw result on semicolons and keeps the resultStatus and memo values; other
 * keys are ignored, and null or empty input leaves both getters returning null.
 */
package com.belrimex.www.utils.aply;

import android.text.TextUtils;

/**
 * 支付宝 PayTask.pay 的结果，格式：resultStatus={9000};memo={...};result={...}
 * resultStatus 为 "9000" 表示支付成功，"8000" 表示处理中
 */
public class PayResult {
    private String resultStatus;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String param : rawResult.split(";")) {
            if (param.startsWith("resultStatus")) {
                resultStatus = valueOf(param, "resultStatus");
            } else if (param.startsWith("memo")) {
                memo = valueOf(param, "memo");
            }
        }
    }

    /**
     * Returns the text between key={ and the segment's last closing brace, e.g. memo={ok} gives
     * ok; a segment with no key={ or no brace after it gives an empty string.
     */
    private static String valueOf(String param, String key) {
        String prefix = key + "={";
        int start = param.indexOf(prefix);
        int end = param.lastIndexOf("}");
        return start < 0 || end < start + prefix.length() ? "" : param.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
