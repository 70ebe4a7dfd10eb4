/*
 * A bare enum: the constants carry no data, so all handling of each kind lives in the code that
 * switches on them.
 */
package com.valtetor.view;

/**
 * Kind of resource a ResInject field asks for; ResLoader loads each kind.
 */
public enum ResType {
    Animation, Boolean, Color, ColorStateList, Dimension, DimensionPixelOffset, DimensionPixelSize,
    Drawable, Integer, IntArray, Movie, String, StringArray, Text, TextArray, Xml
}
