/*
 * Plain data holder for one message: its text, a date string, a message id, a server id and two
 * int ids for the sending side. It has no logic beyond getters and setters.
 */
package com.zenvoto.model;

/**
 * Holds one message row.
 */
public class ProductRecord {
	private String text;
	private int serverId;
	/**
	 * setSender takes a parameter named accountId and setSendBy one named staffId; the two fields
	 * are set independently.
	 */
	private int sender;
	private int sendBy;
	private int messageId;
	private String date;
	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	public void setText(String text){
		this.text = text;
	}
	public int getServerId() {
		return serverId;
	}
	public void setServerId(int serverId) {
		this.serverId = serverId;
	}
	public void setDate(String date){
		this.date = date;
	}
	public String getText() {
		return text;
	}
	public void setSendBy(int staffId){
		sendBy = staffId;
	}
	public String getDate() {
		return date;
	}
	public void setSender(int accountId){
		sender = accountId;
	}
	public int getSendBy(){
		return sendBy;
	}
	public int getSender(){
		return sender;
	}
}
