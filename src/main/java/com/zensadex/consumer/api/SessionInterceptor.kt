/*
 * Attaches the stored session token as an "x-session-token" header to every outgoing request and
 * recovers from a 401 response. On a 401 it takes a lock on the shared API instance, then either
 * retries with a token another call has already refreshed or signs in again with stored
 * credentials and retries, logging out when that fails. Registered observers are told after each
 * request whose final response is not a 401. The observer list is a plain ArrayList and is
 * notified through a copied array.
 */
package com.zensadex.consumer.api

import com.zensadex.consumer.ZensaDexApplication
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class SessionInterceptor : Interceptor {

    private val observers: MutableList<ActionListener> = ArrayList()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The token is captured before sending so that, after a 401, it can be compared with the
        // current token to tell whether another call refreshed the session meanwhile.
        val initialTokenUsed = SessionManager.instance.sessionToken
        var response = proceedWithToken(chain)

        // re-auth and retry if session token has expired
        if (response.code() == 401) {
            // Locking on the shared API instance serialises refreshes: when several requests get a
            // 401 at once, only the first signs in again, and the later ones see a changed token
            // and take the retry-only branch.
            synchronized(ZensaDexApi.instance) {
                // Maybe we are here because request using old token was still in progress.
                if (SessionManager.instance.isAuthenticated && initialTokenUsed != SessionManager.instance.sessionToken) {
                    // The token changed while this request was in flight, so retry with the new
                    // token instead of refreshing again. The 401 is closed first, as OkHttp needs.
                    response.close()
                    response = proceedWithToken(chain)
                } else if (SessionManager.instance.isAuthenticated) {
                    // When the session is not authenticated, neither branch runs and the original
                    // 401 is returned unchanged.
                    if (refreshSession()) {
                        response.close()
                        response = proceedWithToken(chain)
                        // A second 401 with a freshly issued token means the new session is
                        // rejected too, so the user is logged out instead of retrying again.
                        if (response.code() == 401) {
                            ZensaDexApplication.logout()
                        }
                    } else {
                        ZensaDexApplication.logout()
                    }
                }
            }
        }

        // Any other status, including server errors, still counts as a completed authenticated
        // request for observers.
        if (response.code() != 401) {
            notifyObservers()
        }
        return response
    }

    fun addObserver(authedRequestObserver: ActionListener) {
        // Duplicate registrations are ignored, so each observer gets at most one callback per
        // request.
        if (!observers.contains(authedRequestObserver)) {
            observers.add(authedRequestObserver)
        }
    }

    fun removeObserver(authedRequestObserver: ActionListener) {
        if (observers.contains(authedRequestObserver)) {
            observers.remove(authedRequestObserver)
        }
    }

    private fun notifyObservers() {
        // Iterating a copy lets an observer add or remove observers inside onComplete without
        // disturbing this loop.
        for (observer in observers.toTypedArray()) {
            observer.onComplete()
        }
    }

    @Throws(IOException::class)
    private fun proceedWithToken(chain: Interceptor.Chain): Response {
        val sessionToken = SessionManager.instance.sessionToken

        val builder = chain.request().newBuilder()
        if (sessionToken != null) {
            builder.addHeader("x-session-token", sessionToken)
        } else {
            // With no token the request still proceeds, without the header, after the logout call.
            ZensaDexApplication.logout()
        }
        return chain.proceed(builder.build())
    }

    private fun refreshSession(): Boolean {
        try {
            val signInResponse = ZensaDexApi.instance.signInWithStoredCredentials()
            // Only IOException is turned into false; any other exception from sign-in or from the
            // !! assertions below propagates out of intercept.
            if (signInResponse != null && signInResponse.isSuccessful) {
                val body = signInResponse.body()!!
                SessionManager.instance.save(body.user!!.email, sessionToken = body.sessionToken!!)
                return true
            }
        } catch (ioException: IOException) {
            return false
        }

        return false
    }
}
