package com.bean;

/**
 * A book of the ranking lists.
 */
public class Book {
}
