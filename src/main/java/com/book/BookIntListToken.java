/*
 * Gson type token describing ArrayList<Integer>, for deserialising integer lists; it also keeps
 * the BookManager it was made for.
 */
package com.book;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class BookIntListToken extends TypeToken<ArrayList<Integer>> {
    final BookManager manager;

    BookIntListToken(BookManager bookManager) {
        this.manager = bookManager;
    }
}
