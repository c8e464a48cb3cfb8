/*
 * Holds the free-text values of an account for reading through FreeTextEntity: getters only, with
 * no constructor or setters. A field that is never set reads as 0, 0.0 or null.
 */
package com.evvemex.sdk.model;

import com.evvemex.sdk.entity.FreeTextEntity;

public class FreeModel implements FreeTextEntity {
	/**
	 * A number that is never set reads as 0.0 or 0, so a caller cannot tell a zero from an absent
	 * value.
	 */
	private double dec1;
	private int int1;
	private String text1;
	private String text2;
	private String text3;
	private String text4;
	private String text5;
	private String text6;
	private String text7;
	private String text8;
	private double dec2;
	private int int2;

	@Override
	public double getDec1() {
		return dec1;
	}

	@Override
	public int getInt1() {
		return int1;
	}

	@Override
	public String getText1() {
		return text1;
	}

	@Override
	public String getText2() {
		return text2;
	}

	@Override
	public String getText3() {
		return text3;
	}

	@Override
	public String getText4() {
		return text4;
	}

	@Override
	public String getText5() {
		return text5;
	}

	@Override
	public String getText6() {
		return text6;
	}

	@Override
	public String getText7() {
		return text7;
	}

	@Override
	public String getText8() {
		return text8;
	}

	@Override
	public double getDec2() {
		return dec2;
	}

	@Override
	public int getInt2() {
		return int2;
	}
}
