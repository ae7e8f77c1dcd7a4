/*
 * Plain holder of three public strings: title, content and link.
 */
package com.lorvitro.entity;

/**
 * [功能描述]:广告及更多条目
 */
public class AdBean {
	public String title;
	public String content;
	public String link;
}
