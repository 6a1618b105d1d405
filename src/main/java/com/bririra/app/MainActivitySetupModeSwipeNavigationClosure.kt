/*
 * A gesture listener whose only override reports every down event as unhandled.
 */
package com.bririra.app

import android.view.GestureDetector
import android.view.MotionEvent

class MainActivitySetupModeSwipeNavigationClosure : GestureDetector.SimpleOnGestureListener() {
    override fun onDown(e: MotionEvent): Boolean = false
}
