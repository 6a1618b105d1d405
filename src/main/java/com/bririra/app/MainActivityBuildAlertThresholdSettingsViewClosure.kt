package com.bririra.app

// Callback that intentionally does nothing.
internal object MainActivityBuildAlertThresholdSettingsViewClosure : () -> Unit {
  override fun invoke() {
  }
}
