package com.bytedance.sdk.bridge;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps method names to BridgeMethod entries in a ConcurrentHashMap, so adding an existing name
 * replaces the earlier entry.
 */
public class MethodRegistry {
    private final Map<String, BridgeMethod> methods = new ConcurrentHashMap<>();

    public void addMethod(String methodName, BridgeMethod method) {

        // ConcurrentHashMap rejects a null name or method with NullPointerException; the catch
        // prints it and the entry is simply not added.
        try {
            methods.put(methodName, method);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    public Collection<BridgeMethod> getMethods() {
        // This is a live view of the map values, so later additions show up in it.
        return methods.values();
    }

    public boolean hasMethod(String name) {
        return methods.containsKey(name);
    }

}
