/*
 * Serializable holder for one product line of an order: product identity and code, image URL,
 * price fields, stock and quantities. The setters store values as given, with no checks.
 */
package com.zenvoto.model;

import java.io.Serializable;

public class OrderRecord implements Serializable {
	/**
	 * Held as an int, while quantity is a double and may be fractional.
	 */
	private int bundleQuantity;
	private double quantity;
	private double offerDiscount;
	private double stock;
	/**
	 * Kept as a primitive, so getRate boxes it, never returns null and reads 0.0 until set.
	 */
	private double rate;
	/**
	 * Primitive like rate, so getDiscount never returns null and gives 0.0 until set.
	 */
	private double discount;
	private String description;
	/**
	 * Stored as a plain int flag, and getIsNew returns it unchanged.
	 */
	private int isNew;
	private int productId;
	private String imageUrl;
	private String productName;
	private String productCode;
	
	public int getProductId() {
		return productId;
	}
	public void setQuantity(double qty){
		quantity = qty;
	}
	public void setProductId(int id) {
		productId = id;
	}
	public void setRate(Double r){
		rate = r;
	}
	public void setImageUrl(String url){
		imageUrl = url;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setStock(double stock) {
		this.stock = stock;
	}
	public void setBundleQuantity(int qty){
		bundleQuantity = qty;
	}
	/**
	 * Unboxed like setRate, so a null argument throws NullPointerException.
	 */
	public void setDiscount(Double d){
		discount = d;
	}
	public void setProductName(String name){
		productName = name;
	}
	public String getProductName() {
		return productName;
	}
	public void setOfferDiscount(double d){
		offerDiscount = d;
	}
	public void setIsNew(int flag) {
		isNew = flag;
	}
	public void setProductCode(String code){
		productCode = code;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setDescription(String text){
		description = text;
	}
	
	public double getQuantity() {
		return quantity;
	}
	
	public Double getRate() {
		return rate;
	}
	
	public Double getDiscount() {
		return discount;
	}
	
	public String getDescription() {
		return description;
	}
	
	public double getStock() {
		return stock;
	}
	
	public double getOfferDiscount() {
		return offerDiscount;
	}
	
	public int getBundleQuantity() {
		return bundleQuantity;
	}
	
	public int getIsNew() {
		return isNew;
	}
}
