/*
 * Drives MainActivity's cloud sign-in under Robolectric against the stub cloud held by the
 * StubEnvironment rule. It covers dialog validation, a wrong password, a good sign-in and
 * sign-out, renewing a token the cloud has expired, and a refused renewal. Login attempts are
 * counted from the stub's request log, so a test can prove when the app did or did not try to log
 * in. Each test arranges stub state before building its activity, so env calls must come before
 * buildActivity.
 */
package com.bririra.app

import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The Robolectric runner supplies the Android framework on the JVM, so activities, dialogs and the
 * main looper run in-process.
 */
@RunWith(RobolectricTestRunner::class)
class CloudAuthTest {
    @get:Rule
    val env = StubEnvironment()

    @Test
    fun signInThroughDialogShowsErrorsThenSignsIn() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A local function rather than a value, so each call re-reads the log and counts the
        // logins made so far.
        fun logins() = env.cloud.requests.count { it == "POST api/mobile/auth/login" }

        activity.binding.signInButton.performClick()
        // Idling the main looper lets the dialog posted by the click be shown before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The two boxes come back username first and password second, which is how they are filled
        // below.
        var fields = viewsOf<EditText>(dialog.window!!.decorView)
        fields[0].setText(env.cloud.username)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // With only a username typed, the password box gets an error and the cloud must not be
        // contacted, so the login count stays at zero.
        waitUntil { fields[1].error != null }
        assertEquals(activity.getString(R.string.cloud_credentials_required), fields[1].error.toString())
        assertEquals(0, logins())

        // The dialog stays open after the validation error, so the same field references still
        // point at live views.
        fields[1].setText("not-the-password")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { snackbarTexts(activity).any { it.contains("Wrong username or password") } }
        // The refused login leaves the button offering sign-in.
        assertEquals(activity.getString(R.string.cloud_sign_in), activity.binding.signInButton.text.toString())

        activity.binding.signInButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A second click builds a new dialog, so its fields are looked up again.
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        fields = viewsOf(dialog.window!!.decorView)
        fields[0].setText(env.cloud.username)
        fields[1].setText(env.cloud.password)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { snackbarTexts(activity).contains(activity.getString(R.string.cloud_signed_in)) }
        assertEquals(activity.getString(R.string.sign_out), activity.binding.signInButton.text.toString())
        assertEquals("Owner", activity.binding.cloudViewerPill.text.toString())
        // The token is read from MainActivity's saved storage, so a passing check means sign-in
        // outlived the dialog.
        assertTrue(MainActivity.getSavedCloudToken(activity).isNotBlank())

        // While signed in, the same button signs out and clears the saved token.
        activity.binding.signInButton.performClick()
        waitUntil { snackbarTexts(activity).contains(activity.getString(R.string.cloud_signed_out)) }
        assertEquals("", MainActivity.getSavedCloudToken(activity))
        assertEquals(activity.getString(R.string.cloud_sign_in), activity.binding.signInButton.text.toString())
        assertEquals(activity.getString(R.string.not_signed_in_yet), activity.binding.cloudViewerPill.text.toString())
    }

    @Test
    fun tokenExpiredByCloudIsRenewedWithSavedPassword() {
        // Signing in before the activity exists gives it a saved token from the start; only
        // create() is driven here, not the full setup() lifecycle.
        env.signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val oldToken = MainActivity.getSavedCloudToken(activity)
        // The stub cloud now refuses every token it issued, including the saved one.
        env.cloud.expireTokens()

        // The call can only return 200 if the app sees the refusal, logs in again with the saved
        // password and retries.
        val response = activity.performCloudAuthenticatedRequest(
            url = activity.buildEndpointUrl(MainActivity.CLOUD_BASE_URL, "api/mobile/device/state") + "?device_id=${env.cloud.deviceId}",
            method = "GET",
        )

        assertEquals(200, response.code)
        val newToken = MainActivity.getSavedCloudToken(activity)
        assertTrue(newToken.isNotBlank())
        // A different token shows a renewal happened rather than the old token being reused.
        assertNotEquals(oldToken, newToken)
    }

    @Test
    fun refusedRenewalEndsTheSessionAndStopsLoggingIn() {
        // A lifetime of zero seconds leaves the token from signIn already stale, so the first
        // authenticated call needs a renewal.
        env.cloud.tokenLifetimeSeconds = 0L
        env.signIn()
        // The saved password no longer matches, so the renewal login is refused.
        env.cloud.password = "changed-on-the-cloud"
        fun logins() = env.cloud.requests.count { it == "POST api/mobile/auth/login" }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first refresh is over once nothing is in flight and the last-checked label has been
        // shown.
        waitUntil { !activity.refreshInFlight && activity.binding.lastCheckedValue.visibility == android.view.View.VISIBLE }

        assertEquals("", MainActivity.getSavedCloudToken(activity))
        assertEquals(activity.getString(R.string.cloud_sign_in), activity.binding.signInButton.text.toString())
        assertEquals(activity.getString(R.string.cloud_home_status_default), activity.binding.cloudHomeStatusValue.text.toString())
        // Snapshot after the refused renewal; a second refresh must add no login, showing the app
        // stopped retrying once the session ended.
        val loginsAfterFirstRefresh = logins()
        activity.refreshStatuses()
        waitUntil { !activity.refreshInFlight }
        assertEquals(loginsAfterFirstRefresh, logins())
    }
}
