package com.zenvoto.model;

/**
 * Plain holder that pairs a quantity with its description text.
 */
public class OrderLine {
	int quantity;
	String description;
	
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
	
}
