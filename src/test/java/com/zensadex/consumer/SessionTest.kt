/*
 * Tests the app's session handling against the shared test server: signing in again after the
 * server expires a session, logging out when that fails, the early-expiry rule, a full logout from
 * the profile screen, and uploading a new push token. currentUser issues one asynchronous user
 * request and waits for either outcome. Tests can then tell success (a User) from failure (a
 * ZensaDexError) by type. All tests share SessionManager.instance and the server object from
 * AppTest, and server state is read only inside synchronized(server).
 */
package com.zensadex.consumer

import com.zensadex.consumer.activity.LoginActivity
import com.zensadex.consumer.activity.RootBottomNavActivity
import com.zensadex.consumer.api.ResultCallback
import com.zensadex.consumer.api.SessionManager
import com.zensadex.consumer.api.ZensaDexApi
import com.zensadex.consumer.api.cache.OfflineCache
import com.zensadex.consumer.api.model.User
import com.zensadex.consumer.api.model.ZensaDexError
import com.zensadex.consumer.model.HomeTab
import com.zensadex.consumer.service.ZensaDexFirebaseMessagingService
import com.zensadex.standin.StandIns
import com.uber.sdk.android.core.auth.AccessTokenManager
import com.uber.sdk.core.auth.AccessToken
import io.smooch.core.Smooch
import io.smooch.core.User as SmoochUser
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.util.Date

class SessionTest : AppTest() {
    /**
     * Returns the User on success or the ZensaDexError on failure; answer starts as null, and the
     * wait ends as soon as either callback stores a value.
     */
    private fun currentUser(): Any? {
        var answer: Any? = null
        // The callback may write answer later than this call returns, so the result is only read
        // after the wait below has seen it set.
        ZensaDexApi.instance.getCurrentUser(object : ResultCallback<User> {
            override fun onSuccess(code: Int, data: User) { answer = data }
            override fun onFailure(error: ZensaDexError) { answer = error }
        })
        // Neither callback stores null, so reaching a non-null value means exactly one outcome has
        // arrived.
        waitUntil("the current user") { answer != null }
        return answer
    }

    @Test
    fun expiredSessionSignsInAgainAndRetries() {
        signIn()
        // Kept so the test can check afterwards that the retry came back with a different session
        // token.
        val firstToken = SessionManager.instance.sessionToken
        // Expires this account's sessions on the server, so the session token the app holds is
        // stale when the next request goes out.
        server.expireSessions("fan@example.com")
        // The cast fails the test if the call ended in an error, so this passes only if the app
        // signed in again and retried the request.
        assertEquals("fan@example.com", (currentUser() as User).email)
        assertNotEquals(firstToken, SessionManager.instance.sessionToken)
    }

    @Test
    fun failedSignInAgainLogsOut() {
        signIn()
        // Only the auth token is passed here, replacing the one the app would sign in again with;
        // after the expiry below, that second sign-in is expected to fail.
        SessionManager.instance.save(authToken = "revoked")
        server.expireSessions("fan@example.com")
        // The request must end in failure rather than a user, and the app must then move to
        // LoginActivity and drop its authenticated state.
        assertTrue(currentUser() is ZensaDexError)
        next(LoginActivity::class.java)
        assertFalse(SessionManager.instance.isAuthenticated)
    }

    @Test
    fun sessionCountsAsExpiredThreeDaysEarly() {
        // Milliseconds in one day: 24 * 3600 * 1000 = 86,400,000.
        val day = 24 * 3600 * 1000L
        // A session that ends two days from now already counts as unauthenticated. Four days
        // counts as valid, so the cutoff lies between the two.
        SessionManager.instance.save("fan@example.com", "auth", Date(System.currentTimeMillis() + 2 * day), "session")
        assertFalse(SessionManager.instance.isAuthenticated)
        // Only the expiration date is passed this time, so the change in isAuthenticated comes
        // from the date alone.
        SessionManager.instance.save(expirationDate = Date(System.currentTimeMillis() + 4 * day))
        assertTrue(SessionManager.instance.isAuthenticated)
    }

    @Test
    fun logOutFromProfileClearsEverything() {
        val home = signIn()
        // Taken before logout so the server can be asked afterwards whether that session still
        // exists.
        val token = SessionManager.instance.sessionToken!!
        // An Uber token, a Smooch login and a cached current user are set up first, so the asserts
        // below can check that logout clears each of them.
        AccessTokenManager(home).setAccessToken(AccessToken("uber-token"))
        Smooch.login("1", "jwt") {}
        currentUser()
        home.selectScreen(HomeTab.PROFILE)
        waitUntil("the profile") { home.findViewById<Button>(R.id.logoutButton)?.isShown == true }
        settle() // its user load done, so that it does not cache the user again after the logout
        home.view<Button>(R.id.logoutButton).performClick()
        next(LoginActivity::class.java)
        assertFalse(SessionManager.instance.isAuthenticated)
        // Null means the server no longer knows the old session token, so the logout reached the
        // server and not only local storage.
        assertNull(synchronized(server) { server.userForSession(token) })
        assertNull(AccessTokenManager(home).accessToken)
        assertNull(SmoochUser.getCurrentUser().userId)
        assertNull(ZensaDexApi.instance.currentUserSync)
    }

    @Test
    fun newPushTokenIsUploadedAndClearsTheFlag() {
        signIn()
        // Firebase has no token on this host, so login left the upload pending.
        assertTrue(SessionManager.instance.deviceTokenNeedsUpload)
        // Robolectric creates the messaging service so onNewToken can be called directly, as
        // Firebase would call it.
        val service = Robolectric.setupService(ZensaDexFirebaseMessagingService::class.java)
        service.onNewToken("device-token-1")
        waitUntil("the upload") { !SessionManager.instance.deviceTokenNeedsUpload }
        // single() fails if anything other than exactly one token reached the server.
        val uploaded = synchronized(server) { server.deviceTokens.single() }
        assertEquals("device-token-1" to "Android", uploaded.token to uploaded.platform)

        // With the app server stopped, the next upload fails, and the flag is expected to turn
        // back on.
        StandIns.appServer.stop()
        try {
            service.onNewToken("device-token-2")
            waitUntil("the failed upload") { SessionManager.instance.deviceTokenNeedsUpload }
        } finally {
            // Restarting the server in finally keeps it up for later tests even when the wait
            // above fails.
            StandIns.appServer.start(18080)
        }
    }
}
