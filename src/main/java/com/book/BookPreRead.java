/*
 * Keeps one lazily created shared holder for a book's detail, price, cloud configs and activity
 * info, each created empty so callers can read it before it is filled.
 */
package com.book;

import com.bean.CloudConfig;
import com.book.info.BookDetail;
import com.book.info.BookPrice;

import java.util.ArrayList;

public class BookPreRead {
	public BookDetail bookDetail = new BookDetail();
	public BookPrice bookPrice = new BookPrice();
	public ArrayList<CloudConfig> cloudConfigs = new ArrayList<CloudConfig>();
	public CloudConfig activityInfo = new CloudConfig();

	private static BookPreRead instance = null;

	public static BookPreRead getInstance() {
		if (instance == null)
			instance = new BookPreRead();
		return instance;
	}
}
