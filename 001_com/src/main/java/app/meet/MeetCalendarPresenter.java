/*
 * Presents the user's meets as a day strip and a parallel meet list, grouping each meet under a
 * local-day key of the form year-MM-dd. meetsByDate maps each key to that day's meets and dateKeys
 * keeps the keys in sorted order; onViewCreate and the interactor callbacks change both, then
 * updateCalendarList rebuilds the CalendarDayItem strip and the MeetEvent rows and pushes them
 * with their positions to the view. The two scroll handlers keep calendarPosition,
 * meetListPosition and currentDate in step. Start, join, audio-call, accept and decline requests
 * go to LiveMeetManager or the interactor, showing progress on the attached view while they run.
 * initialize must run before onViewCreate, because the interactor it creates is what loads the
 * meets, and cleanup undoes its bus registration.
 */
package app.meet;

import android.os.Handler;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.calendar.CalendarFragmentView;
import com.belrazo.binder.ui.calendar.CalendarPresenter;
import com.belrazo.binder.ui.calendar.CalendarProvider;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.time.DateUtils;

import app.binder.share.CalendarDayItem;
import app.binder.share.MeetEvent;
import call.CallSession;

public class MeetCalendarPresenter implements CalendarPresenter, CalendarProvider, UserMeetsInteractor.OnUserMeetCallback {
    private static final String TAG = "c";
    /**
     * Created by startTimer and null whenever no refresh is scheduled; stopTimer cancels it and
     * sets it back to null.
     */
    private Timer refreshTimer;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the presenter, so
     * runnables posted from the Timer thread run there.
     */
    private Handler handler = new Handler();
    private CalendarFragmentView view;
    private UserMeetsInteractor userMeetsInteractor;
    /**
     * Maps a day key to a List of UserBinder; an empty list stays here only for today's key,
     * because removeMeet and isEmptyDay drop other emptied days.
     */
    private Map meetsByDate = new HashMap();
    /**
     * Day keys shown in the meet list, kept sorted; it can hold today's key with no entry in
     * meetsByDate, because addMeetList adds today unconditionally. Zero-padded keys sort as
     * strings in date order.
     */
    private List dateKeys = new ArrayList();
    /**
     * Flat rows rebuilt by updateCalendarList: one MeetEvent per meet, or one with a null binder
     * for a day key that has no meets.
     */
    private List meetListItems = new ArrayList();
    /**
     * Filled only through getCachedDate; entries are never removed.
     */
    private HashMap parsedDateCache = new HashMap();
    /**
     * Shared by formatDateKey and parseDateKey, which both overwrite its fields before reading, so
     * each result depends only on that call's input.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * The day in focus; it sets the view title and is reset to now by updateCalendarList when its
     * day has no meets.
     */
    private Date currentDate;
    /**
     * Last index sent to or reported by the day strip; compared before scrolling so an unchanged
     * position causes no scroll.
     */
    private int calendarPosition = 0;
    /**
     * Last index sent to or reported by the meet list, used the same way as calendarPosition.
     */
    private int meetListPosition = 0;
    /**
     * Builds the local-time day key, padding month and day to two digits: month index 2 and day 7
     * give "-03-07" after the year, which makes string order match date order.
     */
    private String formatDateKey(long timestamp){
        calendar.setTimeInMillis(timestamp);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return calendar.get(Calendar.YEAR) + "-" +(month < 10 ? "0" + month : month) + "-" +
               (day < 10 ? "0" + day : day);
    }

