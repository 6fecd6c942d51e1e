/*
 * Declares an annotation, kept at runtime for reflection, that tags a class or method with a list
 * of strings, empty by default.
 */
package net.belsavia.ehelpdesk.web.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface GlobalPermission {
	String[] value() default {};
}
