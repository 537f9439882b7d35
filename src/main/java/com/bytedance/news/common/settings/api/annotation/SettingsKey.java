/*
 * Runtime-visible annotation for types that binds a settings key, with an optional required flag
 * and a default string value.
 */
package com.bytedance.news.common.settings.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only types can carry it, and reflection can read it at run time.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SettingsKey {
  String key();
  boolean required() default false;
  String defaultValue() default "";
}
