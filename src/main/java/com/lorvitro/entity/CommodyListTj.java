/*
 * Serializable holder exposing a single int code through a getter, no setter.
 */
package com.lorvitro.entity;

import java.io.Serializable;

/**
 * [功能描述]:推荐商品
 */
public class CommodyListTj implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;

	public int getCode() {
		return code;
	}
}
