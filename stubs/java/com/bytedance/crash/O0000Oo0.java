package com.bytedance.crash;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the crash SDK's common-params callback (com.bytedance.crash, no public artifact):
 * what the app hands the crash reporter about itself.
 */
public interface O0000Oo0 {
    /** Common params (aid, versions, channel). */
    Map<String, Object> O000000o();

    /** Device id. */
    String O00000Oo();

    /** Session id. */
    String O00000o();

    /** User id. */
    long O00000o0();

    /** Extra numeric params. */
    Map<String, Integer> O00000oO();

    /** Patch info. */
    List<String> O00000oo();
}
