/*
 * Returns the text before the first space. Text without a space comes back whole, and null stays
 * null.
 */
package com.lorvitro.tools;

/**
 * [功能描述]:公共方法
 */
public class Common {

	/**
	 * 取 yyyy-MM-dd HH:mm:ss 中的日期部分（第一个空格前的内容）
	 */
	public static String getDate(String time) {
		if (time == null) {
			return null;
		}
		int index = time.indexOf(' ');
		return index < 0 ? time : time.substring(0, index);
	}
}
