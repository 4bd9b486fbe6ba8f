package com.melralor.mooestroaiep.teachersnotice;

public class TeachersNoticeConstants {

	//parametros del request de tablones:
	public static final String SEDE = "sede";
	public static final String CRYPTED_SECTION_ID = "cryptedSectionId";
	public static final String CRYPTED_COURSE_ID = "cryptedCourseId";
	public static final String SEDE_ID = "sedeId";
	public static final String COURSE_TYPE = "courseType";
	public static final String PROFESSOR_ID="profId";
	
	public enum TYPE {PROFESSOR_COURSE, PROFESSOR_DASH}; //el tipo de listado de datos que se necesita consultar
	
	
	public static final String TEACHERS_NOTICE_RESPONSE = "advertisement"; 

	//clave de los datos del tablon en el contenido del detalle
	public static final String KEY_TEACHERS_DATA = "com.melralor.mooestroaiep.teachersnotice.key";

	public static final String ADVERTISEMENT_PROFESSOR_CLIENT   = "advertisementProfessorClientV4";

}
