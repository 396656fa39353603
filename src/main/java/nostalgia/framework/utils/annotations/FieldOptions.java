/*
 * Declares a field annotation that is kept at run time and carries display and editing flags that
 * reflection can read from a field.
 */
package nostalgia.framework.utils.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldOptions {
    String label() default "";

    // Every element has a default, so a bare use marks a field as not required, enabled, not
    // hidden and not read-only.
    boolean required() default false;

    boolean enabled() default true;

    boolean hidden() default false;

    boolean readOnly() default false;
}
