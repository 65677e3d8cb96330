/*
 * Gson type token for ArrayList<Integer>; it stores the BookManager passed in as well.
 */
package com.book;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class SelectPathToken extends TypeToken<ArrayList<Integer>> {
    final BookManager manager;

    SelectPathToken(BookManager bookManager) {
        this.manager = bookManager;
    }
}
