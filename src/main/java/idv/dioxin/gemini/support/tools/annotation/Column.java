package idv.dioxin.gemini.support.tools.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field marker readable at runtime. index orders the mapped properties and has no default; an
 * empty name falls back to the field name; a String of length 16777215 maps to text.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface Column {
	public int index();

	public String name() default "";

	public int length() default 255;
}
