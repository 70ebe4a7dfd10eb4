/*
 * Annotation for fields, carrying one String value and kept at runtime, so code can read it
 * through reflection.
 */
package com.valtetor.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PreferenceInject {
    String value();
}
