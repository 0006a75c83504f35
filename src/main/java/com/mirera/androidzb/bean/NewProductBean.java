/*
 * Describes one product in the recharge list. Everything except the choose flag is fixed by the
 * constructor, and choose marks the product the user has picked.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;
import java.util.List;

/** One recharge product: its price, what it gives, and how it can be paid. */
public class NewProductBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int prodId;
	private String name;
	private String price;
	private String text;
	/**
	 * The constructor stores this list reference as passed without copying it, so later changes
	 * made by the caller show through here.
	 */
	private List<String> paymethods;
	/**
	 * Starts false for every new product and changes only through setChoose.
	 */
	private boolean choose;

	public NewProductBean(int prodId, String name, String price, String text, List<String> paymethods) {
		this.prodId = prodId;
		this.name = name;
		this.price = price;
		this.text = text;
		this.paymethods = paymethods;
	}

	public int getProdId() {
		return prodId;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	/** what the product gives besides its price */
	public String getText() {
		return text;
	}

	/** any of ALIPAY, WXPAY, UNIONPAY, SZX, UNICOM */
	public List<String> getPaymethods() {
		return paymethods;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
