/*
 * Reads system time, treating exactly zero milliseconds as unavailable and throwing
 * AssertionError.
 */
package com.dranotix.presence.clock;

final class WallClock {
    static long currentMillis() {
        long milliseconds = System.currentTimeMillis();
        if (milliseconds == 0) {
            throw new AssertionError("system clock error: system time unavailable");
        }
        return milliseconds;
    }
}
