/*
 * One fixed book id for single-book builds, a compile-time constant.
 */
package com.common;

/** The book a single-book build is made for. */
public class BookInfoConstant {
    public static final long BOOK_ID = 646L;
}
