// Stand-in for the ButterKnife view-injection library: finds the target's generated $$ViewInjector and runs it.
package butterknife;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ButterKnife {
    private static final String TAG = "ButterKnife";
    private static boolean debug = false;

    private ButterKnife() {
    }

    /** Where an injector looks up the views of its source. */
    public enum Finder {
        VIEW {
            @Override
            protected View findView(Object source, int id) {
                return ((View) source).findViewById(id);
            }
        },
        ACTIVITY {
            @Override
            protected View findView(Object source, int id) {
                return ((Activity) source).findViewById(id);
            }
        };

        protected abstract View findView(Object source, int id);

        /** The view with this id, or null (with a warning naming who wanted it) when the source has none. */
        public View findRequiredView(Object source, int id, String who) {
            View view = findView(source, id);
            // A missing view only logs here and yields null, whereas ButterKnife itself throws
            // IllegalStateException for a required view that isn't found.
            if (view == null) {
                Log.w(TAG, "Required view with id " + id + " for " + who + " was not found");
            }
            return view;
        }
    }

    public static void inject(Activity target) {
        inject(target, target, Finder.ACTIVITY);
    }

    public static void inject(View target) {
        inject(target, target, Finder.VIEW);
    }

    public static void inject(Object target, View source) {
        inject(target, source, Finder.VIEW);
    }

    public static void reset(Object target) {
        call(target, "reset", target, debug);
    }

    static void inject(Object target, Object source, Finder finder) {
        call(target, "inject", finder, target, source, debug);
    }

    /** Runs the static method of the nearest $$ViewInjector of the target's class or its superclasses. */
    private static void call(Object target, String name, Object... args) {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            String className = cls.getName();
            if (className.startsWith("android.") || className.startsWith("java.")) {
                break;
            }
            Class<?> injector;
            try {
                injector = Class.forName(className + "$$ViewInjector", true, cls.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Method method : injector.getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    try {
                        method.invoke(null, args);
                        return;
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException("Unable to " + name + " views for " + target, e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        throw new RuntimeException("Unable to " + name + " views for " + target, cause);
                    }
                }
            }
        }
        // When no class below android. or java. has an injector, this stub throws, whereas
        // ButterKnife itself does nothing for such a target.
        throw new RuntimeException("Unable to " + name + " views for " + target);
    }
}
