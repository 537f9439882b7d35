/*
 * Empty interface accepted by ApplogService.registerHeaderCustomCallback; it declares no methods.
 */
package com.service.middleware.applog;

public interface HeaderCustomCallback {
}
