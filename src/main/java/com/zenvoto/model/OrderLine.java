package com.zenvoto.model;

/**
 * Plain holder that pairs an id with its description text.
 */
public class OrderLine {
	int id;
	String description;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
	
}
