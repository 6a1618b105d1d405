/*
 * Applies one finished cloud-analysis render on the UI side. It discards the render when a later
 * render or another range has replaced it, or when the activity is closing. Otherwise it updates
 * the service card, and updates the analysis view only when data arrived.
 */
package com.bririra.app

import java.util.concurrent.atomic.AtomicReference

internal object MainActivityCloudAnalysisResultClosure {
    fun applyResult(
        activity: MainActivity,
        timestamp: Long,
        range: MainActivity.CloudAnalysisRange,
        cached: Boolean,
        resultRef: AtomicReference<CloudAnalysisRenderData?>,
        state: MainActivity.ServiceCardState,
        statusText: String,
    ) {
        // A newer render was asked for, or the user picked another range meanwhile.
        if (timestamp != activity.cloudAnalysisRenderTimestamp || range != activity.currentCloudAnalysisRange() ||
            activity.isFinishing || activity.isDestroyed
        ) {
            return
        }
        val data = resultRef.get()
        activity.applyCloudServiceCard(state, statusText, cached, data)
        if (data != null) {
            activity.applyCloudAnalysis(range, data)
        }
    }
}
