/*
 * Maps a dashboard item to its title, stripping leading and trailing whitespace.
 */
package com.bririra.app

internal object MainActivityCriticalCloudAlertNotificationKeyAlertHeadlinesClosure : (MainActivity.DashboardListItem) -> CharSequence {
  override fun invoke(it: MainActivity.DashboardListItem): CharSequence {
    return it.title.trim()
  }
}
