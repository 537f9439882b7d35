package com.bytedance.common.utility;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A utility class to detect MIUI.
 */
@Deprecated
public final class MiuiUtils {

    public static boolean miuiFlag;
    
    private static boolean miuiChecked;
    
    private static boolean miuiDetected;

    private static int miuiMajorVersion = -1;

    private static int miuiMinorVersion = -1;

    private static int versionCode;

    private static final Map<String, String> propertyCache = new HashMap<String, String>();
    private static volatile Properties systemProperties = null;

    /**
     * Detects MIUI once by looking for the miui.os.Build class and caches the result.
     */
    public static boolean isMiui() {
      // The check runs once and the result is cached; the flags are not volatile or synchronized,
      // so two threads may both probe on first use.
      if (!miuiChecked) {

        try {
          // Class.forName throws rather than returning null when the class is absent, so a missing
          // class leaves miuiDetected false through the catch below.
          if (Class.forName("miui.os.Build") != null) {
            miuiDetected = true;
          }
        } catch (Exception e) {

        }
        miuiChecked = true;
      }
      return miuiDetected;

    }

}
