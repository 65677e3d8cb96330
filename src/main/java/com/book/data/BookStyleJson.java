/*
 * Plain entry of a style list: three strings, all null until filled.
 */
package com.book.data;

/** A downloadable reading style: its name, its archive path and description. */
public class BookStyleJson {

	public String name;
	public String path;
	public String desc;
}
