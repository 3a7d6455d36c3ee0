package com.fennovik.koca.jdbc.support;

/**
 * 行回调：每映射完一行调用一次
 */
@FunctionalInterface
public interface RowCallbackHandler<T> {

	/**
	 * 处理已映射的行
	 * @param row 行对象
	 */
	void processRow(T row);
}
