/*
 * Empty class with only a no-argument constructor; instances hold no state.
 */
package com.lorvitro.tools;

/**
 * [功能描述]:图片加载器。App、FoundFragment、CommodyMoreListActivity 只持有它的实例，
 * 应用不调用它的其他成员，故只有无参构造。
 */
public class AsynImageLoadFromService {

	public AsynImageLoadFromService() {
	}
}
