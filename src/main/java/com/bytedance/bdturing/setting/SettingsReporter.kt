/*
 * Accepts an event name, which may be null, and does nothing with it.
 */
package com.bytedance.bdturing.setting

object SettingsReporter {

    fun reportEvent(event: String?) {}


}
