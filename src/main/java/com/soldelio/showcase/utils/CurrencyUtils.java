/*
 * Maps currency codes to display symbols, formats amounts and percentages to exactly two decimals,
 * and does decimal-exact arithmetic on doubles. Each arithmetic method rebuilds its operands as
 * BigDecimal from Double.toString, so it works on the short decimal form of each double rather
 * than its binary expansion. It then converts the result back to double.
 */
package com.soldelio.showcase.utils;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class CurrencyUtils {
	
	/**
	 * Number of decimal places the two-argument div rounds to.
	 */
	private static final int DEF_DIV_SCALE = 2;
	
	/**
	 * Three-letter codes paired with the symbols getCurrencySymbol returns for them.
	 */
	public interface CurrencyConst {
		
		public static final String CNY = "CNY";
		public static final String USD = "USD";
		public static final String GBP = "GBP";
		public static final String EUR = "EUR";
		public static final String JPY = "JPY";
		public static final String CHF = "CHF";
		public static final String AUD = "AUD";
		public static final String CAD = "CAD";
		public static final String SGD = "SGD";
		public static final String HKD = "HKD";
		public static final String ISK = "ISK";
		public static final String DKK = "DKK";
		public static final String SEK = "SEK";
		public static final String NOK = "NOK";
		public static final String FIM = "FIM";
		public static final String SUR = "SUR";
		public static final String INR = "INR";
		public static final String BRC = "BRC";
		
		public static final String CNY_SYMBOL = "￥";
		public static final String USD_SYMBOL = "$";
		public static final String GBP_SYMBOL = "£";
		public static final String EUR_SYMBOL = "€";
		public static final String JPY_SYMBOL = "J.¥";
		public static final String CHF_SYMBOL = "SFR.";
		public static final String AUD_SYMBOL = "A$";
		public static final String CAD_SYMBOL = "CA$";
		public static final String SGD_SYMBOL = "S$";
		public static final String HKD_SYMBOL = "HK$";
		public static final String ISK_SYMBOL = "I.Kr.";
		public static final String DKK_SYMBOL = "D.Kr.";
		public static final String SEK_SYMBOL = "S.Kr.";
		public static final String NOK_SYMBOL = "N.Kr.";
		public static final String FIM_SYMBOL = "MK.";
		public static final String SUR_SYMBOL = "Rbs.";
		public static final String INR_SYMBOL = "Rs.";
		public static final String BRC_SYMBOL = "Gr.＄";
		
	}
	//获取货币符号
	public static String getCurrencySymbol(String currencyUnit) {
		// Unknown codes, and null, fall back to the dollar symbol. Calling equals on the constant
		// keeps a null code from throwing.
		String currencySymbol = CurrencyConst.USD_SYMBOL;
		if(CurrencyConst.CNY.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.CNY_SYMBOL; 
		} else if (CurrencyConst.USD.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.USD_SYMBOL; 
		} else if (CurrencyConst.GBP.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.GBP_SYMBOL; 
		} else if (CurrencyConst.EUR.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.EUR_SYMBOL; 
		} else if (CurrencyConst.JPY.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.JPY_SYMBOL; 
		} else if (CurrencyConst.CHF.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.CHF_SYMBOL; 
		} else if (CurrencyConst.AUD.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.AUD_SYMBOL; 
		} else if (CurrencyConst.CAD.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.CAD_SYMBOL; 
		} else if (CurrencyConst.SGD.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.SGD_SYMBOL; 
		} else if (CurrencyConst.HKD.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.HKD_SYMBOL; 
		} else if (CurrencyConst.ISK.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.ISK_SYMBOL; 
		} else if (CurrencyConst.DKK.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.DKK_SYMBOL; 
		} else if (CurrencyConst.SEK.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.SEK_SYMBOL; 
		} else if (CurrencyConst.NOK.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.NOK_SYMBOL; 
		} else if (CurrencyConst.FIM.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.FIM_SYMBOL; 
		} else if (CurrencyConst.SUR.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.SUR_SYMBOL; 
		} else if (CurrencyConst.INR.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.INR_SYMBOL; 
		} else if (CurrencyConst.BRC.equals(currencyUnit)) {
			currencySymbol = CurrencyConst.BRC_SYMBOL; 
		}
		return currencySymbol;
	}
	//保留两位小数
	public static String getFormatCurrency(double currency) {
		// Uses the default locale, so grouping and decimal marks follow it: in a US locale 1234.5
		// becomes 1,234.50.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		return nf.format(currency);
	}
	
	public static String getFormatNumber(double number) {
		// Unlike getFormatCurrency this adds no grouping separators, so 1234.5 gives 1234.50, with
		// the decimal mark of the default locale.
		return String.format( "%.2f", Double.valueOf(number)); 
	}
	
	/**
	 * 
	 * @param percent
	 * @param divHundred 是否需除以100
	 * @return
	 */
	public static String getFormatPercent(double percent, boolean divHundred) {
		
		// The percent format multiplies by 100, so pass divHundred for values already in percent.
		// In a US locale, 12.5 with true and 0.125 with false both give 12.50%.
		if(divHundred) {
			percent = percent / 100;
		}
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		return nf.format(percent);
	}
	// 提供精确的加法运算
	public static double add(double num1, double num2){
		// Double.toString gives 0.1 and 0.2, so the sum is exactly 0.3 instead of
		// 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(num1));
		BigDecimal b2 = new BigDecimal(Double.toString(num2));
		return b1.add(b2).doubleValue();
	}
	
	// 提供精确的减法运算
	public static double subtract(double num1, double num2){
		// Example: 1.0 minus 0.9 gives 0.1 here rather than 0.09999999999999998.
		BigDecimal b1 = new BigDecimal(Double.toString(num1));
		BigDecimal b2 = new BigDecimal(Double.toString(num2));
		return b1.subtract(b2).doubleValue();
	}
	
	// 提供精确的乘法运算
	public static double multiply(double num1, double num2){
		// Example: 1.1 times 3 gives 3.3 rather than 3.3000000000000003.
		BigDecimal b1 = new BigDecimal(Double.toString(num1));
		BigDecimal b2 = new BigDecimal(Double.toString(num2));
		return b1.multiply(b2).doubleValue();
	} 
	
	/**
	 * 提供(相对)精确的除法运算。当发生除不尽的情况时,由scale参数指 定精度,以后的数字四舍五入。 
	 * @param num1 被除数
	 * @param num2 除数
	 * @param scale 表示表示需要精确到小数点以后几位。 
	 * @return
	 */
	public static double div(double num1, double num2, int scale) {
		double ret = 0;
		// A zero or negative divisor skips the division and returns 0, so a zero divisor raises no
		// ArithmeticException.
		if(!(num2 <= 0)) {
			BigDecimal b1 = new BigDecimal(Double.toString(num1));
			BigDecimal b2 = new BigDecimal(Double.toString(num2));
			// Rounds HALF_UP at the given scale: at scale 2, 2/3 gives 0.67 and 1/8 gives 0.13.
			ret = b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		return ret;
	}

	/**
	 * 提供(相对)精确的除法运算。当发生除不尽的情况时,精确到 小数点以后2位,以后的数字四舍五入。
	 * @param num1 被除数
	 * @param num2 除数
	 * @return 两个参数的商
	 */
	public static double div(double num1, double num2){
		double ret = 0;
		if(!(num2 <= 0)) {
			// The guard repeats the one in the three-argument div, which here rounds to two
			// places: 10/3 gives 3.33.
			ret =div(num1, num2, DEF_DIV_SCALE);
		}
		return ret;
	}
	
}
