/*
 * Parses the payment result string into status code, memo and result fields, and maps known status
 * codes to display text.
 */
package com.evvovio.appplatform.pay;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 支付宝返回串：resultStatus={..};memo={..};result={..} */
public class Result {

	/**
	 * Each field is name={value}, ending where ";name={" or the end of input follows, so values
	 * may contain braces; e.g. "resultStatus={9000};memo={};result={a=1}" gives 9000, "" and
	 * "a=1".
	 */
	private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);
	private static final Map<String, String> STATUS = new HashMap<String, String>();
	static {
		STATUS.put("9000", "支付成功");
		STATUS.put("8000", "正在处理中");
		STATUS.put("4000", "订单支付失败");
		STATUS.put("6001", "用户中途取消");
		STATUS.put("6002", "网络连接出错");
	}

	/**
	 * Empty defaults mean the getters never return null, even for null or unmatched input.
	 */
	private String resultCode = "";
	private String memo = "";
	private String result = "";

	public Result(String raw) {
		if (raw == null)
			return;
		Matcher m = FIELD.matcher(raw.trim());
		while (m.find()) {
			if ("resultStatus".equals(m.group(1)))
				resultCode = m.group(2);
			else if ("memo".equals(m.group(1)))
				memo = m.group(2);
			else if ("result".equals(m.group(1)))
				result = m.group(2);
		}
	}

	public String getResultStatus() {
		// Known code text comes before the memo; e.g. code 6001 gives the cancel text, an unknown
		// code with memo "x" gives "x", and an unknown code with an empty memo gives the
		// unknown-result text.
		String text = STATUS.get(resultCode);
		if (text != null)
			return text;
		return memo.isEmpty() ? "支付结果未知" : memo;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getResult() {
		return result;
	}
}
