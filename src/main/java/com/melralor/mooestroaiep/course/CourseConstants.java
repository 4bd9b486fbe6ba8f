package com.melralor.mooestroaiep.course;

public class CourseConstants {

	/**
	 * DASH opens the course hub on a tap; NO_DASH hands the picked course to another module.
	 */
	public enum TYPE {
		DASH, NO_DASH
	}

    /**
     * Cursos agrupados-> Para agrupar se utiliza estas 2 variables
     */
	public static int TOTAL_GROUPED = 2;
	public static String[] METHOD_TO_GROUP = { "getActivePeriodId" };

}
