/*
 * Kept at runtime so ViewUtils can read it by reflection; several methods may share one id.
 */
package com.valtetor.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method taking a View as the click handler of the view with this id; ViewUtils wires it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int value();
}
