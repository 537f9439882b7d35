/*
 * Runtime-visible parameter annotation in which only name must be given; index, weight, timeout
 * and scale default to zero, required and nullable to false, and defaultValue to the empty string.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiParam {

    String name();
    int index() default 0;

    double weight() default 0.0D;
    long timeout() default 0L;
    float scale() default 0.0f;

    boolean required() default false;
    String defaultValue() default "";
    boolean nullable() default false;

}
