/*
 * Input filter that builds the text as it would read after the edit and rejects the whole edit if
 * that text breaks the rule.
 */
package com.activity.shop;

import android.text.InputFilter;
import android.text.Spanned;

/** Lets only digits into the recharge amount, without a leading zero. */
class AmountInputFilter implements InputFilter {
	final BuyCoinActivity activity;

	AmountInputFilter(BuyCoinActivity activity) {
		this.activity = activity;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// For example, "12" plus "a" gives "12a" and is rejected. Deleting the 1 of "105" leaves
		// "05" and is rejected too. Clearing everything leaves "" and is accepted, and returning
		// null keeps the edit.
		String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
				+ dest.subSequence(dend, dest.length());
		if (result.length() > 0 && (!result.matches("\\d+") || result.startsWith("0"))) {
			return "";
		}
		return null;
	}
}
