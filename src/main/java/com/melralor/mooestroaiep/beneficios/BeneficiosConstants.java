/*
 * Holds the two tab tags that BeneficiosActivity compares in onTabSelected, plus further fixed
 * string values.
 */
package com.melralor.mooestroaiep.beneficios;

public class BeneficiosConstants {

    /**
     * Only used as a tag; the visible tab titles come from string resources.
     */
    public static final String ANTECEDENTES_PERSONALES = "ANTECEDENTES PERSONALES";

    public static final String MIS_BENEFICIOS = "MIS BENEFICIOS";

    public static final String DAYS_GET_LIST_CLIENT = "financeGetYearClient";

    public static final String FINANCE_BENEFITS_CLIENT = "financeGetBenefitsListV3";

    public static final String FINANCE_BALANCE_REQUEST_CLIENT = "financeBalanceRequestClient";

    public static final String AIEP_FILE_UPLOAD = "https://uploads.example/prod/put-object";

}
