/*
 * Describes one parameter of a bridge method: its position, Java type, name, value and whether it
 * may be left out.
 */
package com.bytedance.sdk.bridge;

public class ParamInfo {

    private int index;

    private Class<?> type;
    private String name;

    private Object value;
    private boolean optional;

    /**
     * This constructor leaves type, name and value null and optional false, so only the position
     * is known.
     */
    public ParamInfo(int index) {
        this.index = index;
    }

    public ParamInfo(int index, Class<?> type, String name, Object value, boolean optional) {
        this.index = index;
        this.type = type;
        this.name = name;
        this.value = value;
        this.optional = optional;
    }

    public int getIndex() {
        return index;
    }

    public Class<?> getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public boolean isOptional() {
        return optional;
    }

}
