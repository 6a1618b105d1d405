/*
 * Exercises WebViewActivity with a shadow WebView that records every loadUrl and postUrl instead
 * of loading real pages. Page events are simulated by calling onPageFinished and
 * onReceivedHttpError directly on the WebViewClient the activity installed. The tests cover three
 * flows: trying each saved local credential on the controller's login page, keeping the HTTP error
 * panel through the failed page's own finish, and fixing an invalid local URL from the menu.
 */
package com.bririra.app

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

/**
 * Makes RecordingWebView the shadow of every WebView in these tests, so Shadow.extract can return
 * it with its recorded calls.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WebDashboardTest.RecordingWebView::class])
class WebDashboardTest {
    /** Robolectric's WebView keeps only the last loadUrl and drops postUrl: this one records both. */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        /**
         * Every URL passed to loadUrl, in call order.
         */
        val loads = mutableListOf<String>()
        /**
         * Each postUrl call, stored as the URL, a space and the body decoded as text. The
         * credential check compares against this format.
         */
        val posts = mutableListOf<String>()

        /**
         * Records the URL, then calls the base shadow, so lastLoadedUrl still reports the latest
         * load.
         */
        @Implementation
        override fun loadUrl(url: String) {
            loads += url
            super.loadUrl(url)
        }

        @Implementation
        fun postUrl(url: String, postData: ByteArray) {
            // Only recorded; no load follows and no URL changes.
            posts += "$url ${String(postData)}"
        }
    }

    @get:Rule
    val env = StubEnvironment()

    @Test
    fun localShortcutSignsInWithEachSavedCredentialThenAsksForNewOnes() {
        MainActivity.saveLocalAuth(env.context, "owner", "pw-1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        viewsOf<TextView>(main.binding.cloudShortcutRow)
            .first { it.text == main.getString(R.string.open_local_in_app) }.performClick()
        val intent = shadowOf(main).nextStartedActivity
        val target = env.controller.baseUrl
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        assertEquals(target, intent.getStringExtra(WebViewActivity.EXTRA_URL))
        assertTrue(intent.getBooleanExtra(WebViewActivity.EXTRA_IS_LOCAL, false))

        // Builds the web activity from the same intent the dashboard started.
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = web.findViewById<WebView>(R.id.webView)
        val shadow = Shadow.extract<RecordingWebView>(webView)
        val client = shadow.webViewClient
        val login = target + "login"
        // Setup has loaded the target exactly once.
        assertEquals(listOf(target), shadow.loads)

        val tries = MainActivity.getLocalAuthCredentialsToTry(web)
        assertEquals(2, tries.size)
        // Each finish on the login page posts the next untried credential, so two finishes use
        // both credentials, in order.
        tries.forEach { _ -> client.onPageFinished(webView, login) }
        assertEquals(tries.map { "$login username=${it.username}&password=${it.password}" }, shadow.posts)
        // A finish on a page other than login counts as signed in and reloads the target, which
        // makes two loads.
        client.onPageFinished(webView, target + "status")
        assertEquals(listOf(target, target), shadow.loads)
        // The credential that got past the login page is tried first from now on.
        assertEquals(tries.last(), MainActivity.getLocalAuthCredentialsToTry(web).first())

        shadowOf(web).clickMenuItem(R.id.action_refresh)
        // After the refresh, two login finishes post both credentials again, bringing the total to
        // 2 + 2 = 4 posts. The third finish has no credential left, so it shows the
        // rejected-credentials dialog instead of posting.
        repeat(3) { client.onPageFinished(webView, login) }
        assertEquals(4, shadow.posts.size)
        // Idles the main looper so anything the third finish queued has run before the dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(viewsOf<TextView>(dialog.window!!.decorView)
            .any { it.text.toString() == web.getString(R.string.local_saved_auth_rejected_hint) })
    }

    @Test
    fun aFailedPageKeepsItsErrorPanelWhenItFinishes() {
        val target = env.cloud.baseUrl
        val intent = Intent(env.context, WebViewActivity::class.java).putExtra(WebViewActivity.EXTRA_URL, target)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = web.findViewById<WebView>(R.id.webView)
        val client = Shadow.extract<RecordingWebView>(webView).webViewClient
        // Marked as the main frame, so the 503 belongs to the page itself rather than to a
        // subresource.
        val mainFrame = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(target)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }

        client.onReceivedHttpError(webView, mainFrame, WebResourceResponse("text/html", "utf-8", 503, "Unavailable", null, null))
        // The finish of the same failed load must leave the panel in place.
        client.onPageFinished(webView, target)
        assertEquals(View.VISIBLE, web.findViewById<View>(R.id.errorState).visibility)
        assertEquals(web.getString(R.string.http_error_format, 503), web.findViewById<TextView>(R.id.errorMessage).text.toString())
        // A later load that finishes clears it.
        client.onPageFinished(webView, target)
        assertEquals(View.GONE, web.findViewById<View>(R.id.errorState).visibility)
    }

    @Test
    fun editUrlFromTheMenuSavesAndLoadsIt() {
        // Both the saved URL and the extra are empty, so the activity has nothing valid to load
        // and opens on the invalid-URL error.
        MainActivity.saveLocalUrl(env.context, "")
        val intent = Intent(env.context, WebViewActivity::class.java)
            .putExtra(WebViewActivity.EXTRA_URL, "")
            .putExtra(WebViewActivity.EXTRA_IS_LOCAL, true)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals(web.getString(R.string.invalid_url_title), web.findViewById<TextView>(R.id.errorTitle).text.toString())

        shadowOf(web).clickMenuItem(R.id.action_edit_local_url)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The edit dialog must hold exactly one EditText, or single() fails.
        viewsOf<EditText>(dialog.window!!.decorView).single().setText("192.168.4.1")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("http://192.168.4.1/", MainActivity.getSavedLocalUrl(web))
        assertEquals("http://192.168.4.1/", Shadow.extract<RecordingWebView>(web.findViewById(R.id.webView)).lastLoadedUrl)
        assertEquals(View.GONE, web.findViewById<View>(R.id.errorState).visibility)
    }
}
