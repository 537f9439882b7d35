/*
 * Runtime method annotation with a required value, plus an optional name and encoded flag that
 * default to empty and false.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface FormField {
    boolean encoded() default false;

    String name() default "";

    String value();
}
