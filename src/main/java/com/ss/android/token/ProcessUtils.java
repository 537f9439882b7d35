/*
 * Finds the name of the current process and answers two URL host questions, and turns failures
 * into a TokenReporter report plus a null or false result. getProcessName first looks for this pid
 * in ActivityManager's list of running processes and falls back to reading /proc/<pid>/cmdline;
 * the result is kept in a static cache that isMainProcess also uses. getRootDomain reduces a URL
 * host to its registrable part, and isDomainInList matches a host against a set of domains.
 */
package com.ss.android.token;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessUtils {

    /**
     * Filled by getProcessName on either lookup path. A null or empty value is not treated as
     * cached, so the next call looks the name up again.
     */
    private static String cachedProcessName;

    private static String readProcessName() {
        BufferedReader bufferedReader = null;
        try {
            // ISO-8859-1 turns each byte into exactly one char, so the bytes of the name are
            // copied through unchanged.
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            StringBuilder builder = new StringBuilder();
            int c;
            // Stops at a NUL byte (read returns 0) or at end of stream (-1). The arguments in
            // cmdline are separated by NULs, so only the first one, the process name, is kept.
            while ((c = bufferedReader.read()) > 0) {
                builder.append((char) c);
            }
            TokenManager.logInfo("Process", "get processName = " + builder.toString());
            return builder.toString();
        } catch (Throwable e) {
            TokenReporter.reportException(e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    TokenReporter.reportException(e);
                }
            }
        }

        return null;
    }

    /**
     * If getHost returns null, the NullPointerException is caught and host stays "", so the second
     * block is skipped and null is returned. When the regex finds nothing, the last two labels are
     * used: "a.b.co.uk" gives "co.uk".
     */
    public static String getRootDomain(String urlString) {
        String host = "";

        try {
            URI uriHost = new URI(urlString);
            host = uriHost.getHost().toLowerCase();
            // Takes the label before a listed suffix that ends the host. For example, "api.example.com"
            // gives "example.com".
            Pattern ptn = Pattern.compile("[^\\.]+(\\.com|\\.net|\\.org|\\.cc|\\.me|\\.tel|\\.mobi|\\.asia|\\.biz|\\.info|\\.name" +
                    "|\\.tv|\\.app|\\.edu)$");
            Matcher matcher = ptn.matcher(host);
            if (matcher.find()) {
                return matcher.group();
            }
        } catch (Exception e) {
            TokenReporter.reportException(e);
        }

        try {
            if (!TextUtils.isEmpty(host)) {
                String[] sets = host.split("\\.");
                if ((sets != null) && (sets.length > 1)) {
                    return sets[sets.length - 2] + "." + sets[sets.length - 1];
                }
                // A host with no dot, such as "localhost", has no two labels to join.
                return null;
            }
        } catch (Exception e) {
            TokenReporter.reportException(e);
        }

        return null;
    }

    /**
     * A name containing ":" is a secondary process. Otherwise the process is main only if its name
     * equals the package name, and a name that could not be found counts as not main.
     */
    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        if (processName != null && processName.contains(":")) {
            return false;
        }

        return processName != null && processName.equals(context.getPackageName());
    }

    /**
     * A host matches an entry when it is equal to it, or when it ends with the entry prefixed by a
     * dot. So "example.com" matches "api.example.com" but not "badexample.com". The host is
     * lowercased but the entries are compared as given.
     */
    public static boolean isDomainInList(String urlStr, Set<String> domainList) {
        if (TextUtils.isEmpty(urlStr) || domainList == null || domainList.isEmpty()) {
            return false;
        }

        try {
            URI url = new URI(urlStr);
            String host = url.getHost().toLowerCase();
            if (TextUtils.isEmpty(host)) {
                return false;
            }

            for (String domain : domainList) {
                if (!TextUtils.isEmpty(domain)) {
                    if (host.equals(domain)) {
                        return true;
                    }

                    if (!domain.startsWith(".")) {
                        domain = "." + domain;
                    }

                    if (host.endsWith(domain)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            TokenReporter.reportException(e);
        }

        return false;
    }
    /**
     * The result is cached even when it is null or empty. Because of the isEmpty check, such a
     * value makes the next call look the name up again.
     */
    public static String getProcessName(Context ctx) {
        String processName = cachedProcessName;
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            // If getRunningAppProcesses returns null, this throws. The exception is caught and the
            // /proc fallback below is used.
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcesses) {
                if (appProcessInfo.pid == pid) {
                    TokenManager.logInfo("Process", "processName = " + appProcessInfo.processName);
                    cachedProcessName = appProcessInfo.processName;
                    return cachedProcessName;
                }

            }
        } catch (Exception e) {
            TokenReporter.reportException(e);
        }
        cachedProcessName = readProcessName();
        return cachedProcessName;
    }
}
