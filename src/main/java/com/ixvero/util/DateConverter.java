/*
 * Converts between Date values and the server's timestamp text, which is written as "yyyy-MM-dd
 * HH:mm:ss" in a fixed GMT-7 zone, and measures how many seconds ago a server time was. The
 * parsing and formatting methods share one static SimpleDateFormat, and some of them set its time
 * zone before use. Parse failures print a stack trace and give null.
 */
package com.ixvero.util;

import com.ixvero.ExitApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public abstract class DateConverter {
	private static TimeZone serverTimeZone = TimeZone.getTimeZone("GMT-7");
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Joins the device's locale date format and time format for the same instant with one space.
	 */
	public static String formatToLocal(Date localDate)
	{
		DateFormat dateFormat;
		dateFormat = android.text.format.DateFormat.getDateFormat(ExitApplication.getAppContext());
		String dateFormatString = dateFormat.format(localDate);

		dateFormat = android.text.format.DateFormat.getTimeFormat(ExitApplication.getAppContext());
		return dateFormatString + " " + dateFormat.format(localDate);
	}
	public static Date convert2LocalTime(String serverDate){
		Date date;
		try {
			// The zone is set before parsing so the text is read as GMT-7 wall time; the returned
			// Date is an absolute instant.
			dateFormat.setTimeZone(serverTimeZone);
			date = dateFormat.parse(serverDate);
			
		} catch (ParseException e) {
			date = null;
			e.printStackTrace();
		}
		
		return date;
	}
	public static Date convert2LocalTime(String serverDateString, int diff){
		Date time;
		try {
			Date serverDate = dateFormat.parse(serverDateString);
			Calendar cal = Calendar.getInstance();
			cal.setTime(serverDate);
			// diff is in seconds and may be negative; 3600 moves the parsed time one hour later.
			cal.add(Calendar.SECOND, diff);
			time = cal.getTime();
		} catch (ParseException ex) {
			time = null;
			ex.printStackTrace();
		}
		
		return time;
	}
	public static String covert2ServerTime(Date localDate){
		dateFormat.setTimeZone(serverTimeZone);
		return dateFormat.format(localDate);
	}
	public static Long calculateTimeDifference(String server_time) {
		Long time;
		try {
			Date serverDate = dateFormat.parse(server_time);
			time = calculateTimeDifference(serverDate);
		} catch (ParseException ex) {
			time = null;
			ex.printStackTrace();
		}
		return time;
	}
	public static Long calculateTimeDifference(Date server_time)
	{
		// seconds elapsed since the given time
		Date currentTime = new Date();
		// Integer division truncates toward zero, so 1999 ms gives 1, and a time in the future
		// gives a negative value.
		Long diff = (currentTime.getTime() - server_time.getTime()) / 1000;
		return diff;
	}
}
