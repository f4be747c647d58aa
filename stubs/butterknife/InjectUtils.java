// Stand-in for the ButterKnife helper the generated injectors call: sets a view field by name.
package butterknife;

import android.util.Log;

import java.lang.reflect.Field;

public final class InjectUtils {
    private InjectUtils() {
    }

    /**
     * Sets the field called name, declared by cls or a superclass of it, on target; private fields too. A class that
     * declares no such field is left as it is, with a warning, like a view that findRequiredView didn't find.
     */
    public static void setMember(Object target, Class<?> cls, String name, Object value, boolean debug) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            Field field;
            try {
                field = c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(target, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Unable to set field " + name + " of " + cls.getName(), e);
            }
            if (debug) {
                Log.d("ButterKnife", "Set " + c.getName() + "." + name + " to " + value);
            }
            return;
        }
        Log.w("ButterKnife", "No field " + name + " in " + cls.getName());
    }
}
