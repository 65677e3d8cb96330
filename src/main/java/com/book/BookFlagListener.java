/*
 * Callback with an int flag and a message; each implementer decides how to react.
 */
package com.book;

/** Told when loading or replaying a book goes wrong (flag 1 with the reason). */
public interface BookFlagListener {
	void onFlagUpdate(int flag, String msg);
}
