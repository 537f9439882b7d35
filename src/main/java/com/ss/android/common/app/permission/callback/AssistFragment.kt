/*
 * A platform android.app.Fragment that calls the superclass, then forwards each permission-request
 * result to a callback assigned from outside. onRequestPermissionsResult must be set before any
 * result arrives, since reading an unset lateinit throws.
 */
package com.ss.android.common.app.permission.callback

import android.app.Fragment

class AssistFragment : Fragment() {

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult.invoke(requestCode, permissions, grantResults)
    }

    lateinit var onRequestPermissionsResult: (requestCode:Int, permissions:Array<out String>, grantResults:IntArray) -> Unit

}
