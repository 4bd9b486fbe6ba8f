/*
 * Serializable holder for one fee row: two display strings plus a type string.
 * SumaryCalculationFeeAdapter compares that type with "item" to choose the row shading, so
 * typeItem must be set before the row is shown.
 */
package com.melralor.mooestroaiep.autoenrollment.model;

import java.io.Serializable;

public  class FeeVO implements Serializable{

	private static final long serialVersionUID = 7403587861043653190L;

	private String fee;
	private String finalFee;
	private String typeItem;
	public String getFee() {
		return fee;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public String getFinalFee() {
		return finalFee;
	}
	public void setFinalFee(String finalFee) {
		this.finalFee = finalFee;
	}
	public String getTypeItem() {
		return typeItem;
	}
	public void setTypeItem(String typeItem) {
		this.typeItem = typeItem;
	}
	
}
