/*
 * Gson type token for ArrayList<Integer>, also holding the BookManager it belongs to.
 */
package com.book;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class RecordPathToken extends TypeToken<ArrayList<Integer>> {
    final BookManager manager;

    RecordPathToken(BookManager bookManager) {
        this.manager = bookManager;
    }
}
