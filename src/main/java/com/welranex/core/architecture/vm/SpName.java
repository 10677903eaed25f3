/*
 * Runtime class annotation naming the SharedPreferences file; SpModel requires it on its data
 * class.
 */
package com.welranex.core.architecture.vm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SpName{
    /**
     * sp 名称
     */
    String value();
}
