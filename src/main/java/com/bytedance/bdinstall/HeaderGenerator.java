/*
 * Declares the hook that builds a map of headers from a HeaderRequest.
 */
package com.bytedance.bdinstall;

import java.util.HashMap;

public interface HeaderGenerator {
    HashMap<String, String> generateHeader(HeaderRequest headerRequest);
}
