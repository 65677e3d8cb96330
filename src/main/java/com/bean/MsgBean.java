/*
 * Event message carrying an action string and a map of named values filled by chained put calls.
 * The typed getters convert the values when they are read.
 */
package com.bean;

import java.util.HashMap;
import java.util.Map;

/** EventBus message with an action name and named values. */
public class MsgBean {
    private final String action;
    private final Map<String, Object> values = new HashMap<String, Object>();

    public MsgBean(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * Returns this so puts can be chained; a repeated key replaces the earlier value.
     */
    public MsgBean put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Object getObject(String key) {
        return values.get(key);
    }

    public String getString(String key) {
        Object value = values.get(key);
        // Any non-null value becomes text through toString; a missing key gives null.
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        Object value = values.get(key);
        // Only Number values convert, a Long by narrowing to int; a missing key, or a String such
        // as "5", gives 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
