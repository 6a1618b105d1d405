/*
 * Runs one status refresh off the UI thread, then applies the results on the UI thread. The
 * background part probes local state and fetches cloud state only when the activity allows it. It
 * probes local again if the saved local URL moved in the meantime, and it may push a local
 * snapshot to the cloud and fetch again. The UI part checks the token, the range and the lifecycle
 * before writing shared activity fields. It then clears refreshInFlight and starts a new refresh
 * if one was requested while this one ran.
 */
package com.bririra.app

import android.view.View
import java.util.Date

internal class MainActivityRefreshStatusesClosure(
    private val activity: MainActivity,
    private val requestedAnalysisRange: MainActivity.CloudAnalysisRange,
    private val token: Long,
) : () -> Unit {
    override fun invoke() {
            val serviceConfig = activity.loadSavedCloudServiceConfig()
            var localResult = activity.fetchLocalState(serviceConfig)
            // Captured before the cloud fetch so that a URL change made during that fetch can be
            // detected below.
            val localUrlBeforeProbe = MainActivity.getSavedLocalUrl(activity)
            // When the cloud fetch is skipped, the activity's current cloud state is reused as is.
            val cloudResult = if (activity.shouldAttemptCloudState(localResult)) {
                activity.fetchCloudState(requestedAnalysisRange)
            } else {
                activity.cloudState
            }
            // Retry the local probe if the cloud fetch changed the saved local URL
            val effectiveLocalResult =
                if (activity.isLocalAvailable(localResult) ||
                    MainActivity.getSavedLocalUrl(activity) == localUrlBeforeProbe
                ) {
                    localResult
                } else {
                    activity.fetchLocalState(cloudResult.serviceConfig ?: serviceConfig)
                }
            val effectiveLocalAvailable = activity.isLocalAvailable(effectiveLocalResult)
            // The sync runs only when local is reachable and a snapshot exists; a null snapshot
            // makes the comparison false.
            val localSnapshotSynced = effectiveLocalAvailable &&
                activity.latestLocalSnapshotForCloudSync?.let(activity::syncLocalSnapshotToCloud) == true
            val hasFreshLocalSnapshot = effectiveLocalAvailable && localSnapshotSynced
            // A successful sync triggers a second cloud fetch, so the shown cloud state reflects
            // the pushed snapshot. This fetch runs even if the first cloud fetch was skipped.
            val effectiveCloudResult =
                if (hasFreshLocalSnapshot) activity.fetchCloudState(requestedAnalysisRange)
                else cloudResult
            val refreshedAt = activity.formatHeaderTimestamp(Date())

            activity.runOnUiThread {
                // A newer refresh changed the token, or the activity is closing, so the results
                // are discarded and no dashboard state is touched.
                if (activity.refreshToken != token || activity.isFinishing || activity.isDestroyed) {
                    activity.refreshInFlight = false
                    return@runOnUiThread
                }
                // The range changed while fetching, so these results are dropped and a fresh
                // refresh starts. refreshPending is cleared because that restart covers it.
                if (activity.currentCloudAnalysisRange() != requestedAnalysisRange) {
                    activity.refreshInFlight = false
                    activity.refreshPending = false
                    activity.refreshStatuses()
                    return@runOnUiThread
                }
                if (effectiveLocalAvailable) {
                    activity.localFailureStreak = 0
                    activity.lastGoodLocalState = effectiveLocalResult
                    activity.lastGoodLocalAtMs = System.currentTimeMillis()
                } else {
                    activity.localFailureStreak += 1
                }

                // During a brief drop, the last good local state stays on screen; if none was ever
                // recorded, the failed result is shown.
                activity.localState =
                    if (!effectiveLocalAvailable && activity.shouldKeepLocalDashboardDuringBriefDrop()) {
                        activity.lastGoodLocalState ?: effectiveLocalResult
                    } else {
                        effectiveLocalResult
                    }
                activity.cloudState = activity.preserveCloudInsightsDuringRefresh(effectiveCloudResult)
                activity.binding.lastCheckedValue.text =
                    activity.getString(R.string.last_checked_format, refreshedAt)
                activity.setVisibilityIfChanged(activity.binding.lastCheckedValue, View.VISIBLE)
                activity.maybeNotifyCriticalCloudAlert(activity.cloudState.cloudSection)
                activity.refreshInFlight = false
                activity.renderSelectedMode()
                activity.maybePromptCloudFallback()
                // A refresh requested while this one ran starts now, after refreshInFlight has
                // been cleared.
                if (activity.refreshPending) {
                    activity.refreshStatuses()
                }
            }
    }
}
