/*
 * Serializable container for one recharge screen's data: three ProductBean lists (normal,
 * number-limited and special recharge products), a global notice, a bottom tips block, and the raw
 * order URLs for Alipay and UnionPay payment. The class only stores and returns these values.
 * Getters return the stored lists themselves, so a caller that changes a returned list also
 * changes this bean. The two URL fields are public as well as having accessors, so code can write
 * them directly.
 */
package com.mirera.androidzb.bean;

import java.io.Serializable;
import java.util.List;

import unnamed.TipsBean;

public class RechargeBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * 普通充值产品
	 */
	private List<ProductBean> recommendProductBeans;
	
	/**
	 * 限号
	 */
	private List<ProductBean> xianhaoBeans;
	
	/**
	 * 特充
	 */
	private List<ProductBean> commonProductBeans;
	
	/**
	 * 全局文案提示
	 */
	private NoticeBean noticeBean;
	
	/**
	 * 底部说明
	 */
	private TipsBean tipsBean;
	
	/**
	 * 支付宝支付订单原始URL
	 */
	public String alipayOrderUrl;
	
	/**
	 * 银联支付订单原始URL
	 */
	public String unionPayOrderUrl;

	public List<ProductBean> getRecommendProductBeans() {
		return recommendProductBeans;
	}

	public void setRecommendProductBeans(List<ProductBean> recommendProductBeans) {
		this.recommendProductBeans = recommendProductBeans;
	}

	public List<ProductBean> getXianhaoBeans() {
		return xianhaoBeans;
	}

	public void setXianhaoBeans(List<ProductBean> xianhaoBeans) {
		this.xianhaoBeans = xianhaoBeans;
	}

	public List<ProductBean> getCommonProductBeans() {
		return commonProductBeans;
	}

	public void setCommonProductBeans(List<ProductBean> commonProductBeans) {
		this.commonProductBeans = commonProductBeans;
	}

	public NoticeBean getNoticeBean() {
		return noticeBean;
	}

	public void setNoticeBean(NoticeBean noticeBean) {
		this.noticeBean = noticeBean;
	}

	public TipsBean getTipsBean() {
		return tipsBean;
	}

	public void setTipsBean(TipsBean tipsBean) {
		this.tipsBean = tipsBean;
	}

	public String getAlipayOrderUrl() {
		return alipayOrderUrl;
	}

	public void setAlipayOrderUrl(String alipayOrderUrl) {
		this.alipayOrderUrl = alipayOrderUrl;
	}

	public String getUnionPayOrderUrl() {
		return unionPayOrderUrl;
	}

	public void setUnionPayOrderUrl(String unionPayOrderUrl) {
		this.unionPayOrderUrl = unionPayOrderUrl;
	}

	@Override
	public String toString() {
		// Builds the text from each list's and nested bean's own toString, so the output grows
		// with the number of products held.
		return "RechargeBean [recommendProductBeans=" + recommendProductBeans + ", xianhaoBeans=" + xianhaoBeans
				+ ", commonProductBeans=" + commonProductBeans + ", noticeBean=" + noticeBean + ", tipsBean=" + tipsBean
				+ ", alipayOrderUrl=" + alipayOrderUrl + ", unionPayOrderUrl=" + unionPayOrderUrl + "]";
	}

}
