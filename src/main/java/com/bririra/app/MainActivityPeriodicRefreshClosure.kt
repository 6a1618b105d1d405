/*
 * Refreshes the activity's statuses each time it is invoked.
 */
package com.bririra.app

internal class MainActivityPeriodicRefreshClosure(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.refreshStatuses()
    }
}
