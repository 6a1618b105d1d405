package com.bririra.app

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import com.bririra.stubs.CloudStub
import com.bririra.stubs.ControllerStub
import org.robolectric.Shadows.shadowOf

/**
 * Starts the controller and cloud stand-ins and points the app at them.
 * As a rule (`@get:Rule val env = StubEnvironment()`) it starts before each test's @Before and stops after its @After.
 */
class StubEnvironment(
    val controller: ControllerStub = ControllerStub(),
    val cloud: CloudStub = CloudStub(controller = controller),
) : ExternalResource() {
    val context: Context = RuntimeEnvironment.getApplication()

    override fun before() {
        // Material's SnackbarManager lives for the whole test run: a snackbar an earlier test left showing would hold back this test's.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        start()
    }

    override fun after() {
        stop()
    }

    fun start(): StubEnvironment {
        controller.start()
        cloud.start()
        System.setProperty("bririra.cloud.url", cloud.baseUrl)
        MainActivity.saveLocalUrl(context, controller.baseUrl)
        return this
    }

    /** Saves a cloud session as a finished sign-in would. */
    fun signIn() {
        val token = MainActivity.getSavedCloudToken(context)
        check(token.isBlank()) { "already signed in" }
        val response = java.net.URL(cloud.baseUrl + "api/mobile/auth/login").openConnection() as java.net.HttpURLConnection
        response.requestMethod = "POST"
        response.doOutput = true
        response.outputStream.use {
            it.write(org.json.JSONObject().put("username", cloud.username).put("password", cloud.password).toString().toByteArray())
        }
        val json = org.json.JSONObject(response.inputStream.bufferedReader().readText())
        val viewer = json.getJSONObject("viewer")
        MainActivity.saveCloudSession(
            context, json.getString("token"), viewer.getString("username"), viewer.getString("role"),
            viewer.getString("device_id"), viewer.getString("display_name"), json.getLong("expires_in_seconds")
        )
        MainActivity.saveCloudPassword(context, cloud.password)
    }

    fun stop() {
        controller.stop()
        cloud.stop()
        System.clearProperty("bririra.cloud.url")
    }
}

/** Idles the main looper until [condition] holds, for at most [timeoutMs]. */
fun waitUntil(timeoutMs: Long = 10_000L, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    check(condition()) { "condition not met within $timeoutMs ms" }
}

/** [root] and every view under it, depth first. */
fun allViews(root: View): List<View> =
    listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allViews(group.getChildAt(it)) } }.orEmpty())

/** The views of type [T] among [root] and every view under it, depth first. */
inline fun <reified T : View> viewsOf(root: View): List<T> = allViews(root).filterIsInstance<T>()

/** Idles the main looper, then returns the texts of the snackbars shown in [activity], top of the view tree first. */
fun snackbarTexts(activity: Activity): List<String> {
    shadowOf(Looper.getMainLooper()).idle()
    return viewsOf<TextView>(activity.window.decorView)
        .filter { it.id == com.google.android.material.R.id.snackbar_text }
        .map { it.text.toString() }
}
