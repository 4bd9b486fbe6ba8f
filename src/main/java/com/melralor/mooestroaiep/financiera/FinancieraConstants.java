/*
 * Holds the tab tag strings and a set of client name strings for the financial module.
 */
package com.melralor.mooestroaiep.financiera;

//Clase FinancieraConstants contiene las constantes del módulo financiera
public class FinancieraConstants {

    /**
     * The tag values contain a line break; onTabSelected compares tags to them with equals.
     */
    public static final String ANTECEDENTES_PERSONALES = "ANTECEDENTES \nPERSONALES";
    public static final String MI_CUENTA_FINANCIERA = "MI CUENTA \nFINANCIERA";
    public static final String DAYS_GET_LIST_CLIENT = "financeGetYearClient";
    public static final String FINANCE_ACCOUNT_DETAIL_CLIENT = "financeAccountDetailClient";
    public static final String FINANCE_PAYMENT_FEE_DETAIL_CLIENT = "financePaymentFeeDetailClient";
}
