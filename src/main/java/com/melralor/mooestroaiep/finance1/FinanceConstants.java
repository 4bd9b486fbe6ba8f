/*
 * Service name that both finance requests pass to the task.
 */
package com.melralor.mooestroaiep.finance1;

public class FinanceConstants {
	public static final String GET_FINANCE_LIST_CLIENT = "financesGetListStudentClientV4";
}
