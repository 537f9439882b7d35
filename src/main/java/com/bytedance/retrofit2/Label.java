/*
 * A label that exposes only its name.
 */
package com.bytedance.retrofit2;

public interface Label {
    String name();
}
