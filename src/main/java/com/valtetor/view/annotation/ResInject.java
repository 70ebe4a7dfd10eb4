/*
 * Annotation for fields that names a ResType and a resource id, both kept at runtime.
 */
package com.valtetor.view.annotation;

import com.valtetor.view.ResType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ResInject {
    public ResType type();

    /**
     * ResLoader.loadRes returns null for ids below 1.
     */
    public int id();

}
