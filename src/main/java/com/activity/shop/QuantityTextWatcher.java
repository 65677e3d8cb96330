/*
 * Recomputed after every edit from BuyTicketActivity's ticketPrice and its sectionRewards rows
 * {from, to, reward}. It writes costView, buyButton, rewardView and rewardIcon and nothing else.
 */
package com.activity.shop;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.common.Constant;

/** Shows the cost of the tickets typed and the reward of the section the count falls in. */
class QuantityTextWatcher implements TextWatcher {
	final BuyTicketActivity activity;

	QuantityTextWatcher(BuyTicketActivity activity) {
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
		int ticketCount = 0;
		try {
			// Empty text, or a number beyond int range, throws and counts as 0 tickets, which
			// disables the buy button.
			ticketCount = Integer.parseInt(s.toString());
		} catch (NumberFormatException e) {
			ticketCount = 0;
		}
		activity.costView.setText("消耗 " + ticketCount * activity.ticketPrice + " " + Constant.coinLabel);
		activity.buyButton.setEnabled(ticketCount > 0);
		// The reward text and icon are reset first, so a count in no section, or in a zero-reward
		// one, shows neither.
		activity.rewardView.setText("");
		activity.rewardIcon.setVisibility(View.GONE);
		for (int[] reward : activity.sectionRewards) {
			// an upper bound of -1 means the section is open-ended
			if (ticketCount >= reward[0] && (ticketCount <= reward[1] || reward[1] == -1)) {
				if (reward[2] != 0) {
					activity.rewardView.setText("+ " + reward[2]);
					activity.rewardIcon.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}
}
