package com.lorvitro.entity;

/**
 * [功能描述]:接口配置
 */
public class Configure {

	/** 服务器地址，运行时可用系统属性 lorvitro.server 指向别处 */
	public static String server = System.getProperty("lorvitro.server", "http://203.0.113.10/");
	/** 代理商编号 */
	public static String agent_id = "1001";
	/** 签名密钥 */
	public static String sign_key = "lorvitro_sign";
	/** 验证码有效时间（秒） */
	public static String vcode_time = "60";
}
