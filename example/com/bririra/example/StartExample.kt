// The start example (README, "Start"): starts the controller and cloud stand-ins, saves a signed-in cloud session
// and the controller's address as the app keeps them, points the app at the cloud stand-in (`bririra.cloud.url`),
// launches MainActivity under Robolectric (default graphics mode), lets the first refresh finish and prints the
// dashboard's visible texts. Run by the `-Pstart` Maven profile, not by the test command.
package com.bririra.example

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bririra.app.MainActivity
import com.bririra.stubs.CloudStub
import com.bririra.stubs.ControllerStub
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartExample {
    @Test
    fun start() {
        val controller = ControllerStub().apply { levelPercent = 64.0; start() }
        val cloud = CloudStub(controller = controller).apply { start() }
        try {
            System.setProperty("bririra.cloud.url", cloud.baseUrl)
            val context = RuntimeEnvironment.getApplication()
            MainActivity.saveLocalUrl(context, controller.baseUrl)
            signIn(context, cloud)

            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val deadline = System.currentTimeMillis() + 20_000L
            while (System.currentTimeMillis() < deadline &&
                (activity.refreshInFlight || activity.binding.lastCheckedValue.visibility != View.VISIBLE)
            ) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            shadowOf(Looper.getMainLooper()).idle()

            println("Dashboard (controller ${controller.baseUrl}, cloud ${cloud.baseUrl}):")
            printTexts(activity.binding.root)
        } finally {
            controller.stop()
            cloud.stop()
            System.clearProperty("bririra.cloud.url")
        }
    }

    /** Signs in to the cloud stand-in and saves the session as the app's own sign-in does. */
    private fun signIn(context: android.content.Context, cloud: CloudStub) {
        val connection = URL(cloud.baseUrl + "api/mobile/auth/login").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use {
            it.write(JSONObject().put("username", cloud.username).put("password", cloud.password).toString().toByteArray())
        }
        val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        val viewer = json.getJSONObject("viewer")
        MainActivity.saveCloudSession(
            context = context,
            token = json.getString("token"),
            username = viewer.getString("username"),
            role = viewer.getString("role"),
            deviceId = viewer.getString("device_id"),
            displayName = viewer.getString("display_name"),
            expiresInSeconds = json.getLong("expires_in_seconds"),
        )
        MainActivity.saveCloudPassword(context, cloud.password)
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text.toString().replace('\n', ' '))
        if (view is ViewGroup) for (index in 0 until view.childCount) printTexts(view.getChildAt(index))
    }
}
