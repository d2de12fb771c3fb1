/*
 * Field annotation readable at runtime through reflection; its single string value defaults to
 * "native" when not given.
 */
package idv.dioxin.gemini.support.tools.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface Id {
	public String value() default "native";
}
