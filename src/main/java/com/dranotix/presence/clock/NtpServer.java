/*
 * Fixed set of public NTP host names, each a HostProvider; SecureEntryClock defaults to the pool
 * entry.
 */
package com.dranotix.presence.clock;

enum NtpServer implements HostProvider {
    APPLE("time.apple.com"),
    GOOGLE("time.google.com"),
    MICROSOFT("time.microsoft.com"),
    NTP_POOL_PROJECT("pool.ntp.org");

    private String host;

    NtpServer(String host) {
        this.host = host;
    }

    @Override
    public String getHost() {
        return host;
    }
}
