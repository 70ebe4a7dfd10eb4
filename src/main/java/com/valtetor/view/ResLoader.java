/*
 * Looks up one Android resource by type and id and returns it as a plain Object. Primitive results
 * are boxed, so callers cast the result to the Java type that matches each ResType.
 */
package com.valtetor.view;

import android.content.Context;
import android.view.animation.AnimationUtils;

public class ResLoader {
    /**
     * Loads a resource of the given type; returns null for a null context or an id below 1.
     */
    @SuppressWarnings({ "deprecation" })
    public static Object loadRes(ResType type, Context context, int id) {
        // Stays null for any type without a case, reaching the default branch.
        Object value = null;
        if (context == null || id < 1) {
            return null;
        }
        // Switching on a null type throws NullPointerException.
        switch (type) {
        case Animation:
            value = AnimationUtils.loadAnimation(context, id);
            break;
        case Boolean:
            value = Boolean.valueOf(context.getResources().getBoolean(id));
            break;
        case Color:
            // Returns the color as a packed ARGB int.
            value = Integer.valueOf(context.getResources().getColor(id));
            break;
        case ColorStateList:
            value = context.getResources().getColorStateList(id);
            break;
        case Dimension:
            // Dimension returns the scaled float unchanged. DimensionPixelOffset truncates it, and
            // DimensionPixelSize rounds it and keeps a nonzero size at least 1 pixel. For example,
            // 1.5 px yields 1.5, 1 and 2.
            value = Float.valueOf(context.getResources().getDimension(id));
            break;
        case DimensionPixelOffset:
            value = Integer.valueOf(context.getResources()
                    .getDimensionPixelOffset(id));
            break;
        case DimensionPixelSize:
            value = Integer.valueOf(context.getResources()
                    .getDimensionPixelSize(id));
            break;
        case Drawable:
            // This single-argument getDrawable, like getColor and getColorStateList, is
            // deprecated, which is why the method suppresses deprecation warnings.
            value = context.getResources().getDrawable(id);
            break;
        case Integer:
            value = Integer.valueOf(context.getResources().getInteger(id));
            break;
        case IntArray:
            value = context.getResources().getIntArray(id);
            break;
        case Movie:
            value = context.getResources().getMovie(id);
            break;
        case String:
            value = context.getResources().getString(id);
            break;
        case StringArray:
            value = context.getResources().getStringArray(id);
            break;
        case Text:
            value = context.getResources().getText(id);
            break;
        case TextArray:
            value = context.getResources().getTextArray(id);
            break;
        case Xml:
            value = context.getResources().getXml(id);
            break;
        default:
            break;
        }
        return value;
    }
}
