/*
 * Stateless static helpers grouped in one class. They compute great-circle distances between
 * longitude/latitude points and convert between coordinates and pixel positions on a tiled map
 * whose width doubles with each zoom level. They also truncate, round and format doubles, count
 * substrings, and check input strings against regular expressions. Each validator returns false
 * for null or blank input before matching, and requires the whole string to fit its pattern.
 * getRegexMatcherResults logs through android Log under TAG.
 */
package com.stone.tools;

import android.util.Log;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description 通用公共工具类
 */
public class CommonFunctions {

	private static String TAG = CommonFunctions.class.getSimpleName();

	// 地球半径
	private static Double EARTH_RADIUS = 6378137.0;

	/**
	 * Degrees to radians; every trigonometric call in getDistance goes through this.
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * 根据经纬度获得距离
	 * 
	 * @param lon1
	 *            第一点的经度
	 * @param lat1
	 *            第一点的纬度
	 * @param lon2
	 *            第二点的经度
	 * @param lat2
	 *            第二点的纬度
	 * @return 返回的距离，单位(米)
	 */
	public static double getDistance(final double lon1, final double lat1,
			final double lon2, final double lat2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lon1) - rad(lon2);
		// Haversine formula: s is the central angle in radians between the two points, which is
		// then scaled by the sphere radius.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds the metre value to four decimals: 123.456789 becomes 1234567.89, rounds to
		// 1234568, and divides back to 123.4568.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	/**
	 * 根据经纬度和缩放级别获取图像平铺后的位置x坐标
	 */
	public static double lngToX(double lng, int zoom) {
		// At zoom 0 the world is 256 pixels wide, so longitude 0 gives 180 * 256 / 360 = 128, the
		// centre. Each zoom step doubles the width.
		return (lng + 180) * (256L << zoom) / 360;
	}

	/**
	 * 根据图像平铺后的位置x坐标和缩放级别获取经度
	 */
	public static double XToLng(double pixelX, int zoom) {
		// Exact inverse of lngToX. Pixel 128 at zoom 0 gives 128 * 360 / 256 - 180 = 0.
		return (pixelX * 360) / (256L << zoom) - 180;
	}

	/**
	 * 根据经纬度和缩放级别获取图像平铺后的位置y坐标
	 */
	public static double latToY(double lat, int zoom) {
		double siny = Math.sin(lat * Math.PI / 180);
		// Mercator projection term. At latitude 0, siny is 0 and y = log(1) = 0, so the result is
		// 128 at zoom 0. North gives positive y and therefore a smaller pixel y.
		double y = Math.log((1 + siny) / (1 - siny));
		return (128 << zoom) * (1 - y / (2 * Math.PI));
	}

	/**
	 * 根据图像平铺后的位置y坐标和缩放级别获取纬度
	 */
	public static double YToLat(double pixelY, int zoom) {
		double y = 2 * Math.PI * (1 - pixelY / (128 << zoom));
		// (e^y - 1) / (e^y + 1) undoes the log ratio in latToY and recovers sin(latitude) from the
		// pixel row.
		double z = Math.pow(Math.E, y);
		double siny = (z - 1) / (z + 1);
		return Math.asin(siny) * 180 / Math.PI;
	}

	public static int getRandomInt() {
		// Math.random() * 2 lies in [0, 2), so the cast yields 0 or 1. The method therefore
		// returns -1 or 1 with about equal odds.
		int num = (int) (Math.random() * 2);
		int[] arr = { -1, 1 };
		return arr[num];
	}

	/**
	 * @Description double 保留
	 * 
	 * @param int
	 *            intPoint 保留多少位
	 * @param double
	 *            dblValue 运算的数
	 * @return double 保留后的double
	 */
	public static double getDoublePoint(double dblValue, int intPoint) {
		double factor;
		try {
			factor = Math.pow(10, intPoint);
			// The long cast truncates toward zero rather than rounding: 3.789 at 2 gives 3.78, and
			// -3.789 gives -3.78.
			dblValue = (long) (dblValue * factor) / factor;
		} catch (Exception e) {
		}
		return dblValue;
	}

