/*
 * Single-method callback. RechargeLoadMoreHandler implements it for the recharge list.
 */
package com.activity.shop;

/** Told when the list's footer asks for more items. */
public interface XListViewListener {
	void onLoadMore();
}
