package com.zenvoto.model;

import java.io.Serializable;

/**
 * Serializable, so a record can travel whole in an Intent extra or a Bundle.
 */
public class OrderRecord implements Serializable {
	private int quantityOrdered;
	private double unitPrice;
	private double grandTotal;
	private double taxRate;
	private double costPrice;
	private double salePrice;
	private String remarks;
	private int status;
	private int orderNumber;
	private String customerName;
	private String address;
	private String phone;
	
	public int getOrderNumber() {
		return orderNumber;
	}
	public void setUnitPrice(double u){
		unitPrice = u;
	}
	public void setOrderNumber(int onum) {
		orderNumber = onum;
	}
	/**
	 * The boxed argument is unboxed into a double field, so passing null throws
	 * NullPointerException.
	 */
	public void setCostPrice(Double cost){
		costPrice = cost;
	}
	public void setCustomerName(String name){
		customerName = name;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setTaxRate(double taxRate) {
		this.taxRate = taxRate;
	}
	public void setQuantityOrdered(int qty){
		quantityOrdered = qty;
	}
	/**
	 * Unboxed like setCostPrice, so a null argument throws NullPointerException.
	 */
	public void setSalePrice(Double s){
		salePrice = s;
	}
	public void setAddress(String a){
		address = a;
	}
	public String getAddress() {
		return address;
	}
	public void setGrandTotal(double t){
		grandTotal = t;
	}
	public void setStatus(int s) {
		status = s;
	}
	public void setPhone(String p){
		phone = p;
	}
	public String getPhone() {
		return phone;
	}
	public void setRemarks(String r){
		remarks = r;
	}
	
	public double getUnitPrice() {
		return unitPrice;
	}
	
	/**
	 * Boxes the primitive field, so this never returns null even though the type allows it.
	 */
	public Double getCostPrice() {
		return costPrice;
	}
	
	public Double getSalePrice() {
		return salePrice;
	}
	
	public String getRemarks() {
		return remarks;
	}
	
	public double getTaxRate() {
		return taxRate;
	}
	
	public double getGrandTotal() {
		return grandTotal;
	}
	
	public int getQuantityOrdered() {
		return quantityOrdered;
	}
	
	public int getStatus() {
		return status;
	}
}
