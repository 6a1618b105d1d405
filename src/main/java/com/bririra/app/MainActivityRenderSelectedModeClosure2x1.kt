package com.bririra.app

internal class MainActivityRenderSelectedModeClosure2x1(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.refreshStatuses()
    }
}
