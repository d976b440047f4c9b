package com.zenvoto.model;

/**
 * Summary row for one order. amount is a boxed Double and stays null until setAmount is called,
 * while orderId and mobileOrderId default to 0.
 */
public class ItemSummary {
	String status;
	String date;
	Double amount;
	int orderId;
	int mobileOrderId;
	
	public int getOrderId() {
		return orderId;
	}
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getMobileOrderId() {
		return mobileOrderId;
	}
	public void setMobileOrderId(int mobileOrderId) {
		this.mobileOrderId = mobileOrderId;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDate() {
		return date;
	}
	public String getStatus() {
		return status;
	}
	public Double getAmount() {
		return amount;
	}
}
