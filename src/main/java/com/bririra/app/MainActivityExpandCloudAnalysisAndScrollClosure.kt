/*
 * A one-shot pre-draw listener: before the next frame it unregisters itself, scrolls the activity
 * to the target layout, and lets that frame draw.
 */
package com.bririra.app

import android.view.ViewTreeObserver
import android.widget.LinearLayout

class MainActivityExpandCloudAnalysisAndScrollClosure internal constructor(internal val target: LinearLayout, internal val activity: MainActivity) : ViewTreeObserver.OnPreDrawListener {
  override fun onPreDraw(): Boolean {
    if (target.viewTreeObserver.isAlive) {
      target.viewTreeObserver.removeOnPreDrawListener(this)
    }
    activity.scrollToView(target)
    return true
  }
}
