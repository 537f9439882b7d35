/*
 * Runtime-visible method annotation with a required value, plus access and mode strings that
 * default to "protected" and "ASYNC".
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiMethod {
    String value();
    String access() default "protected";
    String mode() default "ASYNC";
}
