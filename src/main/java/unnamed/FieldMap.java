/*
 * Marks a service parameter whose map entries become form fields. encode, true by default, says
 * whether names and values are URL-encoded when sent.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Parameter: a map whose entries are sent as form fields. */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface FieldMap {
    boolean encode() default true;
}