	/**
	 * 将double按指定小数位数四舍五入
	 */
	public static double getDoubleRound(Double v, int scale) {
		try {
			BigDecimal b1 = null;
			if (v == null) {
				b1 = new BigDecimal("0.0");
			} else {
				// Double.toString gives the shortest decimal form. 2.345 stays "2.345" and rounds
				// to 2.35, whereas the exact binary value would be slightly below 2.345.
				b1 = new BigDecimal(Double.toString(v.doubleValue()));
			}
			BigDecimal b2 = new BigDecimal("1");
			// Dividing by 1 at the requested scale with HALF_UP is what does the rounding. A null
			// input goes through the "0.0" branch and yields 0.0.
			return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
		} catch (Exception e) {
			return v.doubleValue();
		}
	}

	public static String getDouble2Sting(Double v, int scale) {
		try {
			// The format follows the default locale, including grouping. In an English locale,
			// 1234.5 at scale 2 gives "1,234.50".
			NumberFormat nbf = NumberFormat.getInstance();
			nbf.setMaximumFractionDigits(scale);// 保留scale位小数
			nbf.setMinimumFractionDigits(scale);
			return nbf.format(v);
		} catch (Exception e) {
			return v.toString();
		}
	}

	/**
	 * 提供精确的小数位四舍五入处理。
	 * 
	 * @param dbInput
	 *            需要四舍五入的数字
	 * @param scale
	 *            小数点后保留几位
	 * @return 四舍五入后的结果
	 */
	public static String DoubleFormat(double dbInput, int scale) {
		BigDecimal b = new BigDecimal(Double.toString(dbInput));
		// Setting min and max fraction digits both to scale pads as well as rounds. toPlainString
		// avoids exponent notation, so 1.005 at scale 2 gives "1.01" and 2.5 at scale 0 gives "3".
		return b.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 获取子字符串在源字符串中的个数
	 * 
	 * @param strMain
	 *            源字符串
	 * @param strSub
	 *            子字符串
	 * 
	 * @return int 个数
	 */
	public static int getSubStringCount(String strMain, String strSub) {
		int count = 0;
		if (null == strMain || 0 == strMain.length() || null == strSub
				|| 0 == strSub.length()) {
			return count;
		}
		int index = 0;
		// The search resumes after the whole previous match, so occurrences are counted without
		// overlap: "aaaa" with "aa" counts 2, not 3.
		while ((index = strMain.indexOf(strSub, index)) != -1) {
			++count;
			index = index + strSub.length();
		}

		return count;
	}

	public static void getRegularExpression() {
		// 整数或浮点数"^-?(0|[1-9][0-9]*)(\\.[0-9]*)?$"
		// 汉字"[\\u4E00-\\u9FA5\\uF900-\\uFA2D]"
		// 密码"([a-zA-Z0-9]){6,12}" 6-12位数字和字母
		// 用户单称"([\\u4E00-\\u9FA5\\uF900-\\uFA2D]|[a-zA-Z]){2}"
		// 汉字+字母+数字可填写2-10位
		// "[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,10}"
		// 邮箱"^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"
		// 邮箱2"^([a-z0-9_\\.-]+)@([\\da-z\\.-]+)\\.([a-z\\.]{2,6})$"
		//"\\w" = "[a-zA-Z_0-9]"
	}

	/**
	 * 判断输入是否全部数字
	 * 
	 * @param strInput
	 * @return
	 */
	public static boolean isAllNumric(String strInput) {
		boolean blnRet = false;
		if (null == strInput || strInput.trim().equalsIgnoreCase("")) {
			return blnRet;
		}
		// The blank check above handles empty input, so the pattern only decides on non-blank
		// strings. Surrounding spaces are not trimmed for matching, so " 12" fails.
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(strInput);
		if (m.matches()) {
			blnRet = true;
		}
		return blnRet;
	}

	public static boolean isAllLetter(String strInput) {
		boolean blnRet = false;
		if (null == strInput || strInput.trim().equalsIgnoreCase("")) {
			return blnRet;
		}
		Pattern p = Pattern.compile("[A-Za-z]+");
		Matcher m = p.matcher(strInput);
		if (m.matches()) {
			blnRet = true;
		}
		return blnRet;
	}

	/**
	 * 判断是否全部是汉字
	 * 
	 * @param strInput
	 * @return
	 */
	public static boolean isAllChinese(String strInput) {
		boolean blnRet = false;
		if (null == strInput || strInput.trim().equalsIgnoreCase("")) {
			return blnRet;
		}

		Pattern p = Pattern.compile("[\u4E00-\u9FA5\uF900-\uFA2D]+");
		Matcher m = p.matcher(strInput);
		if (m.matches()) {
			blnRet = true;
		}
		return blnRet;
	}

	/**
	 * 判断是否含有汉字
	 * 
	 * @param strInput
	 * @return
	 */
	public static boolean isChinese(String strInput) {
		boolean blnRet = false;
		if (null == strInput || strInput.trim().equalsIgnoreCase("")) {
			return blnRet;
		}

		for (int i = 0; i < strInput.length(); i++) {
			char c = strInput.charAt(i);
			String temp = String.valueOf(c);
			// Each char is tested on its own and the loop stops at the first hit. A character
			// outside the basic range, stored as two chars, never matches.
			blnRet = temp.matches("[\u4E00-\u9FA5\uF900-\uFA2D]");
			if (blnRet) {
				break;
			}
		}
		return blnRet;
	}

	/**
	 * 判断字符串（由数字、字母、下划线、汉字组成，长度为2到intMax位）
	 * 
	 * @param strInput
	 * @param intMax
	 *            指定长度的最大值
	 * @return
	 */
	public static boolean isStringOK(String strInput, int intMax) {
		boolean blnRet = false;
		if (null == strInput || strInput.trim().equalsIgnoreCase("")) {
			return blnRet;
		}
		// intMax is spliced into the quantifier, so the allowed length is 2 to intMax characters
		// of word characters or the listed CJK ranges. An intMax below 2 makes Pattern.compile
		// throw.
		Pattern p = Pattern
				.compile(
						"^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2," + intMax
								+ "}$", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(strInput);
		if (m.matches()) {
			blnRet = true;
		}
		return blnRet;
	}

	/**
	 * 匹配Email地址
	 * 
	 * @param strInput
	 * @return
	 */
	public static boolean isEmail(String strInput) {
		boolean blnRet = false;
		if (null == strInput || strInput.trim().equalsIgnoreCase("")) {
			return blnRet;
		}
		// The local part is one alphanumeric followed by one or more alphanumerics, each
		// optionally preceded by -, |, _ or ., so it needs at least two characters. The domain is
		// one or more labels ending in a dot, then a TLD of two or more letters.
		Pattern p = Pattern
				.compile(
						"^[a-z0-9A-Z]([-|\\_.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$",
						Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(strInput);
		if (m.matches()) {
			blnRet = true;
		}
		return blnRet;
	}

	/**
	 * 判断是否为移动电话
	 * 
	 * @param strInput
	 * @return
	 */
	public static boolean isMobileNumber(String strInput) {
		boolean blnRet = false;
		if (null == strInput || strInput.trim().equalsIgnoreCase("")) {
			return blnRet;
		}
		// Optional +86 or 86 prefix, then an 11-digit number beginning with 1.
		Pattern p = Pattern.compile("((\\+86)|(86))?1[0-9]{10}");
		Matcher m = p.matcher(strInput);
		if (m.matches()) {
			blnRet = true;
		}
		return blnRet;
	}

	/**
	 * 判断是否为QQ号码
	 * 
	 * @param strInput
	 * @return
	 */
	public static boolean isQQ(String strInput) {
		boolean blnRet = false;
		if (null == strInput || strInput.trim().equalsIgnoreCase("")) {
			return blnRet;
		}
		// 5 to 10 digits with no leading zero.
		Pattern p = Pattern.compile("[1-9][0-9]{4,9}");
		Matcher m = p.matcher(strInput);
		if (m.matches()) {
			blnRet = true;
		}
		return blnRet;
	}

	/**
	 * 执行正则表达式
	 * 
	 * @param strSource
	 *            原字符串
	 * @param strRegex
	 *            正则表达式
	 * @return 正则表达式匹配结果
	 */
	public static ArrayList<String> getRegexMatcherResults(String strSource,
			String strRegex) {
		Pattern pattern = null;
		Matcher matcher = null;
		ArrayList<String> list = null;
		try {
			// Blank source returns null, while a source with no matches returns an empty list.
			if (null == strSource || strSource.trim().equalsIgnoreCase("")) {
				return null;
			}
			pattern = Pattern.compile(strRegex);
			matcher = pattern.matcher(strSource);
			list = new ArrayList<String>();
			// Only capture group 1 of each find is logged and collected, so strRegex must define
			// at least one group. Without one, group(1) throws, the catch logs the error, and the
			// method returns null.
			while (matcher.find()) {
				Log.e(TAG, "getRegexMatcherResults=" + matcher.group(1));
				list.add(matcher.group(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getRegexMatcherResults is Error! errorCode = "
					+ e.getMessage());
			list = null;
		}
		return list;
	}
}
