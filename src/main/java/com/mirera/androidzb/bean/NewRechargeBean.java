/*
 * Wraps the recharge products, set once at construction and kept as given, so the products stay in
 * the order they were supplied.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;
import java.util.List;

/** The recharge products on offer. */
public class NewRechargeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<NewProductBean> productBeans;

	public NewRechargeBean(List<NewProductBean> productBeans) {
		this.productBeans = productBeans;
	}

	public List<NewProductBean> getProductBeans() {
		return productBeans;
	}
}
