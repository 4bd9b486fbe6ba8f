/*
 * Turns timestamps into display text: getTimeAgo builds a relative phrase from epoch milliseconds,
 * and the other methods parse UTC strings through getDateFormatted and reformat them with the
 * device's date or time format or a caller pattern. The phrase pieces are read from string
 * resources once, at class initialization, through MelralorApp's context, so that context must
 * exist before first use. Parse failures are logged and the input string is returned unchanged.
 */
package com.melralor.mooestroaiep.utils;

import android.content.Context;
import android.util.Log;

import com.melralor.mooestroaiep.R;
import com.melralor.mooestroaiep.app.MelralorApp;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MelralorDate {

	private static final String TAG = MelralorDate.class.getSimpleName();
	private static final Context context = MelralorApp.getAppContext();

	private static final String NOW = context.getString(R.string.date_now);
	private static final String AGO = context.getString(R.string.date_ago);
	private static final String MONTH = context.getString(R.string.date_month);
	private static final String IS = context.getString(R.string.date_is);
	private static final String WEEK = context.getString(R.string.date_week);
	private static final String DAY = context.getString(R.string.date_day);
	private static final String HOUR = context.getString(R.string.date_hour);
	private static final String MINUTE = context.getString(R.string.date_minute);
	private static final String SECOND = context.getString(R.string.date_second);

	/**
	 * Durations in milliseconds; ONE_MONTH is a fixed four weeks (2,419,200,000 ms), not a
	 * calendar month.
	 */
	public static final long ONE_SECOND = 1000;
	public static final long ONE_MINUTE = ONE_SECOND * 60;
	public static final long ONE_HOUR = ONE_MINUTE * 60;
	public static final long ONE_DAY = ONE_HOUR * 24;
	public static final long ONE_WEEK = ONE_DAY * 7;
	public static final long ONE_MONTH = ONE_WEEK * 4;

	
	public static String getActualDate(Date date){

		return DateFormat.getDateTimeInstance().format(date);
	}
	
	public static String getTimeAgo(long date){

		StringBuffer text = new StringBuffer("");
		long now = System.currentTimeMillis();
		// Future timestamps and values of zero or less yield the NOW text, as does any gap under
		// one second below.
		if (date > now || date <= 0) {
			return NOW;
		}

		long diff = now - date;
		long flag = 0;

		if (diff >= ONE_SECOND) {

			// Only the largest non-zero unit is written
			if (diff / ONE_MONTH > 0) {
				// flag is set only inside the one branch that runs, so in every later condition it
				// is still 0 and diff is reassigned its own full value.
				flag = 1;
				text.append(AGO).append(diff / ONE_MONTH);
				// Month plurals append the IS resource rather than "s", and a space follows when
				// at least a minute remains beyond the whole months.
				text.append(MONTH).append(diff / ONE_MONTH > 1L ? IS : "").append(diff % ONE_MONTH >= ONE_MINUTE ? " " : "");
			}
			else if (( diff = (flag == 1 ? diff% ONE_MONTH : diff) ) / ONE_WEEK > 0) {
				flag = 1;
				text.append(AGO).append(diff / ONE_WEEK);
				text.append(WEEK).append(diff / ONE_WEEK > 1L ? "s" : "").append(diff % ONE_WEEK >= ONE_MINUTE ? " " : "");
			}
			else if (( diff = (flag == 1 ? diff% ONE_WEEK : diff) ) / ONE_DAY > 0) {
				flag = 1;
				text.append(AGO).append(diff / ONE_DAY);
				text.append(DAY).append(diff / ONE_DAY > 1L ? "s" : "").append(diff % ONE_DAY >= ONE_MINUTE ? " " : "");
			}
			else if (( diff = (flag == 1 ? diff% ONE_DAY : diff) ) / ONE_HOUR > 0) {
				// Example: 5,400,000 ms (90 minutes) fails the month, week and day tests and gives
				// an hour count of 1, with no "s". A trailing space is added because the 1,800,000
				// ms remainder is at least a minute.
				flag = 1;
				text.append(AGO).append(diff / ONE_HOUR);
				text.append(HOUR).append(diff / ONE_HOUR > 1L ? "s" : "").append(diff % ONE_HOUR >= ONE_MINUTE ? " " : "");
			}
			else if (( diff = (flag == 1 ? diff% ONE_HOUR : diff) )  / ONE_MINUTE > 0) {
				flag = 1;
				text.append(AGO).append(diff / ONE_MINUTE);
				text.append(MINUTE).append(diff / ONE_MINUTE > 1L ? "s" : "");
			}
			else if (( diff = (flag == 1 ? diff% ONE_MINUTE : diff) ) / ONE_SECOND > 0) {
				// Reached for gaps from one second up to just under a minute; for example, 45,000
				// ms gives AGO, 45, SECOND and "s".
				text.append(AGO).append(diff / ONE_SECOND);
				text.append(SECOND).append(diff / ONE_SECOND > 1L ? "s" : "");
			}

		}
		else{
			return NOW;
		}

		return text.toString();
	}
	
	/**
	 * Parses with the given source pattern in UTC. A null output pattern uses the device's date
	 * and time formats joined by a space; otherwise a SimpleDateFormat in the default locale and
	 * time zone is used. Only ParseException is caught.
	 */
	public static String getDateTime(Context context, String dateStringSource, String dateFormatSource, String dateFormatOutput){
		String dateReturn = dateStringSource;
		try {
			Date date = getDateFormatted(dateStringSource, dateFormatSource);
			if(dateFormatOutput == null){
				java.text.DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(context) ;
				java.text.DateFormat timeFormatter = android.text.format.DateFormat.getTimeFormat(context);
				dateReturn = String.format("%s %s", dateFormatter.format(date), timeFormatter.format(date));
			}else{
				DateFormat dateFormat = new SimpleDateFormat(dateFormatOutput);
				dateReturn = dateFormat.format(date);
			}
			
		} catch (ParseException e) {
			Log.e(TAG, "Error Parsing date: " + e.getMessage());
		}

		return dateReturn;
	}
	
	
	public static String getDateTime(Context context, String dateStringSource){
		// Both wrappers fix the source pattern; the quoted 'Z' is matched as literal text, so the
		// zone comes only from the UTC setting in getDateFormatted.
		return getDateTime(context, dateStringSource, "yyyy-MM-dd'T'HH:mm:ss'Z'", null);
	}
	
	public static String getDateTimeWithFormat(Context context, String dateStringSource, String formatOutput){
		return getDateTime(context, dateStringSource, "yyyy-MM-dd'T'HH:mm:ss'Z'", formatOutput);
	}

	
	public static Date getDateFormatted(String dateString, String formatSource) throws ParseException{
		SimpleDateFormat simpleDateFormat =	new SimpleDateFormat(formatSource, Locale.getDefault());
		// The literal Z carries no zone, so without this call the string would be read in the
		// device's time zone.
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); 
		return simpleDateFormat.parse(dateString);
	}
	public static Date getDateFormatted(String dateString) throws ParseException{
		return getDateFormatted(dateString, "yyyy-MM-dd'T'HH:mm:ss'Z'");
	}
	
	public static String getTime(Context context, String dateStringSource)
	{
		String dateTime = dateStringSource;

		try {
			Date date = getDateFormatted(dateTime, "yyyy-MM-dd'T'HH:mm:ss'Z'") ;
			java.text.DateFormat timeFormatter = android.text.format.DateFormat.getTimeFormat(context);
			dateTime = timeFormatter.format(date);
		} catch (ParseException e) {
			Log.e(TAG, "Error Parsing date: " + e.getMessage());
		}

		return dateTime;
	}


	public static String getDate(Context context, String dateStringSource)
	{
		// Since this passes a fixed pattern, the device-format branch of the three-argument
		// overload runs only when a caller passes null.
		return getDate(context, dateStringSource, "yyyy-MM-dd");
	}

	public static String getDate(Context context, String dateStringSource, String dateFormat)
	{
		String date = dateStringSource;

		try {
			Date dateTime  = getDateFormatted(dateStringSource,"yyyy-MM-dd'T'HH:mm:ss'Z'");
			if (dateFormat == null) {
				java.text.DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(context) ;
				date = dateFormatter.format(dateTime);
			} else {
				DateFormat dateFormatGiven = new SimpleDateFormat(dateFormat);
				date = dateFormatGiven.format(dateTime);
			}

		} catch (ParseException e) {
			Log.e(TAG, "Error Parsing date: " + e.getMessage());
		}

		return date;
	}
	
}
