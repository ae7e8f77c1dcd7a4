/*
 * Names the four bottom-menu entries; their ordinals follow declaration order.
 */
package com.lorvitro.activity;

/**
 * [功能描述]:底部菜单
 */
public enum FragmentsAvailable {
	BOTTOM_1, BOTTOM_2, BOTTOM_3, BOTTOM_4
}
