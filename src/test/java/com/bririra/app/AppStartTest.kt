/*
 * Robolectric smoke tests for start-up. The first launches MainActivity, binds its content view
 * again with ActivityMainBinding and checks that every View field is attached to the window and
 * that the activity uses the app theme. It then opens WebViewActivity with a URL and checks that
 * this URL was loaded. The second exercises MainActivity's companion helpers for the saved local
 * URL, the order of local credentials and cloud token expiry against a plain context.
 */
package com.bririra.app

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.bririra.app.databinding.ActivityMainBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val env = StubEnvironment()

    @Test
    fun mainActivityOpensWithEveryViewBoundAndWebViewOpensOnItsUrl() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        val binding = ActivityMainBinding.bind(root)
        // Reflection collects every public View-typed field of the binding. The count of 174 pins
        // the layout, so adding or removing an id there means changing this number.
        val bound = ActivityMainBinding::class.java.fields.filter { View::class.java.isAssignableFrom(it.type) }
        assertEquals(174, bound.size)
        bound.forEach { field -> assertTrue(field.name, (field.get(binding) as View).isAttachedToWindow) }
        val themeId = activity.packageManager.getActivityInfo(activity.componentName, 0).themeResource
        // The activity's own theme resource is 0 when it declares none, and in that case the
        // application theme applies.
        assertEquals(R.style.Theme_BririRaApp, if (themeId != 0) themeId else activity.applicationInfo.theme)

        val url = env.controller.baseUrl + "status"
        val web = Robolectric.buildActivity(
            WebViewActivity::class.java,
            Intent(activity, WebViewActivity::class.java).putExtra(WebViewActivity.EXTRA_URL, url)
        ).setup().get()
        val webView = web.findViewById<android.webkit.WebView>(R.id.webView)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun companionKeepsLocalUrlCredentialsAndTokenExpiry() {
        val context = env.context
        // Saving trims the surrounding spaces and keeps the trailing slash.
        MainActivity.saveLocalUrl(context, " http://192.168.1.20/ ")
        assertEquals("http://192.168.1.20/", MainActivity.getSavedLocalUrl(context))

        MainActivity.ensureDefaultLocalCredentials(context)
        val defaults = MainActivity.getLocalAuthCredentialsToTry(context)
        MainActivity.saveLocalAuth(context, "owner", "pw1")
        MainActivity.markLocalAuthVerified(context, "owner", "pw1")
        // The credential just marked as verified comes first, the list has no duplicates, and it
        // still contains every default credential.
        val tried = MainActivity.getLocalAuthCredentialsToTry(context)
        assertEquals(MainActivity.LocalAuthCredential("owner", "pw1"), tried.first())
        assertEquals(tried.distinct(), tried)
        assertTrue(tried.containsAll(defaults))

        MainActivity.saveCloudSession(context, "t1", "u", "owner", "SWT-1", "U", expiresInSeconds = 3600L)
        assertFalse(MainActivity.isCloudTokenExpired(context))
        // With a lifetime of -1 seconds the token counts as expired, while a lifetime of 3600 does
        // not.
        MainActivity.saveCloudSession(context, "t2", "u", "owner", "SWT-1", "U", expiresInSeconds = -1L)
        assertTrue(MainActivity.isCloudTokenExpired(context))
        MainActivity.clearCloudSession(context, redirectToLogin = false)
        // After clearing, the saved token reads as an empty string, not null.
        assertEquals("", MainActivity.getSavedCloudToken(context))
    }
}
