/*
 * Checks that the login screen's links open view intents: the reset-password button, and the spans
 * inside the agreement text.
 */
package com.zensadex.consumer

import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.zensadex.consumer.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LinksTest : AppTest() {
    /**
     * Takes the next started intent off the application's queue.
     */
    private fun opened(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun forgotPasswordOpensTheResetPage() {
        launch(LoginActivity::class.java).view<View>(R.id.forgotPasswordButton).performClick()
        val intent = opened()
        assertEquals(Intent.ACTION_VIEW to "http://localhost/password_reset_emails/new", intent.action to intent.dataString)
    }

    @Test
    fun agreementLinksOpenTermsPrivacyAndCookies() {
        val agreement = launch(LoginActivity::class.java).view<TextView>(R.id.loginAgreement)
        // The links are URLSpans inside the spanned agreement text, read over its whole length.
        val links = (agreement.text as Spanned).getSpans(0, agreement.text.length, URLSpan::class.java)
        // Clicking a span starts a view intent for its URL, as a tap in the text would.
        links.first().onClick(agreement)
        assertEquals("http://localhost/terms", opened().dataString)
        assertEquals(listOf("http://localhost/terms", "http://localhost/privacy", "http://localhost/cookies"), links.map { it.url })
    }
}
