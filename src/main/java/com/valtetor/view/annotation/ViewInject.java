/*
 * Annotation for fields that holds an int value and an optional parent id, both kept at runtime.
 */
package com.valtetor.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Name:ViewInject<br>
 * Description: View OR Widget Inject.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    public int value();

    /**
     * Defaults to 0 when the annotation leaves it out.
     */
    public int parentId() default 0;
}
