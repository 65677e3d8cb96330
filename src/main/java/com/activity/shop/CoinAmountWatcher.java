/*
 * Recalculates after every edit. It writes coinCount and moneyAmount into the activity's fields
 * and shows the coin count in currencyText.
 */
package com.activity.shop;

import android.text.Editable;
import android.text.TextWatcher;

import com.common.Constant;

/**
 * Works out the coins and the money of the amount typed on the recharge screen: each yuan buys
 * unitPrice coins, and the first discount tier {from, to, discount} the amount falls in (to -1 is
 * open-ended) lowers the money to pay.
 */
class CoinAmountWatcher implements TextWatcher {
	final BuyCoinActivity activity;

	CoinAmountWatcher(BuyCoinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int amount = 0;
		// Empty text, or a number too big for int, throws NumberFormatException and counts as 0.
		try {
			amount = Integer.parseInt(s.toString());
		} catch (NumberFormatException e) {
			amount = 0;
		}
		float discount = 1;
		// Only the first matching tier is used. With no match, discount stays 1 and the full
		// amount is due.
		for (float[] tier : activity.discountTiers) {
			if (amount >= tier[0] && (amount <= tier[1] || tier[1] == -1)) {
				discount = tier[2];
				break;
			}
		}
		// Example: amount 50, unitPrice 10 and a tier {30, 99, 0.9} give 500 coins and a
		// moneyAmount of 45.0. The int cast drops any fraction of a coin.
		activity.coinCount = (int) (amount * activity.unitPrice);
		activity.moneyAmount = amount * discount;
		activity.currencyText.setText(activity.coinCount + Constant.coinLabel);
	}
}
