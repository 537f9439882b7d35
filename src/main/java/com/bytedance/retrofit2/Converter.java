/*
 * Converts a value of type F into T. Factory builds converters for response bodies, request
 * bodies, strings, headers and plain objects, given a target type and its annotations. Every
 * factory method returns null by default. A subclass therefore overrides only the conversions it
 * supports, and a null result means it offers no converter for that type.
 */
package com.bytedance.retrofit2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import unnamed.Header3;
import unnamed.RequestBody3;
import unnamed.ResponseBody;

public interface Converter<F, T> {

    T convert(F value) throws IOException;

    abstract class Factory {
        public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                                Annotation[] annotations, Retrofit retrofit) {
            return null;
        }

        public Converter<?, RequestBody3> requestBodyConverter(Type type,
                                                               Annotation[] parameterAnnotations,
                                                               Annotation[] methodAnnotations, Retrofit retrofit) {
            return null;
        }

        public Converter<?, String> stringConverter(Type type, Annotation[] annotations,
                                                    Retrofit retrofit) {
            return null;
        }

        public Converter<?, Header3> headersConverter(Type type, Annotation[] annotations,
                                                      Retrofit retrofit) {
            return null;
        }

        public Converter<?, Object> objectConverter(Type type, Annotation[] annotations,
                                                      Retrofit retrofit) {
            return null;
        }

    }
}
