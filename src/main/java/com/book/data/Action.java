/*
 * Plain holder of one parsed action; selects is null until assigned.
 */
package com.book.data;

/** An action element of the book XML: 0 simple, 1 next, 2 options, 3 end, 4 jump, 5 conditional. */
public class Action {

	public int index;
	public int actionType;
	public int mcontinue;
	public int next;
	public int jump;
	public int[] selects;
}
