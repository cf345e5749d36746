package com.dranotix.presence.clock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;

final class NtpQuery {
    private static org.apache.commons.net.ntp.NTPUDPClient ntpClient = new org.apache.commons.net.ntp.NTPUDPClient();

    /**
     * Blocks the calling thread for up to the ten second timeout. Failing to open the socket,
     * resolve the host, get a reply or find the offset in it all go to onFailure. The socket is
     * closed whatever the callbacks do.
     */
    static void query(HostProvider sourceProvider, SecureEntryClock.SyncCallback callback) {
        ntpClient.setDefaultTimeout(10000); // 10 second default timeout
        try {
            ntpClient.open();
            try {
                InetAddress ntpServerAddress = InetAddress.getByName(sourceProvider.getHost());
                org.apache.commons.net.ntp.TimeInfo timeInfo = ntpClient.getTime(ntpServerAddress);
                org.apache.commons.net.ntp.TimeStamp timeStamp = timeInfo.getMessage().getTransmitTimeStamp();
                // The offset is only available after computeDetails. The transmit timestamp is
                // taken straight from the server message.
                timeInfo.computeDetails();
                Long offset = timeInfo.getOffset();
                if (offset != null) {
                    callback.onSuccess(offset, timeStamp.getDate());
                } else {
                    callback.onFailure();
                }
            } catch (IOException e) {
                e.printStackTrace();
                callback.onFailure();
            }
        } catch (SocketException e) {
            e.printStackTrace();
            callback.onFailure();
        } finally {
            ntpClient.close();
        }
    }
}
