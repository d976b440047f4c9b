package com.zenvoto.model;

/**
 * Holds one product row. Price, discount and stock are whole numbers, and customerCode is stored
 * as an int.
 */
public class ProductRecord {
	private String productName;
	private int stock;
	private int discount;
	private int price;
	private int customerCode;
	private String unitLabel;
	public int getCustomerCode() {
		return customerCode;
	}
	public void setCustomerCode(int customerCode) {
		this.customerCode = customerCode;
	}
	public void setProductName(String pn){
		productName = pn;
	}
	public int getStock() {
		return stock;
	}
	public void setStock(int stock) {
		this.stock = stock;
	}
	public void setUnitLabel(String u){
		unitLabel = u;
	}
	public String getProductName() {
		return productName;
	}
	public void setPrice(int p){
		price = p;
	}
	public String getUnitLabel() {
		return unitLabel;
	}
	public void setDiscount(int d){
		discount = d;
	}
	public int getPrice(){
		return price;
	}
	public int getDiscount(){
		return discount;
	}
}
