/*
 * Static reflection and stream helpers with no shared state, callable in any order. They reduce a
 * reflective Type to its raw class, take the response type out of a parameterized call return
 * type, test an annotation array for one annotation class, and drain an InputStream into a byte
 * array. getRawType recurses through generic arrays and wildcards, and getParameterUpperBound
 * handles wildcards the same way, by taking the first upper bound.
 */
package com.bytedance.retrofit2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

final class Utils {
    private Utils() {
    }

    /**
     * Reduces any reflective Type to a Class. For example, List<String> gives List.class; a
     * generic String array gives String[].class, built from an empty array of the component's raw
     * class; a type variable falls back to Object.class; and ? extends Number gives Number.class.
     */
    static Class<?> getRawType(Type type) {
        if (type instanceof Class<?>) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        if (type instanceof GenericArrayType) {
            return java.lang.reflect.Array.newInstance(getRawType(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        if (type instanceof TypeVariable) return Object.class;
        if (type instanceof WildcardType) return getRawType(((WildcardType) type).getUpperBounds()[0]);
        // Reached for null or for a Type outside the five standard kinds, so a null type throws
        // with the message "Unexpected type: null".
        throw new IllegalArgumentException("Unexpected type: " + type);
    }

    /** For {@code Call2<Foo>} returns Foo; a raw Call2 is an error. */
    static Type getParameterUpperBound(Type returnType) {
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("Call return type must be parameterized as Call2<Foo> or Call2<? extends Foo>");
        }
        // Only the first type argument is read. A wildcard ? extends Foo yields Foo, while ? super
        // Foo yields its upper bound, Object.
        Type arg = ((ParameterizedType) returnType).getActualTypeArguments()[0];
        return arg instanceof WildcardType ? ((WildcardType) arg).getUpperBounds()[0] : arg;
    }

    static boolean isAnnotationPresent(Annotation[] annotations, Class<? extends Annotation> cls) {
        // A null array counts as having no annotations. Matching uses isInstance, so the runtime
        // annotation proxy of cls is recognised.
        if (annotations == null) return false;
        for (Annotation a : annotations) {
            if (cls.isInstance(a)) return true;
        }
        return false;
    }

    static byte[] readBytes(InputStream in) throws IOException {
        // A null stream yields an empty array rather than an error. Otherwise reading continues
        // until read returns -1, copying n bytes per 4096-byte chunk. The stream is left open for
        // the caller to close.
        if (in == null) return new byte[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
