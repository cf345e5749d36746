/*
 * Adapts a Retrofit callback into a ResultCallback. Every response or failure first goes to each
 * delegate callback in list order, then becomes either onSuccess with the body or onFailure with a
 * ZensaDexError. For non-2xx responses other than 401, the error body is decoded with the Retrofit
 * instance's converters, in the shape chosen by expectedErrorType. A 401 gets a fixed
 * session-expired message. Anything that cannot be decoded falls back to a generic message.
 */
package com.zensadex.consumer.api

import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.api.model.ZensaDexErrorMessage
import com.zensadex.consumer.api.model.response.ZensaDexErrorResponse
import com.zensadex.consumer.api.model.response.RailsErrorResponse
import com.squareup.moshi.JsonDataException
import okhttp3.ResponseBody
import retrofit2.Retrofit
import java.io.IOException

/**
 * A callback type that converts errors from Retrofit responses, which often contain JSON error payloads, to
 * [ZensaDexError] objects, which already contained deserialized model objects, before notifying a user defined callback.
 */
class ErrorHandlingCallback<T>(private val retrofit: Retrofit, private val callback: ResultCallback<in T>,
                               private val delegates: List<retrofit2.Callback<T>>, private val expectedErrorType: ErrorType): retrofit2.Callback<T> {

    override fun onResponse(call: retrofit2.Call<T>, response: retrofit2.Response<T>) {
        // Delegates see the raw response before the user callback is notified, so their side
        // effects happen whatever the outcome.
        for (delegate in delegates) {
            delegate.onResponse(call, response)
        }

        if (response.isSuccessful) {
            val obj = response.body()
            if (obj != null) {
                callback.onSuccess(response.code(), obj)
            } else {
                // Successful code but no body. Notify a generic fatal error.
                notifyGenericFailure(response.code(), null)
            }
        } else if (response.code() == 401) {
            // A 401 never reads the error body; the message is fixed and no throwable is attached.
            callback.onFailure(ZensaDexError(response.code(), listOf(ZensaDexErrorMessage("Your session has expired.", null)), null))
        } else {
            // An empty or malformed error body, or JSON of another shape, falls back to the
            // generic message with the exception attached.
            try {
                when (expectedErrorType) {
                    ErrorType.ZENSADEX -> {
                        val converter: retrofit2.Converter<ResponseBody, ZensaDexErrorResponse>
                                = retrofit.responseBodyConverter(ZensaDexErrorResponse::class.java, arrayOf())
                        // A converter failure, as IOException or JsonDataException, is caught
                        // below and becomes the generic failure with this status code.
                        val zensaDexErrorResponse = converter.convert(response.errorBody()!!)!!
                        val zensaDexErrorMessages: List<ZensaDexErrorMessage> = zensaDexErrorResponse.errors.map { ZensaDexErrorMessage(it.message, it.attribute) }
                        callback.onFailure(ZensaDexError(response.code(), zensaDexErrorMessages, null))
                    }
                    ErrorType.RAILS -> {
                        val converter: retrofit2.Converter<ResponseBody, RailsErrorResponse>
                                = retrofit.responseBodyConverter(RailsErrorResponse::class.java, arrayOf())
                        val railsErrorResponse = converter.convert(response.errorBody()!!)!!
                        val zensaDexErrorMessages: MutableList<ZensaDexErrorMessage> = mutableListOf()
                        // Each key/message pair becomes one message. For example, key "first_name"
                        // with "can't be blank" becomes "First name can't be blank" with attribute
                        // first_name, while a "base" key keeps its message unchanged.
                        for ((key, messages) in railsErrorResponse.errors) {
                            for (message in messages) {
                                if (key == "base") {
                                    zensaDexErrorMessages.add(ZensaDexErrorMessage(message, key))
                                } else {
                                    val keyReplace = key.replace("_", " ").capitalize()
                                    zensaDexErrorMessages.add(ZensaDexErrorMessage("$keyReplace $message", key))
                                }
                            }
                        }
                        callback.onFailure(ZensaDexError(response.code(), zensaDexErrorMessages, null))
                    }
                }
            } catch (ex: IOException) {
                notifyGenericFailure(response.code(), ex)
            } catch (ex: JsonDataException) {
                notifyGenericFailure(response.code(), ex)
            }
        }
    }

    /**
     * On a failed call, the delegates are notified first, then the generic failure is sent with a
     * null code and the throwable attached.
     */
    override fun onFailure(call: retrofit2.Call<T>, t: Throwable) {
        for (delegate in delegates) {
            delegate.onFailure(call, t)
        }

        notifyGenericFailure(throwable = t)
    }

    /**
     * Both parameters default to null, so the resulting error may lack a status code, a cause, or
     * both.
     */
    private fun notifyGenericFailure(code: Int? = null, throwable: Throwable? = null) {
        callback.onFailure(ZensaDexError(code, listOf(ZensaDexErrorMessage("Sorry, we encountered a problem. Please try again.", null)), throwable))
    }

}
