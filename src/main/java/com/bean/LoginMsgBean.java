/*
 * Message whose type is fixed at construction. It can carry an optional payload from the
 * two-argument constructor and an int extra set afterwards.
 */
package com.bean;

/** EventBus message between screens: 1 logged in, 2 logged out, 1001 user info refreshed, and others. */
public class LoginMsgBean {
    private final int msgType;

    public LoginMsgBean(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgType() {
        return msgType;
    }

    /**
     * Stays null when the one-argument constructor is used.
     */
    private Object data;

    /** A message that carries a value, e.g. the Alipay result (10001). */
    public LoginMsgBean(int msgType, Object data) {
        this.msgType = msgType;
        this.data = data;
    }

    public Object getData() {
        return data;
    }
    /**
     * Zero unless setExtra is called; it is independent of data.
     */
    private int extra;
    public void setExtra(int extra) { this.extra = extra; }

    /** The value that goes with the message (18: the purchase the balance is refreshed for). */
    public int getExtra() {
        return extra;
    }
}
