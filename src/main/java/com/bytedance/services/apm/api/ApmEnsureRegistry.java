/*
 * Stores one static IEnsure reference; each setEnsure call overwrites the previous one.
 */
package com.bytedance.services.apm.api;

public class ApmEnsureRegistry {
    private static IEnsure ensure;

    public static void setEnsure(IEnsure ensure) {
        ApmEnsureRegistry.ensure = ensure;
    }

}
