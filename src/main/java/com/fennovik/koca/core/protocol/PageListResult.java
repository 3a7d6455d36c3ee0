/*
 * Result that also holds a PageList and exposes that page's total as its own getter.
 */
package com.fennovik.koca.core.protocol;

import com.fennovik.koca.core.protocol.page.PageList;

/**
 * <p>
 * 携带分页数据的响应结果
 * </p>
 */
public class PageListResult<T> extends Result<T> {

    private PageList<T> pageList;

    public PageList<T> getPageList() {
        return pageList;
    }

    public void setPageList(PageList<T> pageList) {
        this.pageList = pageList;
    }

    /**
     * 总条数：PageList 作为 JSON 数组输出时不带总数，由此一并输出
     */
    public long getTotal() {
        // With no page set, the total is 0 rather than a NullPointerException.
        return pageList == null ? 0 : pageList.getTotal();
    }
}
