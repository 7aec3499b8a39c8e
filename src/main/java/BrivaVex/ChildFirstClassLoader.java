package BrivaVex;

import java.net.URL;

/**
 * A class loader that loads child classes prior to checking the parent class loader.
 *
 */
final class ChildFirstClassLoader extends AdsClassLoader {
    /**
     * Creates a new <code>ChildFirstClassLoader</code> specifying the <code>ClassLoader</code> to be used as a parent.
     *
     * @param classPath the class path for this class loader
     * @param parent the parent class loader
     */
    ChildFirstClassLoader(final URL[] classPath, final ClassLoader parent) {
        super(classPath, parent);
    }

    /**
     * Load the specified class, optionally resolving it.
     *
     * @param name the class name
     * @param resolve resolve this class
     *
     * @return the class instance
     * @throws ClassNotFoundException on failure
     *
     */
    @Override
    public final Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
        // With a security manager present, package access is checked before any lookup. Names
        // without a package skip the check.
        final SecurityManager sm = System.getSecurityManager();

        if (sm != null) {
            final int i = name.lastIndexOf('.');

            if (i != -1) {
                sm.checkPackageAccess(name.substring(0, i));
            }
        }

        Class<?> c;

        // Holding the per-name lock keeps two threads from defining the same class at once.
        synchronized (getClassLoadingLock(name)) {
            // ///////////////////////////////////////////////////////////////
            // CHILD FIRST CLASS LOADER IMPLEMENTATION
            // ///////////////////////////////////////////////////////////////
            c = findLoadedClass(name);

            // Local classes win over delegation: findClass is tried first, and its
            // ClassNotFoundException only leads to the fallback below.
            if (c == null) {
                try {
                    c = findClass(name);
                } catch (ClassNotFoundException e) {
                    // not found locally, fall back to the parent below
                }
            }

            if (c == null) {
                c = super.loadClass(name, resolve); // delegate to parent
            }
        }

        return (c);
    }
}
