/*
 * Single-method contract that hands out an Activity whenever one is requested.
 */
package com.bytedance.bdturing;

import android.app.Activity;

public interface ActivityProvider {

    Activity getActivity();

}
