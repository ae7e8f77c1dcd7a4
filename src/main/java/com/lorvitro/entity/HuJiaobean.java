/*
 * Holds eight string fields set once through the constructor; getters are provided for called,
 * calltime and price.
 */
package com.lorvitro.entity;

/**
 * [功能描述]:呼叫记录
 */
public class HuJiaobean {
	private String called;
	private String caller;
	private String calltime;
	private String calltype;
	private String endtime;
	private String prefixprice;
	private String price;
	private String starttime;

	/**
	 * Argument order matters: called comes before caller, and starttime is last, so callers must
	 * pass values in exactly this sequence.
	 */
	public HuJiaobean(String called, String caller, String calltime, String calltype, String endtime,
			String prefixprice, String price, String starttime) {
		this.called = called;
		this.caller = caller;
		this.calltime = calltime;
		this.calltype = calltype;
		this.endtime = endtime;
		this.prefixprice = prefixprice;
		this.price = price;
		this.starttime = starttime;
	}

	public String getCalled() {
		return called;
	}

	public String getCalltime() {
		return calltime;
	}

	public String getPrice() {
		return price;
	}
}
