/*
 * Supplies the built-in converters. Response bodies map to ResponseBody, String or Void, while
 * request bodies, strings, headers and plain objects pass through unchanged. Each factory method
 * matches the requested type and returns a shared stateless singleton, or null for any other type.
 * A ResponseBody target is buffered into a RequestBody2 unless the method carries Streaming, and
 * StringBodyConverter decodes only that buffered form.
 */
package com.bytedance.retrofit2;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import unnamed.Header3;
import unnamed.MediaTypes;
import unnamed.RequestBody2;
import unnamed.RequestBody3;
import unnamed.ResponseBody;
import unnamed.Streaming;

final class DefaultConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // With Streaming the live body is returned unread and its stream is left open; without it
        // the body is read fully into memory and its stream closed.
        if (type == ResponseBody.class) {
            if (Utils.isAnnotationPresent(annotations, Streaming.class)) {
                return IdentityBodyConverter.INSTANCE;
            }
            return BufferedBodyConverter.INSTANCE;
        }
        if (type == String.class) {
            return StringBodyConverter.INSTANCE;
        }
        if (type == Void.class) {
            return VoidBodyConverter.INSTANCE;
        }
        // Types are compared by identity, so any response type other than these three yields null.
        return null;
    }

    @Override
    public Converter<?, RequestBody3> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Compares on the raw class with isAssignableFrom, so any RequestBody3 subclass, generic
        // or not, is accepted.
        if (RequestBody3.class.isAssignableFrom(Utils.getRawType(type))) {
            return RequestBodyPassthroughConverter.INSTANCE;
        }
        return null;
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == String.class) {
            return StringPassthroughConverter.INSTANCE;
        }
        return null;
    }

    @Override
    public Converter<?, Header3> headersConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == Header3.class) {
            return HeadersPassthroughConverter.INSTANCE;
        }
        return null;
    }

    @Override
    public Converter<?, Object> objectConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == Object.class) {
            return ObjectPassthroughConverter.INSTANCE;
        }
        return null;
    }

    static final class ToStringConverter implements Converter<Object, String> {
        static final ToStringConverter INSTANCE = new ToStringConverter();

        @Override
        public String convert(Object value) {
            // String.valueOf turns a null value into the text "null" instead of throwing.
            return String.valueOf(value);
        }
    }

    /**
     * Reads the entire body of a {@link ResponseBody} into memory and closes its stream. This result
     * should not be used for large responses since all data is eagerly loaded into memory.
     */
    static final class BufferedBodyConverter implements Converter<ResponseBody, ResponseBody> {
        static final BufferedBodyConverter INSTANCE = new BufferedBodyConverter();

        @Override public ResponseBody convert(ResponseBody value) throws IOException {
            if (value == null) return value;

            // An already buffered body is returned as is, so converting it again does not read a
            // consumed stream.
            if (value instanceof RequestBody2) return value;

            // The content type is captured so the buffered copy keeps it; StringBodyConverter
            // later takes its charset from it.
            String contentType = value.contentType();
            InputStream inputStream = null;
            try {
                inputStream = value.byteStream();
                byte[] bytes = Utils.readBytes(inputStream);
                RequestBody2 requestBody2 = new RequestBody2(contentType, bytes);
                return requestBody2;
            } finally {
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
    }

    static final class IdentityBodyConverter implements Converter<ResponseBody, ResponseBody> {
        static final IdentityBodyConverter INSTANCE = new IdentityBodyConverter();

        @Override public ResponseBody convert(ResponseBody value) throws IOException {
            return value;
        }
    }

    /**
     * Like the other passthrough converters, returns its input object unchanged, letting the
     * factory answer for types that need no conversion.
     */
    static final class RequestBodyPassthroughConverter implements Converter<RequestBody3, RequestBody3> {
        static final RequestBodyPassthroughConverter INSTANCE = new RequestBodyPassthroughConverter();

        @Override
        public RequestBody3 convert(RequestBody3 value) {
            return value;
        }
    }

    static final class StringPassthroughConverter implements Converter<String, String> {
        static final StringPassthroughConverter INSTANCE = new StringPassthroughConverter();

        @Override
        public String convert(String value) {
            return value;
        }
    }

    static final class ObjectPassthroughConverter implements Converter<Object, Object> {
        static final ObjectPassthroughConverter INSTANCE = new ObjectPassthroughConverter();

        @Override
        public Object convert(Object value) {
            return value;
        }
    }

    static final class StringBodyConverter implements Converter<ResponseBody, String> {
        static final StringBodyConverter INSTANCE = new StringBodyConverter();

        @Override
        public String convert(ResponseBody value) throws IOException {
            if (value instanceof RequestBody2) {
                // The charset comes from the content type with UTF-8 passed as the fallback, and
                // UTF-8 is also used when there is no content type; a body that is not a
                // RequestBody2 yields null.
                String charset = value.contentType() != null ? MediaTypes.charset(value.contentType(), "UTF-8") : "UTF-8";
                return new String(((unnamed.RequestBody2) value).bytes(), charset);
            }
            return null;
        }
    }

    static final class HeadersPassthroughConverter implements Converter<Header3, Header3> {
        static final HeadersPassthroughConverter INSTANCE = new HeadersPassthroughConverter();

        @Override
        public Header3 convert(Header3 value) {
            return value;
        }
    }

    static final class VoidBodyConverter implements Converter<ResponseBody, Void> {
        static final VoidBodyConverter INSTANCE = new VoidBodyConverter();

        @Override
        public Void convert(ResponseBody value) throws IOException {
            // Reads no content and only closes the stream, since a Void result carries no value.
            InputStream inputStream = value.byteStream();
            if (inputStream != null) {
                inputStream.close();
            }
            return null;
        }
    }
}
