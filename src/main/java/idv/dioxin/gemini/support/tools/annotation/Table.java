/*
 * Type-level annotation visible at runtime through reflection, carrying one optional string value
 * that defaults to empty.
 */
package idv.dioxin.gemini.support.tools.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE })
public @interface Table {
	public String value() default "";
}
