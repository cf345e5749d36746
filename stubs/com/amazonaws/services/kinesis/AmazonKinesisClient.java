// Stand-in for the AWS Kinesis client (com.amazonaws:aws-android-sdk-kinesis), written for this project
// because no registry serves it. putRecord appends the record to an in-memory stream in LocalStreams
// instead of calling AWS; the credentials provider is kept but never asked for credentials.
package com.amazonaws.services.kinesis;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.kinesis.model.PutRecordResult;

import java.nio.ByteBuffer;

public class AmazonKinesisClient {

    private static final String SHARD_ID = "shardId-000000000000";

    private final AWSCredentialsProvider awsCredentialsProvider;

    public AmazonKinesisClient(AWSCredentialsProvider awsCredentialsProvider) {
        this.awsCredentialsProvider = awsCredentialsProvider;
    }

    public PutRecordResult putRecord(String streamName, ByteBuffer data, String partitionKey) {
        ByteBuffer source = data.duplicate();
        byte[] bytes = new byte[source.remaining()];
        source.get(bytes);
        long sequenceNumber = LocalStreams.append(streamName, bytes);

        PutRecordResult result = new PutRecordResult();
        result.setShardId(SHARD_ID);
        result.setSequenceNumber(String.valueOf(sequenceNumber));
        return result;
    }
}
