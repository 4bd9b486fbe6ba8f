/*
 * Contract to run an Action against a named mashup with parameters.
 */
package com.melralor.mooestroaiep.utils;

import java.util.HashMap;

public interface IMelralorTask {

	 boolean executeTask(Action action, String nameMashup, HashMap<String, Object> parameters);
	
}
