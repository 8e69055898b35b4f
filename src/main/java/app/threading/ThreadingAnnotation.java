/*
 * Type-level annotation that carries one Class value; CLASS retention keeps it in class files but
 * not visible through reflection at runtime.
 */
package app.threading;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ThreadingAnnotation {
    Class<?> value();
}
