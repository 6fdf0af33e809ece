/*
 * Maps a bank code string, such as the stored "bankName" setting, to an enum constant by exact,
 * case-sensitive comparison with each constant's code.
 */
package com.renmelio.util;

public enum BankName {
	UNKNOWN ("Unknown"),
	BASE ("Base"),
	RFI ("RFI"),
	RSB ("RSB"),
	RGSB ("RGSB"),
	BEST2PAY("Best2Pay"),
	BGPB("BGPB"),
	BOG ("BOG"),
	BPC ("BPC"),
	HAANBANK("HaanBank"),
	KCELL ("Kcell"),
	MTS ("mts"),
	PAYMOB ("Paymob"),
	SDM ("SDM"),
	SIMPLEPAY("SimplePay"),
	SKB ("SKB"),
	SNGB("SNGB"),
	TNP ("TNP"),
	CITY ("city");

	private String code;
 
	private BankName(String c) {
		code = c;
	}
 
	public String getCode() {
		return code;
	}
 
	public static BankName getByCode(String code) {
		if (code == null) return UNKNOWN;

		// A linear scan; a null or unmatched code gives UNKNOWN, never null.
		for(BankName ci : BankName.values()) {
			if(ci.getCode().equals(code)) return ci;
		}
		return UNKNOWN;
	}
}
