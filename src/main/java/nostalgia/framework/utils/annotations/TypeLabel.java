/*
 * Declares a class-level annotation that is kept at run time and holds one label string for a
 * type.
 */
package nostalgia.framework.utils.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Inherited lets a subclass of an annotated class report this label through reflection as well.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface TypeLabel {
    String value() default "";

}
