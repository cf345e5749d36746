/*
 * Checks how DeeplinkHandlingActivity turns a link into a stack of screens. Ticket links open home
 * and the tickets pager, with any page's screen on top; chat links open home and then the
 * conversation; other paths only finish. stackOf drains every start a link made, so the whole
 * stack is checked at once. A link opened while signed out stays pending through login and is then
 * replayed. The after-hook clears any pending link so that no test inherits one.
 */
package com.zensadex.consumer

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.zensadex.consumer.activity.CheckInActivity
import com.zensadex.consumer.activity.DeeplinkHandlingActivity
import com.zensadex.consumer.activity.EntranceActivity
import com.zensadex.consumer.activity.LoginActivity
import com.zensadex.consumer.activity.RootBottomNavActivity
import com.zensadex.consumer.activity.TicketTransferActivity
import com.zensadex.consumer.activity.TicketsPagerActivity
import com.zensadex.consumer.activity.TransportationActivity
import io.smooch.ui.ConversationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@Config(shadows = [TaskStacks::class])
class DeeplinkTest : AppTest() {
    /**
     * The shadow application queues started activities, and both stackOf and the tests take from
     * that queue.
     */
    private val started = shadowOf(RuntimeEnvironment.getApplication())

    private fun open(url: String) =
        launch(DeeplinkHandlingActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /** The screens a link opens, bottom first (Robolectric gives the last started first). */
    private fun stackOf(url: String): List<Intent> {
        open(url)
        // Peeking leaves the first start in the queue, so the drain below still collects it.
        waitUntil("the link's screens") { started.peekNextStartedActivity() != null }
        // generateSequence stops at the first null, so every start the link made is taken.
        return generateSequence { started.nextStartedActivity }.toList().reversed()
    }

    private fun List<Intent>.names() = map { it.component!!.className.substringAfterLast('.') }

    @After
    fun noLinkLeftPending() = DeeplinkHandlingActivity.clearPendingUrl()

    @Test
    fun ticketLinkOpensTheTicketsWithItsPageOnTop() {
        signIn()
        val pager = listOf(RootBottomNavActivity::class.java, TicketsPagerActivity::class.java).map { it.simpleName }
        // An empty page is the bare ticket link, with only the pager above home; each other page
        // adds its own screen.
        val pages = mapOf("" to null, "/transport" to TransportationActivity::class.java,
            "/ticket_transfers" to TicketTransferActivity::class.java, "/preferred_entrance" to EntranceActivity::class.java,
            "/online_checkin" to CheckInActivity::class.java)
        for ((page, screen) in pages) {
            // The page serves as the assertion message, so a failure names the link that broke.
            assertEquals(page, pager + listOfNotNull(screen?.simpleName), stackOf("http://localhost/user_events/auroras-austin$page").names())
        }
    }

    @Test
    fun linkToSeatsTransferredAwayShowsWhereTheyWent() {
        signIn()
        synchronized(server) {
            // All three seats are transferred away, so the pager has nothing to show and must say
            // where they went.
            server.createTransfers(server.users[0], server.event("auroras-austin"), listOf(9001L, 9002L, 9003L), "friend@example.com")
        }
        val stack = stackOf("http://localhost/user_events/auroras-austin/transport")
        assertEquals(listOf("RootBottomNavActivity", "TicketsPagerActivity"), stack.names())
        // stackOf only reads intents, so the pager is launched from its intent to see the alert.
        launch(TicketsPagerActivity::class.java, stack[1])
        assertEquals("That seat has been transferred to friend@example.com", alertMessage())
    }

    @Test
    fun chatLinkOpensHomeThenChat() {
        signIn()
        open("http://localhost/chat")
        next(RootBottomNavActivity::class.java)
        next(ConversationActivity::class.java)
    }

    @Test
    fun unsupportedLinksOnlyFinish() {
        signIn()
        // Covers a tour link, an unknown ticket page, an event list with no event, and the root
        // path.
        for (url in listOf("http://localhost/tours/northern-lights-tour", "http://localhost/user_events/auroras-austin/lounge",
                "http://localhost/user_events", "http://localhost/")) {
            assertTrue(url, open(url).isFinishing)
        }
        // None of those links may start a screen or leave a link pending.
        assertNull(started.nextStartedActivity)
        assertTrue(!DeeplinkHandlingActivity.hasPendingUrl())
    }

    @Test
    fun signedOutLinkWaitsThroughLoginAndIsReplayed() {
        open("http://localhost/chat")
        // Signed out, the chat link leads to login first.
        val login = next(LoginActivity::class.java)
        login.view<EditText>(R.id.emailInput).setText("fan@example.com")
        login.view<EditText>(R.id.passwordInput).setText("password1")
        login.view<View>(R.id.loginButton).performClick()
        // After login the link handler is started again with the original link.
        assertEquals("http://localhost/chat", next(DeeplinkHandlingActivity::class.java).intent.dataString)
        next(RootBottomNavActivity::class.java)
        next(ConversationActivity::class.java)
        // The pending link is dropped only once the replay has run.
        waitUntil("the link to be done with") { !DeeplinkHandlingActivity.hasPendingUrl() }
    }
}
