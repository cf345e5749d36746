package com.dranotix.presence.clock;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dranotix.presence.Broadcasts;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The store, cached record, server and executor are static, so every caller shares them.
 */
public final class SecureEntryClock {

    private Context appContext;

    private static SecureEntryClock instance;
    private static TimeStore store;
    private static TimeRecord cachedTime;

    private static HostProvider server = NtpServer.NTP_POOL_PROJECT;
    /**
     * One worker thread runs syncs one at a time, in the order they were submitted.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Callback for returning data on time sync.
     */
    public interface SyncCallback {
        void onSuccess(long offset, Date timestamp);
        void onFailure();
    }

    private SecureEntryClock(Context context) {
        // Holds the application context so the singleton does not keep an activity alive.
        appContext = context.getApplicationContext();
        SharedPreferences preferences =
                appContext.getSharedPreferences("com.dranotix.presence.secure_entry_preferences", Context.MODE_PRIVATE);
        store = new SharedPrefsTimeStore(preferences);
    }

    public static SecureEntryClock getInstance(Context context) {
        // Not synchronized. The first caller's context builds the instance and later contexts are
        // ignored.
        if (instance == null) {
            instance = new SecureEntryClock(context);
        }
        return instance;
    }

    /**
     * Call to obtain current tamper-proof wall clock time from the persisted sync.
     *
     * @return the current time, or null if no sync has been stored
     */
    public Date now() {
        // Reads the store on every call, so the most recently written sync is returned.
        cachedTime = store.read();
        if (cachedTime != null) {
            return new Date(cachedTime.getTime());
        }
        return null;
    }

    /**
     * Initiate NTP sync without a callback; status is still broadcast. For a custom callback use
     * {@link SecureEntryClock#sync(SyncCallback)}.
     */
    public void syncNow() {
        this.sync(null);
    }

    /**
     * Initiate sync to NTP server, returning status via callback.
     */
    public void sync(final SyncCallback callback) {
        loadCachedTime();
        // When offline, the executor is skipped and the callback and OFFLINE broadcast run on the
        // caller's thread.
        if (isNetworkAvailable()) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // The callbacks below run on the executor thread, not the caller's thread.
                    NtpQuery.query(server, new SyncCallback() {
                        @Override
                        public void onSuccess(long offset, Date timestamp) {
                            // save response
                            cachedTime = new TimeRecord(offset);
                            // The record is persisted before anyone is notified, so a listener
                            // calling now() sees the new sync.
                            store.write(cachedTime);
                            // return response to caller
                            if (callback != null) {
                                callback.onSuccess(offset, timestamp);
                            }
                            // broadcast status
                            Broadcasts.send(appContext,
                                    "com.dranotix.presence.time.SecureEntryClock.NTP_SYNC_COMPLETE");
                        }

                        @Override
                        public void onFailure() {
                            // return response to caller
                            if (callback != null) {
                                callback.onFailure();
                            }
                            // broadcast status
                            Broadcasts.send(appContext,
                                    "com.dranotix.presence.time.SecureEntryClock.NTP_SYNC_FAIL");
                        }
                    });
                }
            });
        } else {
            // return response to caller
            if (callback != null) {
                callback.onFailure();
            }
            // broadcast status
            Broadcasts.send(appContext, "com.dranotix.presence.time.SecureEntryClock.NTP_SYNC_OFFLINE");
        }
    }

    /*
     * Check for network connectivity.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /*
    * Load the stored time record into memory.
    */
    private void loadCachedTime() {
        TimeRecord record = store.read();
        if (record == null) {
            cachedTime = null;
        } else {
            cachedTime = record;
        }
    }
}
