package com.dranotix.presence.clock;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of an NTP sync: the offset in milliseconds to add to the device clock to get the
 * server time.
 */
final class TimeRecord {
    private static final String KEY_OFFSET = "offset";

    private final long offset;

    TimeRecord(long offset) {
        this.offset = offset;
    }

    /**
     * Rebuilds a record from the values that {@link #getValues()} wrote.
     */
    TimeRecord(Map<String, Long> values) {
        this(values.get(KEY_OFFSET));
    }

    /**
     * The current device time corrected by the stored offset.
     */
    long getTime() {
        return WallClock.currentMillis() + offset;
    }

    Map<String, Long> getValues() {
        Map<String, Long> values = new HashMap<>();
        values.put(KEY_OFFSET, offset);
        return values;
    }
}
