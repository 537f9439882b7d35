/*
 * Produces string IDs from random UUIDs, wrapped in a LazyValue that reset swaps for a new one.
 */
package unnamed;

import java.util.UUID;

public class IdGenerator {

    private static LazyValue<String> generator = createGenerator();

    private static LazyValue<String> createGenerator() {
        return new LazyValue<String>(){

            @Override
            protected String create(Object... params) {
                // Each create call builds a new random UUID string; the params are ignored.
                return UUID.randomUUID().toString();
            }
        };
    }

    public static String nextId() {
        return generator.get();
    }

    public static void reset() {
        // After this runs, later nextId calls go through a newly built LazyValue instead of the
        // old holder.
        generator = createGenerator();
    }

}
