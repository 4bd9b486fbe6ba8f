/*
 * Serializable row data for one scholarship summary: name, message, amount and total amount as
 * strings, tagged with the cellId it belongs to. ScholarshipSummaryModel caches lists of these
 * objects and writes them to its file.
 */
package com.melralor.mooestroaiep.scholarship.model;

import java.io.Serializable;

public class ScholarshipSummaryVO implements Serializable {

  private static final long serialVersionUID = 1967008828427709376L;
  private String scholarshipName;
  private String message;
  private String totalAmmount;
  private String ammount;
  /**
   * Same key that ScholarshipSummaryModel uses to group the summaries.
   */
  private String cellId;

  public String getAmmount() {
    return ammount;
  }

  public void setAmmount(String ammount) {
    this.ammount = ammount;
  }

  public String getTotalAmmount() {
    return totalAmmount;
  }

  public void setTotalAmmount(String totalAmmount) {
    this.totalAmmount = totalAmmount;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getScholarshipName() {
    return scholarshipName;
  }

  public void setScholarshipName(String scholarshipName) {
    this.scholarshipName = scholarshipName;
  }

  public String getCellId() {
    return cellId;
  }

  public void setCellId(String cellId) {
    this.cellId = cellId;
  }

}
