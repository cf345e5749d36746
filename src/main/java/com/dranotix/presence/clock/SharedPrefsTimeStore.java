/*
 * Persists a TimeRecord as long entries in SharedPreferences and rebuilds it from them;
 * SecureEntryClock reads it in now() and sync, and writes after a successful query.
 */
package com.dranotix.presence.clock;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

final class SharedPrefsTimeStore implements TimeStore {

    private final SharedPreferences prefs;

    SharedPrefsTimeStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public TimeRecord read() {
        TimeRecord record = null;
        Map<String, ?> storedKeys = prefs.getAll();
        // An empty file yields null, which now() reports as no stored sync.
        if (storedKeys.size() > 0) {
            Map<String, Long> saved = new HashMap<>();
            for (Map.Entry<String, ?> setting : storedKeys.entrySet()) {
                // Entries of any other type are skipped.
                if (setting.getValue() instanceof Long) {
                    saved.put(setting.getKey(), (Long) setting.getValue());
                }
            }
            record = new TimeRecord(saved);
        }
        return record;
    }

    @Override
    public void write(TimeRecord timeRecord) {
        Map<String, Long> settings = timeRecord.getValues();
        for (Map.Entry<String, Long> setting : settings.entrySet()) {
            // Each key is applied separately and asynchronously.
            prefs.edit().putLong(setting.getKey(), setting.getValue()).apply();
        }
    }
}
