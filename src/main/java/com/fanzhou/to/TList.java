/*
 * One page of a paged list as the backend parses it. page and pageCount place it among the pages,
 * allCount counts the items of all pages, and list holds this page's items.
 */
package com.fanzhou.to;

import java.util.List;

/**
 * One page of a list, with the page number and the counts of pages and items.
 */
public class TList<T> {
    private int page;
    private int pageCount;
    private int allCount;
    /**
     * Null when the answer carries no list.
     */
    private List<T> list;

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
