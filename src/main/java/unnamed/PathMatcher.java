/*
 * Tests a path against the patterns one by one and stops at the first match.
 */
package unnamed;

import java.util.Collection;

/**
 * Matches a request path against a list of path patterns: a pattern matches the same path, and a
 * pattern ending in '*' matches every path that starts with the part before it.
 */
public final class PathMatcher {
    private PathMatcher() {
    }

    public static boolean matches(String path, Collection<String> patterns) {
        if (path == null || patterns == null) {
            return false;
        }
        for (String pattern : patterns) {
            // Null or empty patterns never match, even an empty path.
            if (pattern == null || pattern.isEmpty()) {
                continue;
            }
            if (pattern.endsWith("*") ? path.startsWith(pattern.substring(0, pattern.length() - 1)) : path.equals(pattern)) {
                return true;
            }
        }
        return false;
    }
}
