/*
 * Parses once, in the constructor, and keeps the three values. Any part absent from the answer
 * keeps its initial value, as do all three when rawResult is null.
 */
package com.activity.shop;

/** Alipay's answer "resultStatus={..};memo={..};result={..}" split into its parts. */
class PayResult {
	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	PayResult(Object rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.toString().split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			} else if (part.startsWith("memo")) {
				memo = valueOf(part, "memo");
			}
		}
	}

	private String valueOf(String part, String key) {
		String prefix = key + "={";
		// Takes the text between key={ and the last } of the part, so memo={ok} gives ok. A part
		// with no } makes substring throw StringIndexOutOfBoundsException.
		return part.substring(part.indexOf(prefix) + prefix.length(), part.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
