package com.lorvitro.activity;

/**
 * [功能描述]:订单返现，显示 extra "info" 中的订单并领取奖励（页面同订单查询）
 */
public class GetMoneyActivity extends Search_My_OrderActivity {
}
