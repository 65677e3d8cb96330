/*
 * Click listener bound at creation to one item and one option index. It passes both unchanged to
 * the adapter's openChapter, so each button needs its own instance.
 */
package com.adapter;

import android.view.View;

import com.book.data.BookItem;

/** An option button: opens the chosen branch. */
class OptionClickListener implements View.OnClickListener {
	final BookItemNewStyleAdapter2 adapter;
	final BookItem item;
	final int option;

	OptionClickListener(BookItemNewStyleAdapter2 adapter, BookItem item, int option) {
		this.adapter = adapter;
		this.item = item;
		this.option = option;
	}

	@Override
	public void onClick(View v) {
		adapter.openChapter(option, item);
	}
}
