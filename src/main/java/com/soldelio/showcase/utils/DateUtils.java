package com.soldelio.showcase.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
	
	public interface DateFormat {
		
		public static final String DATE_EN_FORMAT = "HH:mm MM/dd/yy";
		public static final String DATE_CN_FORMAT = "HH:mm yy/MM/dd";
		
		public static final String DATE_TIME_LEN_1 = "HH:mm:ss";
		public static final String DATE_TIME_LEN_2 = "mm:ss";
	}
	
	
	@SuppressLint("SimpleDateFormat")
	public static String dateToString(String date) {
		SimpleDateFormat formatDate = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date time = null;
		try {
			// On a parse failure time stays null, and no date is shown.
			time = formatDate.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
		return time == null ? "" : sdf.format(time);
	}
	
	
	public static String formatCurrentDate() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm MM/dd/yy");
		return sDateFormat.format(new Date());
	}
	
	public static String formatDate(Date date) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm MM/dd/yy");
		return sDateFormat.format(date);
	}
	
	public static long getCurrentDate() {
		return new Date().getTime();
	}
	
	
	public static String getDateStr(long timestamp) {
		
		String lang = ScUtils.localLang;
		
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				DateFormat.DATE_EN_FORMAT);
		
		// The first LANGES entry selects the year-first pattern; any other language uses the
		// month-first one.
		if(ScUtils.LangVals.LANGES[0].equalsIgnoreCase(lang)) {
			sDateFormat = new SimpleDateFormat(
					DateFormat.DATE_CN_FORMAT);
		}
		Date date = new Date(timestamp);
		return sDateFormat.format(date);
	}
	
	/**
	 * 按指定格式得到时间串
	 * @param timeLen 毫秒
	 * @param timeFormat
	 * @return
	 */
	public static String getFormatTimeStr(long timeLen, String timeFormat) {
		// A length pattern (DATE_TIME_LEN_1 or _2) formats the value as a duration, in UTC so the
		// zone offset does not shift it; any other pattern shows a time in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
		if (DateFormat.DATE_TIME_LEN_1.equals(timeFormat) || DateFormat.DATE_TIME_LEN_2.equals(timeFormat)) {
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		return sdf.format(Long.valueOf(timeLen));
	}
	
	public static String getDateString(String mils) {
		// Throws NumberFormatException when mils is not a whole number.
		Date date = new Date(Long.parseLong(mils));
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		return sdf.format(date);
	}
}
