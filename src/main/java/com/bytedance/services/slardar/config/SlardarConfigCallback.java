/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package com.bytedance.services.slardar.config;

public interface SlardarConfigCallback {
}
