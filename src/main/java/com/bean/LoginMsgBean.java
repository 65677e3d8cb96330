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
}
