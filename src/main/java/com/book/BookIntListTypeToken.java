package com.book;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class BookIntListTypeToken extends TypeToken<ArrayList<Integer>> {
    final BookManager manager;

    BookIntListTypeToken(BookManager bookManager) {
        this.manager = bookManager;
    }
}
