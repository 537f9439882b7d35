/*
 * Keeps a process-wide map from method name to subscription and invokes the matching module method
 * with arguments taken from a page's JSON params. registerModule scans a module's public methods
 * once and records, for each parameter, its position, type, param name and whether it may be
 * missing. call later walks that record to fill the argument array, invokes the method by
 * reflection, and routes any BridgeResult or error to the context. A later module registering the
 * same name replaces the earlier entry.
 */
package com.bytedance.sdk.bridge

import com.bytedance.sdk.bridge.js.spec.JsBridgeContext
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import unnamed.ApiMethod
import unnamed.BridgeResult
import unnamed.BridgeSubscription
import unnamed.Param
import unnamed.ParamMarker2

/**
 * The bridge methods of the registered modules, by the name a page calls them with
 * (`@ApiMethod` value). A `@ParamMarker2` parameter receives the call's context (its callback);
 * each `@Param` parameter takes the page's param of that name.
 */
object BridgeModuleRegistry {

    /**
     * A concurrent map, so registration and lookups may run on different threads.
     */
    private val subscriptions = ConcurrentHashMap<String, BridgeSubscription>()

    fun registerModule(bridgeModule: Any) {
        // javaClass.methods lists only public methods, including inherited ones, so an annotated
        // non-public method is never registered.
        for (method in bridgeModule.javaClass.methods) {
            val api = method.getAnnotation(ApiMethod::class.java) ?: continue
            val params = method.parameterAnnotations.mapIndexed { index, annotations ->
                val param = annotations.filterIsInstance<Param>().firstOrNull()
                val isCallback = annotations.any { it is ParamMarker2 }
                // A parameter without @Param gets a null name, which call treats as the slot for
                // the context. @ParamMarker2 parameters and @Param(required = false) parameters
                // are marked optional.
                ParamInfo(index, method.parameterTypes[index], param?.value, null, isCallback || param?.required == false)
            }
            subscriptions[api.value] = BridgeSubscription(
                bridgeModule, BridgeMethod(method, api.value, api.access, api.mode, params.toTypedArray())
            )
        }
    }

    fun getSubscription(name: String): BridgeSubscription? = subscriptions[name]

    /**
     * Calls the method: a SYNC method's returned result, or what an ASYNC method passes to its
     * callback, goes to [context]. A missing required param answers PARAMS_ERROR without a call.
     */
    fun call(subscription: BridgeSubscription, params: JSONObject?, context: JsBridgeContext) {
        val method = subscription.methodInfo
        val args = arrayOfNulls<Any>(method.params.size)
        for (info in method.params) {
            // Null-named parameters receive the context itself, never a page value.
            if (info.name == null) {
                args[info.index] = context
                continue
            }
            // A JSON null is treated the same as an absent key. For example, {"id":null} for a
            // required id answers PARAMS_ERROR.
            val value = params?.opt(info.name)?.takeIf { it != JSONObject.NULL }
            if (value == null && !info.isOptional) {
                // Returns before invoking, so the method never runs with a missing required
                // argument, and the slots already filled are discarded.
                context.onResult(failure(BridgeResult.BridgeResultCode.PARAMS_ERROR, "missing param " + info.name))
                return
            }
            // For a String parameter, any value is passed as its text, so 42 becomes "42". Other
            // parameter types get the raw JSON value, so a type mismatch surfaces as
            // IllegalArgumentException from invoke.
            args[info.index] = if (value != null && info.type == String::class.java) value.toString() else value
        }
        try {
            val result = method.method.invoke(subscription.subscriber, *args)
            // A result that is not a BridgeResult, including null, sends nothing here; such
            // methods answer through the context they were given.
            if (result is BridgeResult) {
                context.onResult(result)
            }
        } catch (e: IllegalArgumentException) {
            // Reflection raises this when an argument does not fit the parameter type.
            context.onResult(failure(BridgeResult.BridgeResultCode.PARAMS_ERROR, e.toString()))
        } catch (e: InvocationTargetException) {
            // The method's own exception is unwrapped for both the error report and the page's
            // error message.
            BridgeLogger.reportError(method.name, e.targetException.toString())
            context.onResult(failure(BridgeResult.BridgeResultCode.ERROR, e.targetException.toString()))
        }
    }

    fun failure(code: BridgeResult.BridgeResultCode, message: String?): BridgeResult =
        BridgeResult.failure(code.value, message)
}
