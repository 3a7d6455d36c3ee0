package com.fennovik.koca.jdbc.model;

/**
 * 分页查询参数
 */
public class QueryPageParam<T> {

	// 业务参数（Map或JavaBean）
	private T param;
	// 第几页，从1开始
	private int pageNum;
	// 每页条数
	private int pageSize;

	public T getParam() {
		return param;
	}

	public void setParam(T param) {
		this.param = param;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
