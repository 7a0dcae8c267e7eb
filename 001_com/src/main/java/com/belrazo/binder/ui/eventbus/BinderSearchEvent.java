package com.belrazo.binder.ui.eventbus;

/**
 * Posted by the binder search screen on each query, so that every result list of the binder
 * (messages, pages and files, to-dos) runs the same keyword, time range and scope.
 */
public class BinderSearchEvent {
    private String keyword;
    /**
     * The one-argument constructor keeps these defaults: times 0 and scope 1.
     */
    private long fromTime = 0;
    private long toTime = 0;
    private int searchScope = 1;

    public BinderSearchEvent(String keyword) {
        this.keyword = keyword;
    }

    /**
     * @param keyword     -- the search keyword
     * @param fromTime    -- start time stamp
     * @param toTime      -- end time stamp
     * @param searchScope -- the search scope
     */
    public BinderSearchEvent(String keyword, long fromTime, long toTime, int searchScope) {
        this.keyword = keyword;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.searchScope = searchScope;
    }

    public long getFromTime() {
        return fromTime;
    }

    public long getToTime() {
        return toTime;
    }

    public int getSearchScope() {
        return searchScope;
    }

    public String getKeyword() {
        return keyword;
    }
}
