// Stand-in for the AWS Kinesis PutRecordResult (com.amazonaws:aws-android-sdk-kinesis), written for
// this project because no registry serves it. It carries the shard id and sequence number that the
// AmazonKinesisClient stand-in gave the record.
package com.amazonaws.services.kinesis.model;

public class PutRecordResult {

    private String shardId;
    private String sequenceNumber;

    public String getShardId() {
        return shardId;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
}
