/*
 * Class-level annotation kept at runtime and inherited by subclasses, carrying a resource id that
 * defaults to 0 and two flags that default to false.
 */
package com.elsanor.mobifitnessdemo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface FragmentRef {
	int resource() default 0;
	boolean busEnabled() default false;
	boolean knifeEnabled() default false;
}
