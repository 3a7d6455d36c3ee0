package com.fennovik.koca.jdbc.model;

import com.fennovik.koca.core.protocol.page.PageParam;

/**
 * 分页查询参数：页码、每页条数及业务参数
 */
public class QueryPageParam<T> extends PageParam {

	// 业务参数（Map或JavaBean）
	private T param;

	public T getParam() {
		return param;
	}

	public void setParam(T param) {
		this.param = param;
	}
}
