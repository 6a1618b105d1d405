/*
 * Holds the arguments of one cloud-analysis result so that, when posted and run, it hands them
 * unchanged to MainActivityCloudAnalysisResultClosure.applyResult.
 */
package com.bririra.app

import java.util.concurrent.atomic.AtomicReference

class MainActivityCloudAnalysisResultRunnable(val activity: MainActivity, val timestamp: Long, val range: MainActivity.CloudAnalysisRange, val cached: Boolean, val resultRef: AtomicReference<CloudAnalysisRenderData?>, val state: MainActivity.ServiceCardState, val statusText: String) : Runnable {
  override fun run() {
    MainActivityCloudAnalysisResultClosure.applyResult(activity, timestamp, range, cached, resultRef, state, statusText)
  }
}
