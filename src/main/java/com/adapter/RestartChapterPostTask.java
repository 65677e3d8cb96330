/*
 * Runnable form of the locked-row handling. It delegates to RestartChapterClickListener.onLocked,
 * so a posted run behaves exactly like a tap.
 */
package com.adapter;

/** After a locked row shows: past the free chapters the buy popup opens, at a dead end the "to be continued" notice. */
class RestartChapterPostTask implements Runnable {
	final BookItemNewStyleAdapter2 adapter;

	RestartChapterPostTask(BookItemNewStyleAdapter2 adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		RestartChapterClickListener.onLocked(adapter);
	}
}
