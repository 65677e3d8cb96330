/*
 * Holds one stored push message as plain fields with getters and setters, matching the columns of
 * MessageSaveManager's message table one to one. Strings start as "" and numbers as 0, so an
 * unfilled message is saved with empty text and zero flags instead of nulls. save() hands the
 * whole object to the manager's insert.
 */
package com.db;

/**
 * A push message of an account, as stored on the device (MessageSaveManager).
 */
public class MessageSave {
	/**
	 * Every MessageSaveManager query selects rows by this value, so it must match the account
	 * string used when reading.
	 */
	private String account = "";
	/**
	 * Together with the account, this is what MessageSaveManager.contains looks up.
	 */
	private long msgId;
	private int pushType;
	private long sendTime;
	private String contextInfo = "";
	private int action;
	private int isDelete;
	private String content = "";
	private String title = "";
	private String cover = "";
	private long bookID;
	private String name = "";
	/**
	 * Stays 0 until MessageSaveManager.markMyBtnClicked sets every row of the account to 1;
	 * hasUnclickedMessages looks for rows still at 0.
	 */
	private int isClickMyBtn;
	/**
	 * Follows the same 0/1 scheme, used by markRead and hasUnreadMessages.
	 */
	private int isRead;
	private String chapterlist = "";
	private long advertisementid;
	private String url = "";
	private int type;

	public String getAccount() { return account; }
	public void setAccount(String account) { this.account = account; }
	public long getMsgId() { return msgId; }
	public void setMsgId(long msgId) { this.msgId = msgId; }
	public int getPushType() { return pushType; }
	public void setPushType(int pushType) { this.pushType = pushType; }
	public long getSendTime() { return sendTime; }
	public void setSendTime(long sendTime) { this.sendTime = sendTime; }
	public String getContextInfo() { return contextInfo; }
	public void setContextInfo(String contextInfo) { this.contextInfo = contextInfo; }
	public int getAction() { return action; }
	public void setAction(int action) { this.action = action; }
	public int getIsDelete() { return isDelete; }
	public void setIsDelete(int isDelete) { this.isDelete = isDelete; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getCover() { return cover; }
	public void setCover(String cover) { this.cover = cover; }
	public long getBookID() { return bookID; }
	public void setBookID(long bookID) { this.bookID = bookID; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getIsClickMyBtn() { return isClickMyBtn; }
	public void setIsClickMyBtn(int isClickMyBtn) { this.isClickMyBtn = isClickMyBtn; }
	public int getIsRead() { return isRead; }
	public void setIsRead(int isRead) { this.isRead = isRead; }
	public String getChapterlist() { return chapterlist; }
	public void setChapterlist(String chapterlist) { this.chapterlist = chapterlist; }
	public long getAdvertisementid() { return advertisementid; }
	public void setAdvertisementid(long advertisementid) { this.advertisementid = advertisementid; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }

	/** Stores this message for its account. */
	public void save() {
		// Each call inserts a new row, even when the same account and msgId are already stored.
		MessageSaveManager.getInstance().save(this);
	}
}
