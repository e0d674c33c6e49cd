// Stand-in for the Aibolit library, which no registry here serves: sets each @InjectView field of
// target to the view with that id found in source, an Activity or a View.
package com.danikula.aibolit;

import android.app.Activity;
import android.view.View;

import com.danikula.aibolit.annotation.InjectView;

import java.lang.reflect.Field;

public class Aibolit {

    public static void doInjections(Object target, Object source) {
        for (Field field : target.getClass().getDeclaredFields()) {
            InjectView inject = field.getAnnotation(InjectView.class);
            if (inject == null) {
                continue;
            }
            View view = source instanceof Activity ? ((Activity) source).findViewById(inject.value())
                    : ((View) source).findViewById(inject.value());
            try {
                field.setAccessible(true);
                field.set(target, view);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
