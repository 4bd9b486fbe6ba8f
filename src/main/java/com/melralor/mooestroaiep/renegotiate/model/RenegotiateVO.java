/*
 * Serializable holder for the two strings of one renegotiation. It is stored inside
 * RenegotiateModel entries and written to disk with them; both fields are null until set.
 */
package com.melralor.mooestroaiep.renegotiate.model;

import java.io.Serializable;

public class RenegotiateVO implements Serializable{
	
	private static final long serialVersionUID = -3237708960475945245L;
	
	private String stringObject;
	private String stringCuotasObject;
	
	public String getStringObject() {
		return stringObject;
	}
	public void setStringObject(String stringObject) {
		this.stringObject = stringObject;
	}
	public String getStringCuotasObject() {
		return stringCuotasObject;
	}
	public void setStringCuotasObject(String stringCuotasObject) {
		this.stringCuotasObject = stringCuotasObject;
	}
	
	
}
