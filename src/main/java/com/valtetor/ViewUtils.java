/*
 * Both public entry points lead to one private inject(target, root): an activity uses its window's
 * decor view as root, and a view is its own root. Fields are set first; then the annotated methods
 * are grouped by id, and one listener is set per view. Only the target's own class is scanned,
 * through getDeclaredFields and getDeclaredMethods, so annotated members of superclasses are not
 * wired.
 */
package com.valtetor;

import android.app.Activity;
import android.view.View;

import com.valtetor.view.ViewInjectInfo;
import com.valtetor.view.annotation.ViewInject;
import com.valtetor.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills the @ViewInject fields of an activity or a view with the views their ids name, and makes
 * each @OnClick method (private ones too) the click handler of the view with its id.
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        // Views not yet in the decor view, as before setContentView, leave their fields null.
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(View view) {
        inject(view, view);
    }

    private static void inject(final Object target, View root) {
        Class<?> type = target.getClass();
        for (Field field : type.getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            ViewInjectInfo info = new ViewInjectInfo();
            info.value = inject.value();
            info.parentId = inject.parentId();
            // Lets private fields be set.
            field.setAccessible(true);
            try {
                // A view that is not found sets the field to null rather than failing.
                field.set(target, findView(root, info));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        // One listener per view; it runs every method that names the view's id, in name order, so
        // that the order is the same on every run.
        Method[] declared = type.getDeclaredMethods();
        Arrays.sort(declared, new Comparator<Method>() {
            @Override
            public int compare(Method a, Method b) {
                return a.getName().compareTo(b.getName());
            }
        });
        // Insertion order follows the sorted method names, so the views get their listeners in the
        // same order on every run.
        Map<Integer, List<Method>> clicks = new LinkedHashMap<Integer, List<Method>>();
        for (Method method : declared) {
            OnClick click = method.getAnnotation(OnClick.class);
            if (click == null) {
                continue;
            }
            // Lets private handlers be invoked.
            method.setAccessible(true);
            if (!clicks.containsKey(click.value())) {
                clicks.put(click.value(), new ArrayList<Method>());
            }
            clicks.get(click.value()).add(method);
        }
        for (Map.Entry<Integer, List<Method>> entry : clicks.entrySet()) {
            // Looked up from the root only; parentId does not apply to click handlers, and an id
            // not found is skipped.
            View view = root.findViewById(entry.getKey());
            if (view == null) {
                continue;
            }
            final List<Method> methods = entry.getValue();
            // Replaces any click listener already on the view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (Method method : methods) {
                        try {
                            // The clicked view is the only argument, so a handler must take
                            // exactly one View parameter; any other signature throws from invoke
                            // at click time.
                            method.invoke(target, v);
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        } catch (InvocationTargetException e) {
                            // Rethrows the handler's own exception, wrapped once, instead of the
                            // reflective wrapper.
                            throw new RuntimeException(e.getCause());
                        }
                    }
                }
            });
        }
    }

    private static View findView(View root, ViewInjectInfo info) {
        // parentId 0 means no parent; otherwise the search runs inside the parent's subtree, which
        // picks one view among several with the same id.
        if (info.parentId != 0) {
            View parent = root.findViewById(info.parentId);
            // When the parent is missing, the field gets null.
            return parent == null ? null : parent.findViewById((Integer) info.value);
        }
        return root.findViewById((Integer) info.value);
    }
}
