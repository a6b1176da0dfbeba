/*
 * Static string helpers for money formatting with grouping and two decimals, blank and empty
 * checks, character-class validators and conversion between the mm-dd-yyyy and yyyy-mm-dd date
 * forms. The formatStyleOfUS overloads route through formatCommonStyle, which holds the shared
 * DecimalFormat fixups. Most validators walk the characters once and stop at the first one not
 * allowed.
 */
package com.soldelio.showcase.utils;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

	private StringUtils() {
	}

	/**
	 * Prefix added by formatStyleOfUS.
	 */
	public static final String DOLLAR_LABEL = "$";

	/** 千分位分隔，保留2位小数 */
	private static final DecimalFormat THREE_COMMA_POINT_TWO_FORMAT = new DecimalFormat("###,###.00");

	/** 20110817223409 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat YYYYMMDD_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * The pattern "###,###.00" prints no leading zero, so 0.5 gives ".50" and -0.5 gives "-.50".
	 * The branches below patch these to "0.50" and "-0.50", while 1234.5 already gives "1,234.50".
	 */
	public static String formatCommonStyle(double num) {
		String format = THREE_COMMA_POINT_TWO_FORMAT.format(num);
		// Zero or a tiny negative such as -0.001 prints as ".00" or "-.00"; both become "0.00" so
		// no negative zero is shown.
		if (".00".equals(format) || "-.00".equals(format)) {
			format = "0.00";
		}
		if (format.startsWith(".")) {
			format = "0" + format;
		} else if (format.startsWith("-.")) {
			format = "-0." + format.replace("-.", "");
		}

		return format;
	}

	/**
	 * Throws NumberFormatException for text that is not a number and NullPointerException for
	 * null.
	 */
	public static String formatCommonStyle(String numStr) {
		double num = Double.parseDouble(numStr);
		return formatCommonStyle(num);
	}

	public static String formatStyleOfUS(double num) {
		return DOLLAR_LABEL + formatCommonStyle(num);
	}

	public static String formatStyleOfUS(String numStr) {

		String format;
		// Blank or null text yields "$0.00" instead of a parse failure.
		if (isBlank(numStr)) {
			format = DOLLAR_LABEL + "0.00";
		} else {
			double num = Double.parseDouble(numStr);
			format = formatStyleOfUS(num);
		}
		return format;
	}

	/**
	 * Null, empty and whitespace-only strings count as blank, judged per char by
	 * Character.isWhitespace.
	 */
	public static boolean isBlank(String str) {
		int strLen;
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; ++i) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isNull(String str) {
		return str == null;
	}

	public static boolean isNotNull(String str) {
		return str != null;
	}

	/**
	 * 判断str里字符ch是否以超过一个，即存在重复。
	 */
	public static boolean containMore(String str, char ch) {
		// Counts every occurrence of ch and is true only for two or more; a null str throws.
		boolean collect = false;

		int size = 0;
		char[] charArray = str.toCharArray();
		for (char c : charArray) {
			if (c == ch) {
				size++;
			}
		}

		if (size > 1) {
			collect = true;
		}

		return collect;
	}

	/**
	 * 将CMS中日期的显示格式转为为yyyy-mm-dd
	 */
	public static String formatToYYYYMMDD(String date) {

		// Only a 10-char string whose part from index 6 has no '-' is rewritten. For example,
		// "08-17-2011" gives "2011-08-17", while "2011-08-17" has "8-17" there and passes
		// unchanged.
		date = date == null ? "" : date;

		// 投入的格式为mm-dd-YYYY
		if (date.length() == 10) {
			String yyyy = date.substring(6);

			if (!yyyy.contains("-")) {
				date = yyyy + "-" + date.substring(0, 5);
			}
		}

		return date;
	}

	/**
	 * 用户填写的日期格式为yyyy-mm-dd，在导向CMS前处理为mm-dd-yyyy
	 */
	public static String formatToMMDDYYYY(String dateYYYYMMDD) {
		// "2011-08-17" splits into three parts with a 4-char first part and is reordered to
		// "08-17-2011"; any other input is returned as given.
		if (!isBlank(dateYYYYMMDD) && dateYYYYMMDD.length() == 10) {
			String[] dateArray = dateYYYYMMDD.split("-");

			if (dateArray != null && dateArray.length == 3 && dateArray[0].length() == 4) {
				String yyyy = dateArray[0];
				String mm = dateArray[1];
				String dd = dateArray[2];
				dateYYYYMMDD = mm + "-" + dd + "-" + yyyy;
			}
		}
		return dateYYYYMMDD;
	}

	public static String formatDate(Date date) {
		// Uses the 24-hour clock with no separators, so 2011-08-17 22:34:09 gives
		// "20110817223409".
		return YYYYMMDD_FORMAT.format(date);
	}

	/**
	 * Accepts digits and '.' in any number, so "1.2.3" and "" both return true; null throws.
	 */
	public static boolean isDoubleString(String onlySymbolNumString) {
		boolean isOnlySymbolNum = false;
		char[] charArray = onlySymbolNumString.toCharArray();
		for (char c : charArray) {
			if ((c >= '0' && c <= '9') || c == '.') {

			} else {
				return isOnlySymbolNum;
			}
		}
		isOnlySymbolNum = true;
		return isOnlySymbolNum;
	}

	/**
	 * 判断字符串是否只包含数字
	 */
	public static boolean isNumericString(String onlyNumString) {
		boolean isOnlySymbolNum = false;
		char[] charArray = onlyNumString.toCharArray();
		for (char c : charArray) {
			if (c >= '0' && c <= '9') {

			} else {
				return isOnlySymbolNum;
			}
		}
		isOnlySymbolNum = true;
		return isOnlySymbolNum;
	}

	/**
	 * 判断字符串中是否数字之外包含除字母之外的其他字符，具体由第2个参数指定，若不包含则返回true。
	 * 
	 * @param numAndLetterString
	 *            输入字符串
	 * @param symbols
	 *            允许输入的除数字或字母外的其他字符
	 */
	public static boolean containsLetterOrNumberOrSpec(String numAndLetterString, char... symbols) {
		// Blank input gives false. An ASCII letter or digit leaves the flag as it is, and any
		// other char must appear in symbols. Once false, the flag never returns to true, so "ab-1"
		// with '-' gives true and "ab 1" gives false.
		boolean isOnlySymbolNum = false;

		if (!isBlank(numAndLetterString)) {
			isOnlySymbolNum = true;

			char[] charArray = numAndLetterString.toCharArray();
			for (char ch : charArray) {
				if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
				} else {
					boolean isSymbolOk = false;
					for (char symbol : symbols) {
						if (ch == symbol) {
							isSymbolOk = true;
							break;
						}
					}
					if (isOnlySymbolNum && isSymbolOk) {
						isOnlySymbolNum = true;
					} else {
						isOnlySymbolNum = false;
					}
				}
			}
		}
		return isOnlySymbolNum;
	}

	/**
	 * 判断字符串中是否包含数字之外的其他字符，允许的字符由第2个参数指定，若不包含则返回true。
	 * 
	 * @param numString
	 *            输入字符串
	 * @param symbols
	 *            允许输入的除数字外的其他字符
	 */
	public static boolean containsNumberOrSpec(String numString, char... symbols) {
		// Same rule as containsLetterOrNumberOrSpec, but only ASCII digits pass without being
		// listed in symbols; for example, "12.5" with '.' gives true.
		boolean isOnlySymbolNum = false;

		if (!isBlank(numString)) {
			isOnlySymbolNum = true;

			char[] charArray = numString.toCharArray();
			for (char ch : charArray) {
				if ((ch >= '0' && ch <= '9')) {
				} else {
					boolean isSymbolOk = false;
					for (char symbol : symbols) {
						if (ch == symbol) {
							isSymbolOk = true;
							break;
						}
					}
					if (isOnlySymbolNum && isSymbolOk) {
						isOnlySymbolNum = true;
					} else {
						isOnlySymbolNum = false;
					}
				}
			}
		}
		return isOnlySymbolNum;
	}

	/** MM/dd/yyyy hh:mm:ss */
	@SuppressLint("SimpleDateFormat")
	public static String formatCurrentTime() {

		// hh is the 12-hour clock and no AM/PM marker is added, so 10:00 and 22:00 print alike; a
		// new formatter is made on each call.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
		return sdf.format(new Date());
	}

}
