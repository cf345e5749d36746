/*
 * Supplies the host name NtpQuery resolves and queries for time.
 */
package com.dranotix.presence.clock;

public interface HostProvider {
    String getHost();
}
