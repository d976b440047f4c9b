/*
 * Converts date strings with SimpleDateFormat, mostly from the stored "yyyy-MM-dd HH:mm:ss" form
 * to display forms. It also offers a strict validity check and a relative-time label. A new
 * formatter is built on every call, and conversion failures are logged and give null instead of
 * throwing.
 */
package com.zenvoto.utils;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;
import android.util.Log;

import com.zenvoto.config.BaseApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateFormatUtils {

	/**
	 * Drops the time part, so "2015-03-07 14:05:00" becomes "07-03-2015". Text after the seconds
	 * is ignored by parse. A null or unparseable input throws inside the try and ends as a logged
	 * null.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(String date){

		String convertedDate = null;

		try { 
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
			SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dobDate = dbFormat.parse(date); 
			convertedDate = formatter.format(dobDate);

		} catch (Exception e) {
			Log.e(BaseApplication.logTag,"Date Exception "+date+" : "+ e.getLocalizedMessage());
		}

		return convertedDate;
	}

	/**
	 * Same conversion with caller-chosen patterns. An invalid pattern makes the constructor throw
	 * inside the try, so it also ends as a logged null.
	 */
	public static String convertDate(String date, String inPattern, String outPattern){
		String convertedDate = null;

		try { 
			SimpleDateFormat formatter = new SimpleDateFormat(outPattern);
			SimpleDateFormat dbFormat = new SimpleDateFormat(inPattern);
			Date dobDate = dbFormat.parse(date); 
			convertedDate = formatter.format(dobDate);

		} catch (Exception e) {
			Log.e(BaseApplication.logTag,"Date Converting "+date+" : "+ e.getLocalizedMessage());
		}

		return convertedDate;
	}

	/**
	 * Lenient parsing accepts "31-02-2015" for "dd-MM-yyyy" by rolling it over to 3 March.
	 * Re-formatting gives "03-03-2015", which differs, so the value is rejected. "7-3-2015" fails
	 * the same way against "07-03-2015". A parse failure leaves date null.
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean isValidDate(String format, String value) {
		Date date = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		try {
			date = dateFormat.parse(value);
			if (!dateFormat.format(date).equals(value)) {
				date = null;
			}
		} catch (Exception ex) {

		}
		return date != null;
	}

	/**
	 * Keeps the time and only reorders the date, so "2015-03-07 14:05:00" becomes "07-03-2015
	 * 14:05:00".
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDateTime(String date){

		String convertedDate = null;

		try { 
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dobDate = dbFormat.parse(date); 
			convertedDate = formatter.format(dobDate);

		} catch (Exception e) {
			Log.e(BaseApplication.logTag,"Date with Time Exception "+date+" : "+ e.getLocalizedMessage()+" => "+e.getMessage());
		}

		return convertedDate;
	}
	
	/**
	 * Measures against the current clock at one-second granularity, giving labels such as "5
	 * minutes ago". If parsing fails, time stays 0 and the span is taken from the epoch start.
	 */
	public static String getRelativeTime(String date){
		SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long time = 0;
		try {
			time = dbFormat.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long now = new Date().getTime();
		return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.SECOND_IN_MILLIS).toString();
	}
}
