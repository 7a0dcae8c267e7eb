package com.belrazo.binder.ui.eventbus;

public class GlobalSearchEvent {
    private String keyword;
    /**
     * The one-argument constructor keeps these defaults: times 0 and scope 1.
     */
    private long fromTime = 0;
    private long toTime = 0;
    private int searchScope = 1;

    public GlobalSearchEvent(String keyword) {
        this.keyword = keyword;
    }

    /**
     * need to specify the search scope
     *
     * @param keyword    -- the search keyword
     * @param fromTime   -- start time stamp
     * @param toTime     -- end time stamp
     * @param searchScope -- the search scope
     */
    public GlobalSearchEvent(String keyword, long fromTime, long toTime, int searchScope) {
        // No check is made on the values: toTime is not required to be after fromTime, and keyword
        // may be null.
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
