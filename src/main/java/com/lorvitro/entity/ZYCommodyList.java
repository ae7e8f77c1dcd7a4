/*
 * Response wrapper pairing an int code with a list of ZYData items, each item holding six strings
 * read through getters.
 */
package com.lorvitro.entity;

import java.util.List;

/**
 * [功能描述]:商品列表
 */
public class ZYCommodyList {
	private int code;
	private List<ZYData> data;

	public int getCode() {
		return code;
	}

	/**
	 * Returns the stored list itself, not a copy, or null when no data was set.
	 */
	public List<ZYData> getData() {
		return data;
	}

	/**
	 * Static, so items exist without any outer list instance.
	 */
	public static class ZYData {
		private String id;
		private String goods_pic;
		private String goods_name;
		private String goods_price;
		private String sales_num;
		private String quan_price;

		public String getId() {
			return id;
		}

		public String getGoods_pic() {
			return goods_pic;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public String getGoods_price() {
			return goods_price;
		}

		public String getSales_num() {
			return sales_num;
		}

		public String getQuan_price() {
			return quan_price;
		}
	}
}
