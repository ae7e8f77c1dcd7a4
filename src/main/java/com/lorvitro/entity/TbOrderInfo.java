/*
 * Serializable holder of ten string fields, each exposed through a getter. No setters or
 * constructor are shown, so the fields stay null unless something fills them.
 */
package com.lorvitro.entity;

import java.io.Serializable;

/**
 * [功能描述]:订单信息
 */
public class TbOrderInfo implements Serializable {
	/**
	 * An explicit version id keeps serialized copies compatible across recompiles; change it only
	 * when the field layout becomes incompatible.
	 */
	private static final long serialVersionUID = 1L;
	private String sdfl;
	private String jies;
	private String sd;
	private String order_sn;
	private String create_time;
	private String goods_title;
	private String goods_price;
	private String goods_num;
	/**
	 * pay_price and goods_price are separate strings, and nothing here computes one from the
	 * other.
	 */
	private String pay_price;
	private String sd_price;

	public String getSdfl() {
		return sdfl;
	}

	public String getJies() {
		return jies;
	}

	public String getSd() {
		return sd;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getGoods_title() {
		return goods_title;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public String getGoods_num() {
		return goods_num;
	}

	public String getPay_price() {
		return pay_price;
	}

	public String getSd_price() {
		return sd_price;
	}
}
