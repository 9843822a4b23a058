/*
 * Extracts the text inside resultStatus={...} from a raw payment result string.
 */
package com.bralefen.payment;

/**
 * 支付宝支付结果，原始串形如 resultStatus={9000};memo={...};result={...}
 * 9000 支付成功，8000 结果确认中，6001 用户取消，其余为失败
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		String key = "resultStatus={";
		int start = rawResult.indexOf(key);
		if (start < 0) {
			return;
		}
		start += key.length();
		// E.g. "resultStatus={9000};memo={}" gives 9000; a missing key or closing brace leaves it
		// null.
		int end = rawResult.indexOf("}", start);
		if (end < 0) {
			return;
		}
		resultStatus = rawResult.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
