package com.mirera.androidzb.bean;

/**
 * All fields are static, so the whole process shares one copy, and each new response overwrites
 * the last. retVal stays -1 until a value is stored.
 */
public class AccountInfoData {
	/**
	 * 返回值
	 */
	public static int retVal = -1;
	
	/**
	 * 返回说明
	 */
	public static String return_msg;
	
	/**
	 * 服务器时间
	 */
	public static String serverTime;
	
	/**
	 * 可用总阿里币
	 */
	public static String amount;
	
	/**
	 * 实名认证
	 */
	public static int isAuth;
	
	/**
	 * 实名认证时的手机	
	 */
	public static String authMobile;
	
	/**
	 * 阿里币过期时间点-Y-m-d
	 */
	public static String expire;
	
	
	/**
	 * 待分配阿里币金额
	 */
	public static String wAmount;
	
	/**
	 * 是否允许充值
	 */
	public static String AllowRecharge;
	
	
	/**
	 * 显号状态 是：已开通，否：未开通
	 */
	public static String displayNumbe_status;
	
	/**
	 * 显号是否有效: 0：否；1：是；
	 */
	public static String displayNumbe_isDisplay;
	
	/**
	 * 显号到期时间
	 */
	public static String displayNumber_expire;
	
	/**
	 * 显号是否到期:1;已到期 ;0:未到期 
	 */
	public static String displayNumber_isExpire;
	
	/**
	 * 是否启用实名认证，如是，设置显号时是否要先进行实名认证，如否，则直接可设置显号
	 */
	public static int displayNumber_isAuth;

	/** 主账户余额 */
	public static String mainAmount;

	/** 主账户到期日 Y-m-d，空为不限期 */
	public static String mainExpire;

	/** 主账户离到期的天数，9999 为不限期 */
	public static int expire_days;

	/** 赠送账户余额 */
	public static String secondAmount;

	/** 赠送账户到期日 Y-m-d */
	public static String secondExpire;
}
