package unnamed;

public interface ValueFilter {
    /**
     * Returns whether the value passes for the given field.
     */
    boolean check(FieldInfo info, String value);
}
