package com.bririra.app

/** The daily start and optional stop time picked in the schedule dialog, in minutes of the day. */
data class AutoMotorSchedule(
    val startMinute: Int,
    val stopMinute: Int?,
)
