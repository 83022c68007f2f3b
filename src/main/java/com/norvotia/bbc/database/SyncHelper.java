/*
 * Fetches lessons released after the last stored sync time through a Parse query and inserts each
 * into the local database through DatabaseIO. It reports the outcome with a toast and, if one is
 * set, an ActivityListener callback. newInstance hands out one shared instance, and
 * setActivityListener must be called before syncObjects for its result to be reported. The query
 * result arrives in a background callback after syncObjects returns, so isSyncing stays true while
 * the query is pending. The newest release time seen is stored under "DATE_SYNC" for the next run.
 */
package com.norvotia.bbc.database;

import android.content.Context;
import android.text.TextUtils;

import com.norvotia.bbc.R;
import com.norvotia.bbc.listener.CallbackListener;
import com.norvotia.bbc.util.Connectivity;
import com.norvotia.bbc.util.MUtil;
import com.norvotia.bbc.util.StorageUtil;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SyncHelper implements KEYConstants {
    private static SyncHelper syncHelper;
    private Context context;
    private boolean isSyncing;
    private CallbackListener.ActivityListener activityListener;
    /**
     * Maps category keys, as sent in the remote objects' category field, to the names shown in the
     * toast. Lessons whose category has no entry here are still inserted and counted but add no
     * name.
     */
    private HashMap<String, String> appNames = new HashMap<>();

    public SyncHelper(Context context) {
        this.context = context;
        appNames.put("6MinuteEnglish", "6 Minute English");
        appNames.put("6MinuteGrammar1", "6 Minute Grammar (Lower-Intermediate)");
        appNames.put("Lingohack", "LingoHack");
        appNames.put("Drama", "Drama");
        appNames.put("NewsReview", "News Review");
        appNames.put("TheEnglishWeSpeak", "The English We Speak");
    }

    /**
     * The first call creates the instance and keeps its context. Later calls return the same
     * object and ignore the context they pass.
     */
    public static SyncHelper newInstance(Context context) {
        if (syncHelper == null) {
            syncHelper = new SyncHelper(context);
        }
        return syncHelper;
    }

    /**
     * show controls only the "No new lessons." toast. The offline toast and the count or "Updated"
     * toast appear regardless.
     */
    public void syncObjects(final boolean show) {
        // When offline, the method reports false and returns before isSyncing is set, so no query
        // starts.
        if (!Connectivity.isConnected(getContext())) {
            if (activityListener != null) {
                activityListener.onCallback(false);
            }
            MUtil.toastMessage(getContext(), getContext().getString(R.string.network_pull_message));
            return;
        }
        try {
            isSyncing = true;
            // The stored value is written in GMT to the millisecond with syncFormat below, and read
            // back the same way in any time zone. The default, and a value stored before in the
            // Date.toString() form, has no milliseconds.
            final SimpleDateFormat syncFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss.SSS zzz yyyy", Locale.US);
            syncFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String lastSync = StorageUtil.loadString(getContext(), "DATE_SYNC", "Sat Mar 24 00:00:00 GMT 2018");
            // Parsing with a ParsePosition returns null instead of throwing when the text doesn't
            // fit the millisecond pattern, and that null selects the fallback below.
            Date lastDate = syncFormat.parse(lastSync, new ParsePosition(0));
            ParseQuery query = ParseQuery.getQuery("BBC");
            // The fallback parse(String) throws ParseException for text that fits neither pattern,
            // and the catch below then reports false. whereGreaterThan is strict, so the lesson
            // whose time was stored last is not fetched again.
            query.whereGreaterThan(KEY_RELEASED, lastDate != null ? lastDate
                    : new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(lastSync));
            // Ascending order makes the last object the newest, and that object's time is the one
            // saved.
            query.orderByAscending(KEY_RELEASED);
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e == null) {
                        if (objects.size() > 0) {
                            int n = objects.size() - 1;
                            // Release dates go into the database as day-only text in the default
                            // time zone. The full time is kept only in DATE_SYNC.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            int lesson = 0;
                            String apps = "";
                            for (int i = 0; i <= n; i++) {
                                ParseObject object = objects.get(i);
                                // Only inserts that return true count toward lesson and add a
                                // name. A false result still lets the loop go on.
                                if (DatabaseIO.database(getContext()).insertLesson(object.getString(KEY_TITLE),
                                        object.getString(KEY_CONTENT),
                                        object.getString(KEY_CATEGORY),
                                        object.getString(KEY_AUDIO),
                                        format.format(object.getDate(KEY_RELEASED)))) {
                                    ++lesson;
                                    String app = appNames.get(object.getString(KEY_CATEGORY));
                                    if (!TextUtils.isEmpty(app)) {
                                        // A name is followed by a period only when it comes from
                                        // the last object, and otherwise by a comma and a space.
                                        apps += app + (i == n ? "." : ", ");
                                    }
                                }
                                // remember the newest release date for the next sync
                                if (i == n) {
                                    // The time is stored whether or not that last insert
                                    // succeeded, so the next sync starts after it either way.
                                    String dateSync = syncFormat.format(object.getDate(KEY_RELEASED));
                                    StorageUtil.storeString(getContext(), "DATE_SYNC", dateSync);
                                }
                            }

                            // Success is reported whenever objects came back, even if no insert
                            // returned true.
                            if (activityListener != null) {
                                activityListener.onCallback(true);
                            }
                            // n is the last index, so cases 0 to 2 cover one to three fetched
                            // objects. For example, with two objects in categories Drama and
                            // NewsReview, both inserted, the toast reads "2 lessons added to
                            // Drama, News Review." Four or more objects give just "Updated".
                            switch (n) {
                                case 0:
                                case 1:
                                case 2:
                                    MUtil.toastMessage(getContext(), lesson + " lessons added to " + apps);
                                    break;
                                default:
                                    MUtil.toastMessage(getContext(), "Updated");
                                    break;
                            }
                        } else {
                            if (show) {
                                MUtil.toastMessage(getContext(), "No new lessons.");
                            }
                            if (activityListener != null) {
                                activityListener.onCallback(false);
                            }
                        }
                    } else if (activityListener != null) {
                        // A query error reports false, as the offline case does.
                        activityListener.onCallback(false);
                    }
                    // Reached on the success, empty and error paths alike, so the flag clears once
                    // the query has answered.
                    isSyncing = false;
                }
            });
        } catch (Exception e) {
            // Catches setup failures such as an unparseable stored date. The callback runs after
            // this method returns, so errors inside it are not caught here.
            e.printStackTrace();
            isSyncing = false;
            if (activityListener != null) {
                activityListener.onCallback(false);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public boolean isSyncing() {
        return isSyncing;
    }

    /**
     * Holds one listener at a time. Each call replaces the previous one, and null stops the
     * callbacks.
     */
    public void setActivityListener(CallbackListener.ActivityListener activityListener) {
        this.activityListener = activityListener;
    }
}
