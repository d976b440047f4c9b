package com.zenvoto.model;

/**
 * Summary row for one item. amount is a boxed Double and stays null until setAmount is called,
 * while total and count default to 0.
 */
public class ItemSummary {
	String code;
	String name;
	Double amount;
	int total;
	int count;
	
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public void setAmount(Double amount) {
		this.amount = amount;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public String getCode() {
		return code;
	}
	public Double getAmount() {
		return amount;
	}
}
