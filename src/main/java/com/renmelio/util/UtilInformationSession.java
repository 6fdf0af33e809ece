/*
 * Wraps a session tag and a result code and answers simple checks on them. editResultCode replaces
 * any code containing "i" with "00" and keeps that change, so the getContain checks answer
 * differently afterwards.
 */
package com.renmelio.util;

public class UtilInformationSession {
	private String login = "";
	private String sessionTag = "";
	private String resultCode = "";
	
	public UtilInformationSession(String sessionTag, String resultCode) {
		this.sessionTag = sessionTag;
		this.resultCode = resultCode;
	}
	
	/**
	 * True whenever sessionTag is not exactly empty, including when it is null.
	 */
	public boolean informationResultCode() {
		if("".equals(this.sessionTag)) {
			return false;
		} else {
			return true;
		}
	}
	
	public boolean getContainI0() {
		if(resultCode.contains("i0")) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean getContainI1() {
		if(resultCode.contains("i1")) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean getContainI2() {
		if(resultCode.contains("i2")) {
			return true;
		} else {
			return false;
		}
	}
	
	public String editResultCode() {
		if(resultCode.contains("i")) {
			resultCode = "00";
		}
		
		return resultCode;
	}
}
