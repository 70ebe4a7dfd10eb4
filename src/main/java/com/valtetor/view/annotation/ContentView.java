/*
 * Annotation for types, carrying one int value and kept at runtime, so code can read it back
 * through reflection.
 */
package com.valtetor.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Name:ContentView<br>
 * Description:用于修饰用户界面
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView {
    int value();
}
