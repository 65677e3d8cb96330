/*
 * Gson TypeToken subclass that captures the generic type List<Integer> for reading a JSON array of
 * integers. It only stores the activity reference.
 */
package com.activity.bookInfo;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class ChapterIdListTypeToken extends TypeToken<List<Integer>> {
    final PreReadStoryActivity activity;

    ChapterIdListTypeToken(PreReadStoryActivity preReadStoryActivity) {
        this.activity = preReadStoryActivity;
    }
}
