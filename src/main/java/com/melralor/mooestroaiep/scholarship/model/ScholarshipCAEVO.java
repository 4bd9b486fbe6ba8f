/*
 * Serializable value object that carries the descriptive fields of one scholarship record
 * (student, campus, career, working day and reference amounts) as plain strings, with a getter and
 * setter for each and no validation or parsing.
 */
package com.melralor.mooestroaiep.scholarship.model;

import java.io.Serializable;

public class ScholarshipCAEVO implements Serializable {

  /**
   * Fixed so that serialized instances stay readable while the class's fields stay compatible;
   * changing it makes Java serialization reject data written with the old value.
   */
  private static final long serialVersionUID = -3899761382103589745L;
  private String description;
  /**
   * Amounts are kept as text exactly as set, so any numeric comparison with
   * referentialAmmountToCompare must parse them first.
   */
  private String referentialAmmount;
  private String headquarterId;
  private String studentName;
  private String workingDay;
  private String headquarterWorkingDay;
  /**
   * Paired with referentialAmmount; nothing in this class links or compares the two values.
   */
  private String referentialAmmountToCompare;
  private String headquarterName;
  private String careerName;

  public String getHeadquarterName() {
    return headquarterName;
  }

  public void setHeadquarterName(String headquarterName) {
    this.headquarterName = headquarterName;
  }

  public String getReferentialAmmountToCompare() {
    return referentialAmmountToCompare;
  }

  public void setReferentialAmmountToCompare(String referentialAmmountToCompare) {
    this.referentialAmmountToCompare = referentialAmmountToCompare;
  }

  public String getCareerName() {
    return careerName;
  }

  public void setCareerName(String careerName) {
    this.careerName = careerName;
  }

  public String getHeadquarterId() {
    return headquarterId;
  }

  public void setHeadquarterId(String headquarterId) {
    this.headquarterId = headquarterId;
  }

  public String getStudentName() {
    return studentName;
  }

  public void setStudentName(String studentName) {
    this.studentName = studentName;
  }

  public String getHeadquarterWorkingDay() {
    return headquarterWorkingDay;
  }

  public void setHeadquarterWorkingDay(String headquarterWorkingDay) {
    this.headquarterWorkingDay = headquarterWorkingDay;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getReferentialAmmount() {
    return referentialAmmount;
  }

  public void setReferentialAmmount(String referentialAmmount) {
    this.referentialAmmount = referentialAmmount;
  }

  public String getWorkingDay() {
    return workingDay;
  }

  public void setWorkingDay(String workingDay) {
    this.workingDay = workingDay;
  }


}
