/*
 * Carries one result code, fixed at construction and read through getCode.
 */
package com.bean;

/** EventBus message with the server-list result: 0 stored, -1 no list, -2 not reachable. */
public class SrvBean {
    private final int code;

    public SrvBean(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
