/*
 * Declares an empty class with no fields or methods.
 */
package com.bytedance.services.apm.api;

public class ApmReporter {

}
