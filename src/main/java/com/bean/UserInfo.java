/*
 * Mutable holder for the current user, with public fields and matching getters and setters, so
 * code may use either. Strings start empty and numbers at zero. A fresh instance, as MyApplication
 * creates in clearUserData, therefore reads as blank.
 */
package com.bean;

/** The logged-in user, as the 8193 user-info reply fills it. */
public class UserInfo {
    /**
     * Filled from the reply. MyApplication.getAccount reads the preferences, not this field, so
     * the two can differ.
     */
    public String account = "";
    public String nickName = "";
    public String imgUrl = "";
    public boolean authed;
    public long money;
    public long flowers;
    public long throughcard;
    public long income;
    public long works;
    /**
     * Kept as a byte; its getter and setter use byte too.
     */
    public byte isauthor;
    public long setting;

    /**
     * The accessors read and write the public fields directly, with no checks or conversions.
     */
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public boolean isAuthed() { return authed; }
    public void setAuthed(boolean authed) { this.authed = authed; }
    public long getMoney() { return money; }
    public void setMoney(long money) { this.money = money; }
    public long getFlowers() { return flowers; }
    public void setFlowers(long flowers) { this.flowers = flowers; }
    public long getThroughcard() { return throughcard; }
    public void setThroughcard(long throughcard) { this.throughcard = throughcard; }
    public long getIncome() { return income; }
    public void setIncome(long income) { this.income = income; }
    public long getWorks() { return works; }
    public void setWorks(long works) { this.works = works; }
    public byte getIsauthor() { return isauthor; }
    public void setIsauthor(byte isauthor) { this.isauthor = isauthor; }
    public long getSetting() { return setting; }
    public void setSetting(long setting) { this.setting = setting; }
}
