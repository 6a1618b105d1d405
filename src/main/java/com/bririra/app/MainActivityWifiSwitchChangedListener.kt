/*
 * A checked-change listener with no logic of its own. It passes the new switch state, the three
 * AtomicReferences (open network, SSID and password), both input fields and the activity to
 * MainActivity.onWifiSwitchChanged. The references are held rather than copied, so the handler and
 * the listener's creator work on the same values.
 */
package com.bririra.app

import android.widget.CompoundButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import java.util.concurrent.atomic.AtomicReference

class MainActivityWifiSwitchChangedListener(val openNetworkRef: AtomicReference<Boolean?>, val switchView: SwitchMaterial, val activity: MainActivity, val ssidRef: AtomicReference<String?>, val passwordRef: AtomicReference<String?>, val ssidInput: TextInputEditText, val passwordInput: TextInputEditText) : CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
    MainActivity.onWifiSwitchChanged(openNetworkRef, switchView, activity, ssidRef, passwordRef, ssidInput, passwordInput, buttonView, isChecked)
  }
}
