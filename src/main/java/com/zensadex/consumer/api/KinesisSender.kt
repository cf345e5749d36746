/*
 * Puts one string record onto an Amazon Kinesis stream using Cognito credentials, with the network
 * call made in an AsyncTask. createCredentialsProvider builds a caching Cognito provider in the US
 * East 1 region. sendRecord then hands that provider, the stream name and the payload to a fresh
 * PutRecordTask. Each record gets a random UUID as its partition key, so records do not share
 * keys.
 */
package com.zensadex.consumer.api

import android.content.Context
import android.os.AsyncTask
import com.amazonaws.AmazonClientException
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.auth.CognitoCredentialsProvider
import com.amazonaws.regions.Regions
import com.amazonaws.services.kinesis.AmazonKinesisClient
import com.amazonaws.services.kinesis.model.PutRecordResult
import java.nio.ByteBuffer
import java.util.UUID

object KinesisSender {

    fun createCredentialsProvider(context: Context, identityPoolId: String): CognitoCachingCredentialsProvider {
        return CognitoCachingCredentialsProvider(context, identityPoolId, Regions.US_EAST_1)

    }

    /**
     * The put runs off the main thread; postCheckIn then runs on the main thread with the put
     * result, or null when the put failed.
     */
    fun sendRecord(credentialsProvider: CognitoCredentialsProvider, streamName: String, dataString: String, postCheckIn: (PutRecordResult?) -> Unit) {

        // A new task is made per call, because an AsyncTask instance can be executed only once.
        val task = PutRecordTask(credentialsProvider, streamName, dataString, postCheckIn)
        task.execute()

    }

    private fun newUuid(): String {
        return UUID.randomUUID().toString()
    }

    private class PutRecordTask(
            private val credentialsProvider: CognitoCredentialsProvider,
            private val streamName: String,
            private val dataString: String,
            private val postCheckIn: (PutRecordResult?) -> Unit
        ) : AsyncTask<Void, Void, PutRecordResult>() {

        override fun doInBackground(vararg ignore: Void): PutRecordResult? {
            // Kotlin's toByteArray encodes as UTF-8 by default.
            val dataAsBytes = dataString.toByteArray()

            val record : ByteBuffer = ByteBuffer.wrap(dataAsBytes)
            val partitionKey : String = KinesisSender.newUuid()
            // A new client is built for every record, drawing credentials from the provider passed
            // in.
            val client = AmazonKinesisClient(credentialsProvider)
            return try {
                client.putRecord(streamName, record, partitionKey)
            } catch (e: AmazonClientException) {
                null
            }
        }

        override fun onPostExecute(result: PutRecordResult?) {
            postCheckIn(result)
        }

    }
}
