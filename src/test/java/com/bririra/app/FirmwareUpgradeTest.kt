/*
 * Tests the firmware quick action, which compares a master controller's and a slave controller's
 * versions with the artifacts the stub cloud publishes per role and uploads newer ones. Before
 * each test a second ControllerStub with role "slave" is started and its address set as the
 * master's slaveUrl, and the environment signs in so cloud artifacts can be fetched; tearDown
 * stops the slave. Each test opens the target dialog, then either picks one list entry or presses
 * the positive button to run the automatic mode across roles.
 */
package com.bririra.app

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bririra.stubs.ControllerStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FirmwareUpgradeTest {
    @get:Rule
    val env = StubEnvironment()
    /**
     * The slave stub belongs to this class rather than the rule, so setUp and tearDown start and
     * stop it.
     */
    private val slave = ControllerStub(role = "slave")
    /**
     * A fixed 40,000-byte payload published as every artifact in these tests.
     */
    private val firmware = ByteArray(40_000) { (it % 251).toByte() }

    @Before
    fun setUp() {
        slave.start()
        env.controller.slaveUrl = slave.baseUrl
        env.signIn()
    }

    @After
    fun tearDown() {
        slave.stop()
    }

    /** Opens the dashboard, waits for its first controller read and taps the Firmware quick action. */
    private fun openFirmwareTargets(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until the controller has been read, so its version is known when the dialog opens.
        waitUntil { activity.localState?.reachable == true }
        val container = activity.binding.cloudActionsContainer
        (0 until container.childCount).map { container.getChildAt(it) as TextView }
            .first { it.text == activity.getString(R.string.dashboard_action_firmware) }
            .performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Null-safe because the latest dialog may have no positive button.
     */
    private fun positiveText() = dialog().getButton(AlertDialog.BUTTON_POSITIVE)?.text?.toString()

    @Test
    fun masterUpgradeStreamsTheCloudArtifactToTheController() {
        env.cloud.publishFirmware("master", "1.1.0", firmware)
        val activity = openFirmwareTargets()

        // The first list entry is the master; choosing it leads to a confirm dialog comparing the
        // stub's 1.0.0 with the published 1.1.0.
        dialog().listView.performItemClick(null, 0, 0)
        waitUntil { positiveText() == activity.getString(R.string.local_firmware_upgrade_confirm_positive) }
        assertEquals(
            activity.getString(R.string.local_firmware_upgrade_confirm_message_versions, "1.0.0", "1.1.0"),
            dialog().findViewById<TextView>(android.R.id.message)?.text.toString()
        )
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The upload has ended once a snackbar mentions 1.1.0; the running flag must be cleared by
        // then.
        waitUntil { snackbarTexts(activity).any { "1.1.0" in it } }
        assertEquals("1.1.0", env.controller.firmwareVersion)
        assertFalse(activity.firmwareUpgradeRunning)
    }

    @Test
    fun automaticModeReportsSameAndOlderArtifactsWithoutUploading() {
        // The master's 1.2.0 equals the artifact "v1.2.0" despite the prefix, and the slave's
        // 2.0.0 is newer than 1.5.0, so neither role is uploaded.
        env.controller.firmwareVersion = "1.2.0"
        slave.firmwareVersion = "2.0.0"
        env.cloud.publishFirmware("master", "v1.2.0", firmware)
        env.cloud.publishFirmware("slave", "1.5.0", firmware)
        val activity = openFirmwareTargets()

        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val expected = listOf(
            activity.getString(R.string.local_firmware_upgrade_same_version, "v1.2.0"),
            activity.getString(R.string.local_firmware_upgrade_up_to_date, "2.0.0", "1.5.0"),
        )
        waitUntil { snackbarTexts(activity).any { text -> expected.all { it in text } } }
        // No firmware POST reached either stub.
        assertFalse("POST firmware" in env.controller.requests)
        assertFalse("POST firmware" in slave.requests)
        assertEquals("2.0.0", slave.firmwareVersion)
    }

    @Test
    fun rejectedSlaveCredentialsArePromptedAndTheRetryUpgradesBothRoles() {
        // The slave now refuses the app's credentials, so the upgrade stops to ask for them in a
        // dialog with a Save button.
        slave.password = "pump42"
        env.cloud.publishFirmware("master", "1.1.0", firmware)
        env.cloud.publishFirmware("slave", "1.1.0", firmware)
        val activity = openFirmwareTargets()

        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { positiveText() == activity.getString(R.string.save) }
        val inputs = viewsOf<EditText>(dialog().window!!.decorView)
        inputs[0].setText("admin")
        inputs[1].setText("pump42")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The success message joins role names with " + ", master first, when both roles upgraded.
        val names = listOf(R.string.local_firmware_upgrade_role_master, R.string.local_firmware_upgrade_role_slave)
            .joinToString(" + ") { activity.getString(it) }
        waitUntil { activity.getString(R.string.local_firmware_upgrade_sequence_success, names) in snackbarTexts(activity) }
        assertEquals("1.1.0", env.controller.firmwareVersion)
        assertEquals("1.1.0", slave.firmwareVersion)
    }

    @Test
    fun automaticModeUpgradesOnlyTheRolesWithAnAddress() {
        // With no slave address only the master is a target, so the success message names the
        // master alone.
        env.controller.slaveUrl = ""
        env.cloud.publishFirmware("master", "1.1.0", firmware)
        val activity = openFirmwareTargets()

        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val master = activity.getString(R.string.local_firmware_upgrade_role_master)
        waitUntil { activity.getString(R.string.local_firmware_upgrade_sequence_success, master) in snackbarTexts(activity) }
        assertEquals("1.1.0", env.controller.firmwareVersion)
    }

    @Test
    fun anArtifactOfUnknownSizeIsStillUploaded() {
        env.controller.slaveUrl = ""
        // publishFirmware returns the artifact's JSON; setting size_bytes to 0 leaves the size
        // unknown, and the upload must still go through.
        env.cloud.publishFirmware("master", "1.1.0", firmware).put("size_bytes", 0)
        val activity = openFirmwareTargets()

        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val master = activity.getString(R.string.local_firmware_upgrade_role_master)
        waitUntil { activity.getString(R.string.local_firmware_upgrade_sequence_success, master) in snackbarTexts(activity) }
        assertEquals("1.1.0", env.controller.firmwareVersion)
    }
}
