/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package com.bytedance.services.apm.api;

public interface ApmCallback {
}
