/*
 * Stand-in for the Icepick library (not served by Maven Central): finds the generated X$$Icepick
 * injector of the target's class (or the nearest superclass that has one) and lets it save or
 * restore the annotated fields.
 */
package icepick;

import android.os.Bundle;

public final class Icepick {

    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = injectorFor(target.getClass());
        if (injector != null) {
            injector.save(target, state);
        }
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = injectorFor(target.getClass());
        if (injector != null) {
            injector.restore(target, state);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Injector.Object<T> injectorFor(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != java.lang.Object.class; c = c.getSuperclass()) {
            try {
                return (Injector.Object<T>) Class.forName(c.getName() + "$$Icepick").newInstance();
            } catch (ClassNotFoundException e) {
                // try the superclass
            } catch (Exception e) {
                throw new RuntimeException("Unable to create the injector of " + c.getName(), e);
            }
        }
        return null;
    }
}
