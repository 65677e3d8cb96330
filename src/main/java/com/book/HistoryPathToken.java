/*
 * Gson type token describing ArrayList<Integer>; it keeps a reference to its BookManager as well.
 */
package com.book;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class HistoryPathToken extends TypeToken<ArrayList<Integer>> {
    final BookManager manager;

    HistoryPathToken(BookManager bookManager) {
        this.manager = bookManager;
    }
}
