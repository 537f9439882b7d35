/*
 * Supplies a map of named parameter values of any type.
 */
package com.bytedance.bdinstall;

import java.util.Map;

public interface ParamsProvider {

    Map<String, Object> getParams();
}
