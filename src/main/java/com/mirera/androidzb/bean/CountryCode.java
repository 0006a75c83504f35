/*
 * Holds one country entry for a country-code list: its display name, its dialing code, the sort
 * letter and the full spelling. All values are strings stored and returned as given, with no
 * validation.
 */
package com.mirera.androidzb.bean;

/**
 * 国家码
 */
public class CountryCode {

	/**
	 * 国家名
	 */
	private String countryName;
	/**
	 * 国家区号
	 */
	private String countryCode;
	/**
	 * 显示数据拼音的首字母
	 */
	private String sortLetters;
	/**
	 * 国家名全拼
	 */
	private String fullSpell;

	public void setCountryName(String name) {
		this.countryName = name;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryCode(String code) {
		this.countryCode = code;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String letters) {
		this.sortLetters = letters;
	}

	public String getFullSpell() {
		return fullSpell;
	}

	public void setFullSpell(String fullSpell) {
		this.fullSpell = fullSpell;
	}

	@Override
	public String toString() {
		// Field names are shortened in the output: n is countryName, c is countryCode, s is
		// sortLetters and f is fullSpell.
		return "CountryCode [n=" + countryName + ", c=" + countryCode + ", s=" + sortLetters + ", f=" + fullSpell
				+ "]";
	}

}
