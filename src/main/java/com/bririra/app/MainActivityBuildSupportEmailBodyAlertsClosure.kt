/*
 * Maps a dashboard list item to its title exactly as stored, untrimmed.
 */
package com.bririra.app

internal object MainActivityBuildSupportEmailBodyAlertsClosure : (MainActivity.DashboardListItem) -> CharSequence {
  override fun invoke(it: MainActivity.DashboardListItem): CharSequence {
    return it.title
  }
}
