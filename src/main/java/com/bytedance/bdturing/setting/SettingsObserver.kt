/*
 * Holds the Listener through which a captcha settings fetch reports its HTTP status, message and
 * duration.
 */
package com.bytedance.bdturing.setting

/**
 * Who hears how a captcha settings fetch ended.
 */
object SettingsObserver {
    interface Listener {
        /** [error] is the HTTP status (200 when the settings came), [time] the fetch's duration in ms. */
        fun onResult(error: Int, msg: String?, time: Long)
    }
}
