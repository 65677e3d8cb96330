/*
 * Pairs a reader button view with its layout type, set together by the constructor.
 */
package com.bean;

import android.widget.TextView;

/** An option button of the reader list: type 0 shares a row with another, type 1 takes a row. */
public class ButtonItem {

	public int type;
	public TextView buttons;

	public ButtonItem(int type, TextView buttons) {
		this.type = type;
		this.buttons = buttons;
	}
}
