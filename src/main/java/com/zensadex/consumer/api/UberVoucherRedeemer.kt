/*
 * Redeems an Uber voucher code through its own Retrofit client aimed at AppConfig.uberApiBaseUrl
 * and reports the outcome through a three-way callback. redeemVoucher sends the code with the Uber
 * access token as a bearer header and queues the call. RedeemVoucherResponseCallback then maps a
 * 2xx status to onSuccess, 401 to onUnauthorized and every other status or failure to onError with
 * a RedeemVoucherError. The Retrofit instance is built once, when the object initializes, and is
 * shared by every call, including for decoding error bodies.
 */
package com.zensadex.consumer.api

import android.os.Build
import android.util.Log
import com.zensadex.consumer.AppConfig
import com.zensadex.consumer.api.endpoint.UberEndpoint
import com.zensadex.consumer.api.model.UberRedeemVoucherBody
import com.zensadex.consumer.api.model.UberVoucherError
import com.squareup.moshi.Moshi
import com.squareup.moshi.Rfc3339DateJsonAdapter
import com.uber.sdk.core.auth.AccessToken
import java.util.Date
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.internal.Version
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * An encapsulation of state and logic regarding redeeming Uber vouchers.
 */
object UberVoucherRedeemer {

    /**
     * Built when the object initializes, so the first use of UberVoucherRedeemer sets up the HTTP
     * client and Moshi.
     */
    private val retrofit = setupRetrofit()

    interface RedeemVoucherCallback {
        fun onSuccess()
        fun onError(error: RedeemVoucherError)
        fun onUnauthorized()
    }

    data class RedeemVoucherError(val internalErrorMessage: String, val uberError: UberVoucherError?, val throwable: Throwable?) {

        /**
         * One known Uber code gets a fixed message; otherwise Uber's own message is used, and with
         * no error or no message, a generic one.
         */
        val userMessage: String get() {
            return when (uberError?.code) {
                "code_already_redeemed" -> "You have already applied Uber credit for this event to this Uber account."
                else -> uberError?.message ?: "Sorry, we encountered a problem. Please try again."
            }
        }

    }

    fun redeemVoucher(token: AccessToken, voucherCode: String, callback: RedeemVoucherCallback) {
        val endpoint = retrofit.create(UberEndpoint::class.java)

        val authHeader = "Bearer ${token.token}"
        val body = UberRedeemVoucherBody(voucherCode)

        val call = endpoint.redeemVoucher(authHeader, body)
        call.enqueue(RedeemVoucherResponseCallback(callback))
    }

    private fun setupRetrofit(): Retrofit {
        // Request lines only, so the bearer token in the headers stays out of the log
        val loggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)

        // Built once at setup, so the OS release in it is read only when the object initializes.
        val userAgent =
                "Android ${Build.VERSION.RELEASE}; " +
                "com.zensadex.consumer; " +
                "1.7.6 Build: 901; " +
                "${Version.userAgent()};"
        // The first interceptor adds the JSON content headers, the app header and the user agent
        // to every request made through this client.
        val httpClient = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    chain.proceed(chain.request().newBuilder()
                            .addHeader("Accept", "application/json")
                            .addHeader("Content-Type", "application/json")
                            .addHeader("x-app", "consumer-android")
                            .addHeader("User-Agent", userAgent)
                            .build())
                }
                .addInterceptor(loggingInterceptor)
                .build()

        // Date fields are parsed from and written as RFC 3339 strings; nullSafe lets a JSON null
        // map to a null Date.
        val moshi = Moshi.Builder()
                .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
                .build()

        // The scalars converter is registered first, so it handles String and primitive bodies,
        // and Moshi handles everything else.
        return Retrofit.Builder()
                .baseUrl(AppConfig.uberApiBaseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .client(httpClient)
                .build()
    }

    private class RedeemVoucherResponseCallback<T>(private val callback: RedeemVoucherCallback): retrofit2.Callback<T> {

        override fun onResponse(call: retrofit2.Call<T>, response: retrofit2.Response<T>) {
            if (response.isSuccessful) {
                callback.onSuccess()
            } else if (response.code() == 401) {
                callback.onUnauthorized()
            } else {
                var error: RedeemVoucherError
                try {
                    // Any exception while decoding, including a missing error body, yields an
                    // error with no uberError, so userMessage falls back to the generic text.
                    val converter: Converter<ResponseBody, UberVoucherError> = retrofit.responseBodyConverter(UberVoucherError::class.java, arrayOf())
                    val uberError = converter.convert(response.errorBody()!!)
                    error = RedeemVoucherError("The Uber API returned an error.", uberError, null)

                } catch(ex: Exception) {
                    error = RedeemVoucherError("There was an error parsing the Uber response. $response", null, ex)
                }

                dispatchError(error)
            }
        }

        override fun onFailure(call: retrofit2.Call<T>, throwable: Throwable) {
            // Network or processing failures are logged and then reported through onError, never
            // through onUnauthorized.
            Log.e("dev", "UberRedeemVoucherResponseCallback.onFailure($call, $throwable)")
            dispatchError(RedeemVoucherError("onFailure() called when trying to redeem an Uber voucher", null, throwable))
        }

        private fun dispatchError(error: RedeemVoucherError) {
            callback.onError(error)
        }

    }

}
