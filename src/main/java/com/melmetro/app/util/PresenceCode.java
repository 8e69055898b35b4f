/*
 * Parses a dash-separated string into a store code and a department code, both read as
 * hexadecimal, and keeps the raw string. For example, "2a3de-2" gives store 173022 and department
 * 2.
 */
package com.melmetro.app.util;

import android.util.Log;

public class PresenceCode {

	private String presenceCode;
	private int storeCode;
	private int departmentCode;
	
	public PresenceCode(String presenceString) {
		
		this.presenceCode = presenceString;
		
		String [] presenceComponents = presenceString.split ("-");
		// A part with no dash or with non-hex text is only logged. Any code not parsed stays 0.
		// Parts after the second, as in "1-2-3", are ignored.
		try {
			this.storeCode = Integer.parseInt(presenceComponents[0], 16);
			this.departmentCode = Integer.parseInt(presenceComponents[1], 16);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Could not parse presence code " + presenceString);
		}
	}
	
	public int getStoreCode() {
		return storeCode;
	}

	public int getDepartmentCode() {
		return departmentCode;
	}

	public String getPresenceCode() {
		return presenceCode;
	}

	@Override
	public String toString() {
		return "PresenceCode [presenceCode=" + presenceCode + ", storeCode=" + storeCode + ", departmentCode="
				+ departmentCode + "]";
	}

	public static void main(String[] args) {
		PresenceCode code = new PresenceCode ("2a3de-2");
		System.out.println ("The presence store code is " + code.getStoreCode() + " and the department code is " + code.getDepartmentCode());
	}
	
}
