/*
 * Runtime field annotation naming the preference key and a default string, which SpModel reads by
 * reflection.
 */
package com.welranex.core.architecture.vm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SpKey {
    String keyName();

    String defaultValue() default  "";
}
