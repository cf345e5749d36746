/*
 * Abstracts where SecureEntryClock saves and loads its single TimeRecord.
 */
package com.dranotix.presence.clock;

interface TimeStore {
    TimeRecord read();
    void write(TimeRecord timeRecord);
}