    /**
     * Inverse of formatDateKey, returning local midnight for the key; the key must have three
     * numeric parts or parsing throws.
     */
    private Date parseDateKey(String dateKey) {
        String[] parts = dateKey.split("-");
        int year = Integer.parseInt(parts[0]);
        // Calendar months count from zero, so the key's 03 becomes index 2.
        int month = Integer.parseInt(parts[1]) - 1;
        int day = Integer.parseInt(parts[2]);
        calendar.set(year, month, day, 0, 0, 0);
        // Clearing milliseconds makes every parsed date exactly midnight, so equals and contains
        // in buildCalendarItems match the midnight dates built there.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
    /**
     * Parses a key once and returns the same Date object on later calls for that key.
     */
    private Date getCachedDate(String dateKey) {
        if (!parsedDateCache.containsKey(dateKey)) {
            Date date = parseDateKey(dateKey);
            parsedDateCache.put(dateKey, date);
            return date;
        } else {
            return (Date) parsedDateCache.get(dateKey);
        }
    }
    /**
     * With no peer only a warning is logged. Otherwise progress is shown and LiveMeetManager
     * places the call; success stores the session in MXAudioCallManager before navigating to the
     * call, and failure shows an alert. Each callback checks view because onViewDestroy may have
     * detached it before the call finishes.
     */
    private void startAudioCall(final UserBinder binder, final BinderMember member) {
        if (member == null) {
            Log.w(TAG, "startAudioCall: no peer!");
        } else {
            if (view != null) {
                view.showAudioCallProgress();
            }
            LiveMeetManager.getInst().startAudioCall(binder, new UserImpl(member), new ApiCallback<CallSession>() {
                public void onCompleted(CallSession callSession) {
                    // this refers to the anonymous callback, so completion goes through
                    // onCallSessionReady.
                    this.onCallSessionReady(callSession);
                }

                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.showCallFailedAlert();
                        view.hideProgress();
                    }

                }

                public void onCallSessionReady(CallSession callSession) {
                    MXAudioCallManager.getInstance().setCallSession(callSession);
                    if (view != null) {
                        view.navigateToCall(member);
                        view.hideProgress();
                    }
                }
            });
        }
    }
    /**
     * Starts a scheduled meet that has no peer for an audio call; on failure progress is hidden
     * with no alert, unlike the audio-call path.
     */
    private void startMeetFromBinder(UserBinder binder) {
        if (this.view != null) {
            this.view.showStartMeetProgress();
        }
        LiveMeetManager.getInst().startScheduledMeet(binder, null, new LiveMeetManager.OnMeetStartCallback() {
            public void onMeetStarted(String meetingID) {
                if (view != null) {
                    view.navigateToMeet(meetingID);
                    view.hideProgress();
                }
            }

            public void onMeetStartFailed(int errorCode, String errorMessage) {
                if (view != null) {
                    view.hideProgress();
                }

            }
        }, null);
    }

    /**
     * Last millisecond of the local day 30 days from now; addMeet drops meets starting later, and
     * onViewCreate uses it as the end of the loaded range.
     */
    private long getRangeEndMillis() {
        Calendar cal = new GregorianCalendar();
        cal.add(GregorianCalendar.DATE, 30);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    /**
     * The refresh runs on the Timer thread, so it is posted to handler, and the view is checked
     * when the runnable runs rather than when it is posted.
     */
    private void refreshMeetList() {
        this.handler.post(new Runnable() {
            public void run() {
                if (view != null) {
                    view.refreshMeetList();
                }
            }
        });
    }

    /**
     * Adds meets without per-item sorting, then adds today's key so the list always has a today
     * row, and sorts once at the end. A null list changes nothing and adds no today key.
     */
    private void addMeetList(List<UserBinder> meetlist) {
        if (meetlist != null) {
            for(UserBinder binder : meetlist) {
                this.addMeet(binder, false);
            }
            //add today list
            String dateKey = formatDateKey(new Date().getTime());
            if(!dateKeys.contains(dateKey)){
                dateKeys.add(dateKey);
            }

            this.sortDateKeys();
        }
    }
    /**
     * Returns the first strip index on the same local day as date, or -1.
     */
    private int findDateIndex(List<CalendarDayItem> days, Date date){
        int result = -1;
        for(int i=0;i<days.size();i++){
            if(isSameDay(date,days.get(i).getDate())){
                result = i;
                break;
            }
        }
        return result;
    }
    /**
     * Returns the first row on date's day or, failing that, the first row after it, relying on
     * rows being in ascending date order. Rows on days 3, 5 and 8 with a date on day 6 give index
     * 2; a date after every row gives -1.
     */
    private int findMeetIndex(List<MeetEvent> meets, Date date){
        int result = -1;
        for(int i=0;i<meets.size();i++){
            MeetEvent event = meets.get(i);
            if (isSameDay(date, event.getDate())){
                result = i;
                break;
            }
            else{
                // A row dated after the target is the nearest later day, so the list scrolls
                // forward rather than finding nothing.
                if (event.getDate().getTime() > date.getTime())
                {
                    result = i;
                    break;
                }
            }

        }
        return result;
    }
    /**
     * Skips null binders, those with status 10 and meets starting after getRangeEndMillis; there
     * is no lower bound, so past meets are kept. A binder already in its day's list by equals is
     * not added again.
     */
    private void addMeet(UserBinder binder, boolean dynamic) {
        if (binder != null && binder.getStatus() != 10) {
            long meetTime = BinderUtil.getMeetStartTime(binder);
            if (meetTime > getRangeEndMillis()) {
                return;
            }
            String dateKey = formatDateKey(meetTime);
            List meets = (List) this.meetsByDate.get(dateKey);
            if (meets == null) {
                meets = new ArrayList();
                this.meetsByDate.put(dateKey, meets);
                // The key may already exist without a list, as today's key does after addMeetList,
                // so this check prevents a duplicate key.
                if (!dateKeys.contains(dateKey)) {
                    this.dateKeys.add(dateKey);
                }
                // Single meets arriving from callbacks sort immediately; bulk loads pass false and
                // sort once in addMeetList.
                if(dynamic){
                    this.sortDateKeys();
                }
            }
            if (!meets.contains(binder)) {
                meets.add(binder);
            }
        }
    }

    private void sortDateKeys() {
        Collections.sort(this.dateKeys);
    }

    /**
     * Returns the keys as midnight Dates in dateKeys order, which is ascending once sortDateKeys
     * has run.
     */
    private ArrayList getDateList() {
        if (this.dateKeys == null) {
            return null;
        } else {
            Date today = new Date();
            ArrayList dateList = new ArrayList();

            for(int i = 0; i < this.dateKeys.size(); ++i) {
                dateList.add(parseDateKey((String) this.dateKeys.get(i)));
            }
            return dateList;
        }
    }

    /**
     * Produces every key day before today, then today, then the 30 days after it, each of those
     * flagged only if it has a key. Keys for 2 days ago and 3 days ahead give 32 items: day -2,
     * today, and days +1 through +30, with day +3 flagged.
     */
    private ArrayList buildCalendarItems() {
        ArrayList dateList = getDateList();
        // With no keys, today's midnight is added so the strip still starts at today.
        if (dateList == null || dateList.size() <= 0) {
            Calendar c = new GregorianCalendar();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            Date today = c.getTime();
            dateList.add(today);
        }

        ArrayList itemList = new ArrayList();
        Date firstDate = (Date) dateList.get(0);
        Calendar c = new GregorianCalendar();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date today = c.getTime();
        if (firstDate.getTime() > today.getTime()) {
            firstDate = today;
        }
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(firstDate);
        Iterator i$ = dateList.iterator();
        while (i$.hasNext()) {
            Date d = (Date) i$.next();
            // Stops at the first date not before today, which assumes the list is ascending.
            if (!d.before(today)) {
                break;
            }
            itemList.add(new CalendarDayItem(d, true));
        }
        itemList.add(new CalendarDayItem(today, true));
        calendar.setTime(today);
        calendar.add(Calendar.DATE, 30);//show 30days in calendar view

        Date endDate = calendar.getTime();
        // Each pass adds one day; the loop ends once today reaches endDate, so the last item added
        // is today plus 30.
        while (today.before(endDate)) {
            calendar.setTime(today);
            calendar.add(Calendar.DATE, 1);
            today = calendar.getTime();
            // contains uses Date.equals on milliseconds, so a day is flagged only because both
            // sides are local midnight with milliseconds cleared.
            itemList.add(new CalendarDayItem(today, dateList.contains(today)));
        }
        return itemList;
    }
    /**
     * Looks in the list for the binder's current start day first; if the binder is not there, for
     * example after its start time changed, every other day is scanned. An emptied day is dropped
     * unless it is today; returns whether the binder was found.
     */
    private boolean removeMeet(UserBinder binder) {
        if (binder == null) {
            return false;
        }
        long meetTime = BinderUtil.getMeetStartTime(binder);
        String dateKey = formatDateKey(meetTime);
        List meets = (List<UserBinder>) this.meetsByDate.get(dateKey);
        boolean removed = false;
        if (meets != null) {
            removed = removeBinderFromList(binder, meets);
            if (removed) {
                String today = formatDateKey(System.currentTimeMillis());
                if (meets.isEmpty() && !TextUtils.equals(today, dateKey)) {
                    this.meetsByDate.remove(dateKey);
                    this.dateKeys.remove(dateKey);
                }
            }
        }
        // The fallback scan returns right after a removal, so the for-each over dateKeys never
        // continues after dateKeys.remove has changed it.
        if(!removed) {
            for(String key: (List<String>) this.dateKeys){
                if (TextUtils.equals(key, dateKey))
                    continue;
                List otherList = (List)this.meetsByDate.get(key);
                if (otherList != null){
                    removed = removeBinderFromList(binder,otherList);
                    if (removed)
                    {
                        String today = formatDateKey(System.currentTimeMillis());
                        if (otherList.isEmpty() && !TextUtils.equals(today, key)) {
                            this.meetsByDate.remove(key);
                            this.dateKeys.remove(key);
                        }
                        return removed;
                    }
                }
            }
        }

        return removed;
    }

    /**
     * Removes the first non-null element equal to binder and reports whether one was found.
     */
    private boolean removeBinderFromList(UserBinder binder, List meets) {
        for (int i = 0; i < meets.size(); i++)
        {
            UserBinder temp = (UserBinder)meets.get(i);
            if (temp == null || !temp.equals(binder))
                continue;
            meets.remove(temp);
            return true;
        }
        return false;
    }

    /**
     * Remove then re-add moves a meet whose start day changed; if addMeet rejects the new state,
     * such as status 10 or a start beyond the range, the meet simply disappears.
     */
    private void updateMeet(UserBinder binder) {
        if(binder != null && this.dateKeys != null ) {
            this.removeMeet(binder);
            this.addMeet(binder, true);
        }
    }
    /**
     * A zero start time falls back to the view's current date when a view is attached; the call
     * also prunes the day through isEmptyDay.
     */
    private boolean isEmptyDayForMeet(UserBinder binder) {
        long meetTime = BinderUtil.getMeetStartTime(binder);
        Date date = new Date(meetTime);
        if (date.getTime() == 0L && this.view != null) {
            date = this.view.getCurrentDate();
        }
        return this.isEmptyDay(date);
    }
    /**
     * True when the day has no list; an empty list on any day but today is removed along with its
     * key, and true is returned.
     */
    private boolean isEmptyDay(Date date) {
        String dateKey = formatDateKey(date.getTime());
        List meets = (List)this.meetsByDate.get(dateKey);
        if (meets == null) {
            return true;
        } else {
            Date today = new Date();
            if (meets.isEmpty() && !DateUtils.isSameDay(date, today)) {
                this.meetsByDate.remove(dateKey);
                this.dateKeys.remove(dateKey);
                return true;
            } else {
                return false;
            }
        }
    }
    private void updateCalendarList() {
        Log.d(TAG, "updateCalendarList");
        if (this.dateKeys != null && !this.dateKeys.isEmpty()) {
            // isEmptyDay can remove from dateKeys, so the loop walks a copy; iterating dateKeys
            // itself would fail after the first removal.
            List dateKeysCopy = new ArrayList();
            dateKeysCopy.addAll(this.dateKeys);
            Iterator iterator = dateKeysCopy.iterator();

            // drop empty days other than today
            while(iterator.hasNext()) {
                String dateKey = (String)iterator.next();
                // Called only for its pruning; the result is ignored, and today's key with no list
                // is left alone.
                isEmptyDay(parseDateKey(dateKey));
            }
        }
        if (this.meetsByDate != null && this.currentDate != null) {
            List meets = (List)this.meetsByDate.get(formatDateKey(this.currentDate.getTime()));
            // If the focused day has no meets left, focus falls back to now.
            if (meets == null || meets.isEmpty()) {
                this.currentDate = new Date();
            }
        }
        // currentDate must be set before this point; onViewCreate sets it before the first call.
        Log.d(TAG, "updateCalendarList mCurrentDate" + formatDateKey(currentDate.getTime()));
        if (view != null) {
            // The strip is rebuilt to find the focused day's index, which is -1 if that day is not
            // in the strip.
            calendarPosition = findDateIndex(buildCalendarItems(),currentDate);
            view.setListItems(buildCalendarItems(),calendarPosition);
        }

        meetListItems.clear();
        if (this.dateKeys != null && !this.dateKeys.isEmpty()) {
            Iterator it = dateKeys.iterator();

            while (it.hasNext()) {
                String keyDate = (String)it.next();
                List dateMeets = (List)this.meetsByDate.get(keyDate);
                if (dateMeets != null && !dateMeets.isEmpty()) {

                    // Sorts each day's meets in place, so meetsByDate itself ends up ordered.
                    Collections.sort(dateMeets, this.meetTimeComparator);

                    Iterator meetIterator = dateMeets.iterator();

                    while (meetIterator.hasNext()) {
                        UserBinder binder = (UserBinder)meetIterator.next();
                        // Every row carries the day's midnight date, not the meet time, which is
                        // what findMeetIndex compares against.
                        meetListItems.add(new MeetEvent(parseDateKey(keyDate), keyDate, binder));
                    }

                }
                else
                    meetListItems.add(new MeetEvent(parseDateKey(keyDate), keyDate, null));
            }
        }
        if (this.view != null) {
            // The index is found before setCurrentDate so the title and the list position refer to
            // the same day.
            meetListPosition = findMeetIndex(meetListItems, currentDate);
            setCurrentDate(currentDate);
            view.setMeetListData(meetListItems, meetListPosition);
        }
    }
    /**
     * Besides storing the date, updates the view title using the flags passed to formatDateTime.
     */
    private void setCurrentDate(Date date)
    {
        currentDate = date;
        if (view != null)
        {
            // month and year only
            String mCurrentDateString = android.text.format.DateUtils.formatDateTime(ApplicationDelegate.getContext(), currentDate.getTime(), 308);
            view.setTitle(mCurrentDateString);
        }
    }

    /**
     * For meets that are neither started nor in the future, the real start time is used; otherwise
     * the scheduled start time.
     */
    private long getSortTimeMillis( UserBinder binder) {
        return !binder.isMeetStarted() && !BinderUtil.isFutureMeet(binder) ? BinderUtil.getMeetRealStartTime(binder) : BinderUtil.getMeetStartTime(binder);
    }
    /**
     * Orders keys by their cached parsed dates, returning 0 when either parse result is null.
     */
    private Comparator dateKeyComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            return this.compareDateKeys((String)o1, (String)o2);
        }

        public int compareDateKeys(String d1, String d2) {
            Date date1 = getCachedDate(d1);
            Date date2 = getCachedDate(d2);
            return date1 != null && date2 != null ? date1.compareTo(date2) : 0;
        }
    };

    /**
     * Orders meets by getSortTimeMillis, using the sign of the difference cast to int.
     */
    private Comparator meetTimeComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            return this.compareMeetTimes((UserBinder)o1, (UserBinder)o2);
        }

        public int compareMeetTimes(UserBinder b1, UserBinder b2) {
            return (int)(getSortTimeMillis(b1) - getSortTimeMillis(b2));
        }
    };

    @Override
    public void startAdhocMeet() {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
        } else {
            String meetName = ApplicationDelegate.getString(R.string._Meet, new Object[]{MyProfileInteractorImpl.getInstance().getCurrentUser().getName()});
            LiveMeetManager.getInst().startMeet(meetName, null, new LiveMeetManager.OnMeetStartCallback() {
                public void onMeetStarted(String meetingID) {
                    if (view != null) {
                        view.navigateToMeet(meetingID);
                        view.hideProgress();
                    }

                }

                public void onMeetStartFailed(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                    }

                }
            });
            if (this.view != null) {
                this.view.showProgress();
            }
        }
    }

    @Override
    public void startScheduledMeet(UserBinder binder) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
        } else if (binder != null && binder.isMeet()) {
            if (binder.isMeetStarted()) {
                this.joinMeet(binder);
            } else {
                BinderMember peer = BinderUtil.getSecondParticipant(binder);
                Log.i(TAG, "startScheduledMeet: peer={}", new Object[]{peer});
                boolean audioCall = peer != null && MXUIFeatureConfig.hasVOIP();
                if (audioCall) {
                    this.startAudioCall(binder, peer);
                } else {
                    this.startMeetFromBinder(binder);
                }
            }
        } else {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
        }

    }

    @Override
    public void joinMeet(UserBinder binder) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
        } else {
            Log.d("CalendarPresenterImpl","joinMeet meetId"+binder.getSessionKey());
            if(TextUtils.isEmpty(binder.getSessionKey())){
                return;
            }
            if (this.view != null) {
                this.view.showProgress();
            }

            LiveMeetManager.getInst().joinMeet(binder.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
                @Override
                public void onMeetJoined(String meetingID) {
                    if (view != null) {
                        view.navigateToMeet(meetingID);
                        view.hideProgress();
                    }
                }

                @Override
                public void onMeetJoinFailed(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onPersonalRoomJoined(LiveMeetManager.PersonalRoomState personalRoomState) {

                }
            }, null);
        }

    }

    @Override
    public void joinAudioCall(final UserBinder binder) {
        if (view != null) {
            this.view.showProgress();
        }
        MeetImpl meet = new MeetImpl(binder);
        LiveMeetManager.getInst().joinAudioCall(meet, new ApiCallback<CallSession>() {
            public void onCallSessionReady(CallSession callSession) {
                Log.i(TAG, "joinAudioCall: completed");

                MXAudioCallManager.getInstance().setCallSession(callSession);
                if (view != null) {
                    view.hideProgress();
                    view.navigateToAudioCall(binder);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onCompleted(CallSession callSession) {
                onCallSessionReady(callSession);
            }
        });
    }

    @Override
    public void acceptMeet(UserBinder binder) {
        if (this.userMeetsInteractor != null) {
            if (this.view != null) {
                this.view.showProgress();
            }
            this.userMeetsInteractor.acceptMeet(binder, new Interactor.Callback<UserBinder>() {
                public void onMeetResult(UserBinder meet) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                public void onError(int errCode, String errMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                public void onCompleted(UserBinder meet) {
                    onMeetResult(meet);
                }
            });
        }
    }

    @Override
    public void declineMeet(UserBinder binder, final InviteesVO invitees) {
        if (this.userMeetsInteractor != null) {
            if (this.view != null) {
                this.view.showProgress();
            }
            this.userMeetsInteractor.declineMeet(binder, new Interactor.Callback<UserBinder>() {
                public void onMeetResult(UserBinder meet) {
                    if (view != null) {
                        view.hideProgress();
                        view.onDeclineMeetSuccess(invitees);
                    }
                }

                public void onError(int errCode, String errMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                public void onCompleted(UserBinder meet) {
                    onMeetResult(meet);
                }
            });
        }
    }
    /**
     * initialize gets its interactor only through this method, so overriding it changes the
     * interactor used.
     */
    UserMeetsInteractor createUserMeetsInteractor() {
        return new UserMeetsInteractorImpl();
    }

    @Override
    public void initialize(Void arg) {
        this.userMeetsInteractor = this.createUserMeetsInteractor();
        this.userMeetsInteractor.setOnUserMeetCallback(this);
        BusProvider.getInstance().register(this);
    }
    @Override
    public void onViewCreate(CalendarFragmentView view) {
        this.view = view;
        this.currentDate = new Date();
        if (this.view != null) {
            this.view.showProgress();
        }
        List<UserBinder> meetList = new ArrayList<>();
        if (this.userMeetsInteractor != null) {
            this.userMeetsInteractor.subscribeMeets(new Interactor.Callback<Collection<UserBinder>>() {
                public void onMeetsLoaded(Collection<UserBinder> meets) {
                 meetList.addAll(new ArrayList(meets));
                }

                public void onError(int errCode, String errMsg) {
                }

                public void onCompleted(Collection<UserBinder> items) {
                    onMeetsLoaded(items);
                }
            });
            long timeStart = (new GregorianCalendar()).getTimeInMillis();
            long timeEnd = getRangeEndMillis();
            if (!meetList.isEmpty()) {
                long start = BinderUtil.getMeetStartTime(meetList.get(0));
                // A first meet starting 3 days ago moves timeStart back 3 days; one starting after
                // timeEnd leaves timeStart at now.
                if (start < timeEnd) {
                    timeStart = start;
                }
            }

            // Cleared so only the ranged subscription's meets are grouped.
            meetList.clear();
            this.userMeetsInteractor.subscribeMeets(timeStart, timeEnd, new Interactor.Callback<Collection<UserBinder>>() {
                public void onMeetsLoaded(Collection<UserBinder> meets) {
                    meetList.addAll(new ArrayList(meets));
                }

                public void onError(int errCode, String errMsg) {
                }

                public void onCompleted(Collection<UserBinder> items) {
                    onMeetsLoaded(items);
                }
            });
            if (this.view != null) {
                this.view.hideProgress();
            }
        }
        // Only meetsByDate is cleared here; dateKeys is cleared by onViewDestroy, so a view
        // created after a destroy starts with no keys.
        if (this.meetsByDate != null) {
            this.meetsByDate.clear();
        }
        addMeetList(new ArrayList(meetList));

        updateCalendarList();
    }


    @Override
    public void onViewDestroy() {
        this.view = null;
        if (this.meetsByDate != null) {
            this.meetsByDate.clear();
        }
        if (this.dateKeys != null) {
            this.dateKeys.clear();
        }
    }

    @Override
    public void cleanup() {

        if (this.userMeetsInteractor != null) {
            this.userMeetsInteractor.cleanup();
            this.userMeetsInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }
    @Override
    public void onMeetsCreated(List<UserBinder> binderList) {
        Log.d(TAG, "onMeetsCreated");

        Iterator i$ = binderList.iterator();

        while(i$.hasNext()) {
            UserBinder binder = (UserBinder)i$.next();
            this.addMeet(binder, true);
        }

        if (this.view != null) {
            this.view.notifyItemsAdded(binderList);

            this.updateCalendarList();
        }
    }

    @Override
    public void onMeetsDeleted(List<UserBinder> binderList) {
        Log.d(TAG, "onMeetsDeleted");
        boolean isEmptyDay = false;

        UserBinder binder;
        for(Iterator i$ = binderList.iterator(); i$.hasNext(); isEmptyDay = this.isEmptyDayForMeet(binder) || isEmptyDay) {
            binder = (UserBinder)i$.next();
            this.removeMeet(binder);
        }

        this.updateCalendarList();
    }

    @Override
    public void onMeetsUpdated(List<UserBinder> binderList) {
        Log.d(TAG, "onMeetsUpdated");
        boolean isEmptyDay = false;

        UserBinder binder;
        for(Iterator i$ = binderList.iterator(); i$.hasNext(); isEmptyDay = this.isEmptyDayForMeet(binder) || isEmptyDay) {
            binder = (UserBinder)i$.next();
            this.updateMeet(binder);
        }

        if (this.view != null) {
            this.view.notifyItemsUpdated(binderList);
            this.updateCalendarList();
        }

    }
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int eventID = event.getId();
        switch(eventID) {
            case ActionEvent.ACTION_MEET_STARTED:
            case ActionEvent.ACTION_MEET_ENDED:
                if (this.view != null) {
                    this.view.notifyItemsUpdated(null);
                }


        }
    }



    @Override
    public String getUserName(BinderObject item) {
        if (item == null) {
            return "";
        } else {
            String name = item.getOwner().getName();
            return TextUtils.isEmpty(name) ? "" : name;
        }
    }
    @Override
    public void startTimer() {
        if (this.refreshTimer == null) {
            this.refreshTimer = new Timer();
            this.refreshTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    refreshMeetList();
                }
            }, 300000L, 300000L);
        }
    }

    @Override
    public void stopTimer() {
        this.refreshTimer.cancel();
        this.refreshTimer.purge();
        this.refreshTimer = null;
    }

    /**
     * Compares the two dates by their formatted local day, month and year, ignoring time of day.
     */
    public boolean isSameDay(Date day1, Date day2) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String day1str =sdf.format(day1);
        String day2str = sdf.format(day2);
        if (day1str.equals(day2str))  return true;
        return false;
    }

    @Override
    public void setCalendarListPosition(int position, boolean focusChanged) {
        calendarPosition = position;
        List<CalendarDayItem> days = buildCalendarItems();
        if(days != null && position >= 0 && position < days.size()){
            CalendarDayItem day = days.get(position);
            Date date = day.getDate();
            if(focusChanged){
                int scrollPosition = findMeetIndex(meetListItems, date);
                Log.d(TAG, "setCalendarListPosition scrollPosition = " + scrollPosition);
                if (this.view != null && scrollPosition != -1 && meetListPosition != scrollPosition) {
                    meetListPosition = scrollPosition;
                    view.scrollToMeetPosition(scrollPosition);
                }
            }
            setCurrentDate(date);
        }
    }

    @Override
    public void setMeetListPosition(int position, boolean focusChanged) {
        meetListPosition = position;
        if(meetListItems != null && !meetListItems.isEmpty() ){
            if(position >= 0 && position < meetListItems.size()){
                MeetEvent eventItem = (MeetEvent) meetListItems.get(position);
                Date date = new Date(eventItem.getDate().getTime());
                if(focusChanged){
                    UserBinder meet = eventItem.getUserBinder();
                    if (meet != null) {
                        date.setTime(BinderUtil.getMeetStartTime(meet));
                    }
                    int scrollPosition = findDateIndex(buildCalendarItems(), date);
                    Log.d(TAG, "setMeetListPosition scrollPosition = " + scrollPosition);
                    if (this.view != null && scrollPosition != -1 && calendarPosition != scrollPosition) {
                        calendarPosition = scrollPosition;
                        view.smoothScrollToCalendarPosition(scrollPosition);
                    }
                }
                setCurrentDate(date);
            }
        }
    }

    @Override
    public void switchToToday() {
        Date date = new Date();
        int scrollPosition = findDateIndex(buildCalendarItems(), date);
        if (this.view != null && scrollPosition != -1 && calendarPosition != scrollPosition) {
            calendarPosition = scrollPosition;
            view.scrollToCalendarPosition(scrollPosition);
        }

        scrollPosition = findMeetIndex(meetListItems, date);
        Log.d(TAG, "switchToToday scrollPosition = " + scrollPosition);
        if (this.view != null && scrollPosition != -1 && meetListPosition != scrollPosition) {
            meetListPosition = scrollPosition;
            view.scrollToMeetPosition(scrollPosition);
        }
        setCurrentDate(date);
    }

    @Override
    public Date getCurrentDate() {
        return currentDate;
    }
}
