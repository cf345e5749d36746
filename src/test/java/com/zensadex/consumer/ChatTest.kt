/*
 * Drives each way into chat and checks which chat user the Smooch SDK ends up signed in as. The
 * ways in are the toolbar chat item, the launcher shortcut signed in and out, and a web page's
 * chat item, which is offered only when signed in. A failed chat login is also covered. The
 * top-level helpers find the chat menu item, tap it once the menu holds it, and gather every text
 * in a window. Because those texts include hidden views, snackbars and conversation messages can
 * be asserted. Each test starts signed out from AppTest's fresh state.
 */
package com.zensadex.consumer

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.zensadex.consumer.activity.LaunchActivity
import com.zensadex.consumer.activity.LoginActivity
import com.zensadex.consumer.activity.RootBottomNavActivity
import com.zensadex.consumer.activity.WebViewActivity
import io.smooch.core.FcmService
import io.smooch.core.Smooch
import io.smooch.core.User as SmoochUser
import io.smooch.ui.ConversationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.xmlpull.v1.XmlPullParser

/**
 * Null while the toolbar menu has no chat item, either because the menu is not built yet or
 * because the screen does not offer chat.
 */
fun Activity.chatItem(): MenuItem? = findViewById<Toolbar>(R.id.zensadexToolbar).menu.findItem(R.id.action_chat)

/** Taps the toolbar's chat item once the screen's menu is up. */
fun AppTest.tapChat(screen: Activity) {
    // The menu may not hold the item right after launch; waiting first avoids a tap that does
    // nothing.
    waitUntil("the chat item") { screen.chatItem() != null }
    // performIdentifierAction runs the same handler a tap on the item would, without needing the
    // item's view on screen.
    screen.findViewById<Toolbar>(R.id.zensadexToolbar).menu.performIdentifierAction(R.id.action_chat, 0)
}

/** The texts in the screen's window, snackbars included. */
fun Activity.windowTexts(view: View = window.decorView): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { windowTexts(view.getChildAt(it)) }
    else -> emptyList()
}

@Config(shadows = [TaskStacks::class])
class ChatTest : AppTest() {
    @Test
    fun chatItemLogsTheUserIntoChatAndShowsTheConversation() {
        // A different chat user is signed in first, so the test shows that tapping chat replaces
        // that session with the app user's.
        Smooch.login("2", "friend's jwt") {}
        tapChat(signIn())
        // Captured before the conversation opens, so that its dismissal can be checked afterwards.
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("Connecting to a Brightpath Ambassador", shadowOf(dialog).title)
        next(ConversationActivity::class.java)
        // By the time the conversation activity has started, the connecting dialog must be gone.
        assertFalse(dialog.isShowing)
        val user = SmoochUser.getCurrentUser()
        // The chat user must carry the signed-in app account's id, names and email.
        assertEquals(listOf("1", "Alex", "Rivera", "fan@example.com"), listOf(user.userId, user.firstName, user.lastName, user.email))
    }

    @Test
    fun chatShortcutOpensChatWhenSignedInAndLoginWhenNot() {
        val app = RuntimeEnvironment.getApplication()
        // The shortcuts resource is found as the launcher finds it, through the launcher
        // activity's meta-data, so the shipped definition is tested.
        val launcher = app.packageManager.getActivityInfo(ComponentName(app, LaunchActivity::class.java), PackageManager.GET_META_DATA)
        val parser = app.resources.getXml(launcher.metaData.getInt("android.app.shortcuts"))
        // Skips parser events up to the first intent element and reads its attributes, so only the
        // first shortcut is checked.
        while (parser.next() != XmlPullParser.END_DOCUMENT && parser.name != "intent") Unit
        fun attribute(name: String) = parser.getAttributeValue("http://schemas.android.com/apk/res/android", name)
        val shortcut = Intent(attribute("action")).setClassName(attribute("targetPackage"), attribute("targetClass"))
        // Launches the class the shortcut names, with the shortcut intent itself, as the launcher
        // would.
        fun open() = launch(Class.forName(shortcut.component!!.className).asSubclass(Activity::class.java), shortcut)
        open()
        // Signed out, the shortcut's target hands off to the login screen.
        next(LoginActivity::class.java)
        signIn()
        open()
        // Signed in, the same shortcut goes to the home screen and then to the conversation, in
        // that order.
        next(RootBottomNavActivity::class.java)
        next(ConversationActivity::class.java)
        assertEquals("1", SmoochUser.getCurrentUser().userId)
    }

    @Test
    fun sameChatUserKeepsTheConversation() {
        Smooch.login("1", "jwt") {}
        // The message arrives while the same user id is already signed in to chat, so it must
        // still be there after the app's own chat login.
        FcmService.triggerSmoochNotification(mapOf("message" to "Hi Alex, how can we help?"), RuntimeEnvironment.getApplication())
        tapChat(signIn())
        val conversation = next(ConversationActivity::class.java)
        // Exactly one text is expected, so a conversation reset by the login would fail here.
        assertEquals(listOf("Hi Alex, how can we help?"), conversation.windowTexts())
    }

    @Test
    fun failedChatLoginShowsTheChatError() {
        // The server state is shared with the server's threads, hence the lock; with chat
        // unconfigured, the app's chat login fails.
        synchronized(server) { server.chatConfigured = false }
        val home = signIn()
        tapChat(home)
        waitUntil("the chat error") { "Unable to connect to chat. Please try again." in home.windowTexts() }
        // After the failure, no conversation or other screen may start.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun webPageOffersChatOnlyWhenSignedIn() {
        val terms = WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "http://localhost/ticket_terms")
        val signedOut = launch(WebViewActivity::class.java, terms)
        // Runs pending main-thread work first, so a menu built late cannot make the check pass.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(signedOut.chatItem())
        signIn()
        // A fresh page is launched after sign-in, and its chat item leads to the conversation.
        tapChat(launch(WebViewActivity::class.java, terms))
        next(ConversationActivity::class.java)
    }
}
