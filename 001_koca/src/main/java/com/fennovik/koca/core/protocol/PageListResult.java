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
}
