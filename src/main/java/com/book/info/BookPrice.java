/*
 * Plain holder; isBuy and priceType are bytes, and the amounts are longs.
 */
package com.book.info;

/** A book's price as the server sends it in reply 8569. */
public class BookPrice {
	public long bookId;
	public long price;
	public long originalPrice;
	public byte isBuy;
	public byte priceType;
	public long priceId;
}
