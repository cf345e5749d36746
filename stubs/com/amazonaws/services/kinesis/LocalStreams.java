// Stubs-only helper for the AWS Kinesis client stand-in (not part of aws-android-sdk-kinesis), written
// for this project. It is the in-memory store of the streams that AmazonKinesisClient.putRecord appends
// to; a stand-in server in the same JVM takes the records out with takeRecords.
package com.amazonaws.services.kinesis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocalStreams {

    private static final Map<String, List<byte[]>> streams = new HashMap<>();
    private static long lastSequenceNumber;

    private LocalStreams() {
    }

    // Appends a record to the stream and returns its sequence number, which increases with each record.
    static synchronized long append(String streamName, byte[] data) {
        List<byte[]> records = streams.get(streamName);
        if (records == null) {
            records = new ArrayList<>();
            streams.put(streamName, records);
        }
        records.add(data);
        return ++lastSequenceNumber;
    }

    // Returns the records of the stream so far, oldest first, and removes them from the stream.
    public static synchronized List<byte[]> takeRecords(String streamName) {
        List<byte[]> records = streams.remove(streamName);
        return records == null ? new ArrayList<byte[]>() : records;
    }
}
