/*
 * Serializable holder for one agenda appointment between a student and a professional. It holds
 * dates, time, reason, contact data, status, seat and identifiers, all as strings with no parsing
 * or validation.
 */
package com.melralor.mooestroaiep.schedulewithprofessor.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class's structure; changing its
 * members makes earlier serialized instances unreadable.
 */
public class ScheduleMiAgendaVO implements Serializable {

    /**
     * dateInitial and date are separate strings, each kept exactly as given; nothing here relates
     * or formats them.
     */
    private String dateInitial;
    private String professorName;
    private String reasonDesc;
    private String rutProfessor;
    private String mail;
    private String phone;
    /**
     * A plain string; no time format is enforced.
     */
    private String time;
    private String observation;
    /**
     * reasonId and reasonDesc are set separately, so nothing keeps them consistent.
     */
    private String reasonId;
    private String status;
    private String seat;
    private String studentName;
    private String date;
    private String agendaId;
    /**
     * rutStudent and rutProfessor are stored as given, with no format check.
     */
    private String rutStudent;
    private String professionalType;

    public String getDateInitial() {
        return dateInitial;
    }

    public void setDateInitial(String dateInitial) {
        this.dateInitial = dateInitial;
    }

    public String getProfessorName() {
        return professorName;
    }

    public void setProfessorName(String professorName) {
        this.professorName = professorName;
    }

    public String getReasonDesc() {
        return reasonDesc;
    }

    public void setReasonDesc(String reasonDesc) {
        this.reasonDesc = reasonDesc;
    }

    public void setRutProfessor(String rutProfessor) {
        this.rutProfessor = rutProfessor;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public void setReasonId(String reasonId) {
        this.reasonId = reasonId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAgendaId() {
        return agendaId;
    }

    public void setAgendaId(String agendaId) {
        this.agendaId = agendaId;
    }

    public void setRutStudent(String rutStudent) {
        this.rutStudent = rutStudent;
    }

    public String getProfessionalType() {
        return professionalType;
    }

    public void setProfessionalType(String professionalType) {
        this.professionalType = professionalType;
    }
}
