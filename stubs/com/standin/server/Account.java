/* Part of the stand-in server (see StandInServer): one user account and its balances. */
package com.standin.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Account {
    public String account;
    public String phone = "";
    public String passwordHash = "";
    public String token = "";
    public String openId = "";
    public int openType;
    public String nickName = "";
    public String imgUrl = "";
    public int sex;
    public String birthday = "";
    public boolean authed;
    public long money;
    public long flowers;
    public long throughcard;
    public long income;
    public long works;
    public byte isauthor;
    public long setting;
    /** State that an area keeps per account (shelf, purchases, records...). */
    public final Map<String, Object> data = new ConcurrentHashMap<String, Object>();
}
