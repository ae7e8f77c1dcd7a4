/*
 * Mutable holder of three public strings: id, cate_name and cate_icon.
 */
package com.lorvitro.entity;

/**
 * [功能描述]:商品分类
 */
public class TBbean {
	public String id;
	public String cate_name;
	public String cate_icon;
}
