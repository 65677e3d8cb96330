/*
 * Recomputed after every edit from the activity's flowerPrice and its rewardSections rows {from,
 * to, reward}.
 */
package com.activity.shop;

import android.text.Editable;
import android.text.TextWatcher;

import com.common.Constant;

/** Shows the cost of the flowers typed and the reward of the section the count falls in. */
class FlowerAmountWatcher implements TextWatcher {
	final BuyFlowerActivity activity;

	FlowerAmountWatcher(BuyFlowerActivity activity) {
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
		try {
			// Empty or overlong input parses as 0, which also disables the buy button.
			amount = Integer.parseInt(s.toString());
		} catch (NumberFormatException e) {
			amount = 0;
		}
		// The product is worked out before concatenation, so 3 flowers at price 10 show 消耗 30
		// followed by the coin label.
		activity.costText.setText("消耗 " + amount * activity.flowerPrice + " " + Constant.coinLabel);
		activity.buyButton.setEnabled(amount > 0);
		// The reward is cleared first, so a count outside every section, or in a section with
		// reward 0, shows nothing. Only the first matching section counts.
		activity.rewardText.setText("");
		for (int[] reward : activity.rewardSections) {
			// an upper bound of -1 means the section has no upper limit
			if (amount >= reward[0] && (amount <= reward[1] || reward[1] == -1)) {
				if (reward[2] != 0) {
					activity.rewardText.setText("+ " + reward[2]);
				}
				break;
			}
		}
	}
}
