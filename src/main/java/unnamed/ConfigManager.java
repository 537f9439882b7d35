/*
 * Lazily creates one instance per section class and caches it for the process. computeIfAbsent on
 * a concurrent map builds each section once even when calls race; a class without an accessible
 * no-argument constructor throws IllegalStateException and nothing is cached for it.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account SDK's config sections, one instance a section class, made on first use.
 */
public final class ConfigManager {
    private static final Map<Class<?>, Object> SECTIONS = new ConcurrentHashMap<>();

    private ConfigManager() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> section) {
        return (T) SECTIONS.computeIfAbsent(section, c -> {
            try {
                return c.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
