/*
 * Holds a reflected Method together with the name, namespace, signature and parameter descriptors
 * of one bridge method; MethodRegistry stores these by name and AuthChain rules receive one when
 * checking a call.
 */
package com.bytedance.sdk.bridge;

import java.lang.reflect.Method;

public class BridgeMethod {

    private final Method method;
    private final String name;
    private String namespace;
    private final String signature;
    private final ParamInfo[] params;

    /**
     * The params array is stored and returned as passed in, so the caller and this object share
     * the same array.
     */
    public BridgeMethod(Method method, String name, String namespace, String signature, ParamInfo[] params) {
        this.method = method;
        this.name = name;
        this.namespace = namespace;
        this.signature = signature;
        this.params = params;
    }

    public Method getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getSignature() {
        return signature;
    }

    public ParamInfo[] getParams() {
        return params;
    }

}
