/*
 * Immutable record of a reflective method call and its arguments; toString prints the declaring
 * class name, the method name and the argument list.
 */
package com.bytedance.retrofit2;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public final class Invocation {
    private final Method method;
    private final List<?> arguments;

    Invocation(Method method, List<?> arguments) {
        this.method = method;
        // The result is a read-only view, so later changes to the passed list still show through.
        this.arguments = Collections.unmodifiableList(arguments);
    }

    @Override
    public String toString() {
        return String.format("%s.%s() %s", method.getDeclaringClass().getName(), method.getName(),
                arguments);
    }
}
