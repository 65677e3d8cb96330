/*
 * Gson type token for ArrayList<Integer>; it also holds the BookManager that created it.
 */
package com.book;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class ErrorPathToken extends TypeToken<ArrayList<Integer>> {
    final BookManager manager;

    ErrorPathToken(BookManager bookManager) {
        this.manager = bookManager;
    }
}
