package com.common;

/** The book a single-book build is made for (the same id in every place that names it). */
public class BookInfoConstant {
    public static final long BOOK_ID = 646L;
    public static final long bookId = BOOK_ID;
    public static final long DEFAULT_BOOK_ID = BOOK_ID;
}
