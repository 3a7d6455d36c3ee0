/*
 * ArrayList holding one page's rows, plus the total row count across all pages. Builder collects a
 * list and a total and then constructs it.
 */
package com.fennovik.koca.core.protocol.page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * 一页数据及总条数
 * </p>
 */
public class PageList<T> extends ArrayList<T> {

    /**
     * total is independent of size(): a page of 10 rows out of 95 has size 10 and total 95.
     */
    private final long total;

    public PageList(List<T> list, long total) {
        // The rows are copied into this list, and a null list gives an empty page.
        super(list == null ? Collections.emptyList() : list);
        this.total = total;
    }

    public long getTotal() {
        return total;
    }

    public static class Builder<T> {

        private List<T> list;

        /**
         * An unset total is 0, and an unset list builds an empty page.
         */
        private long total;

        public Builder<T> list(List<T> list) {
            this.list = list;
            return this;
        }

        public Builder<T> total(long total) {
            this.total = total;
            return this;
        }

        public PageList<T> build() {
            return new PageList<>(list, total);
        }
    }
}
