package com.fennovik.koca.core.protocol.page;

/**
 * <p>
 * 分页参数，页码从1开始
 * </p>
 */
public class PageParam {

    private int pageNum = 1;

    private int pageSize = 10;

    public PageParam() {
    }

    public PageParam(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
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
