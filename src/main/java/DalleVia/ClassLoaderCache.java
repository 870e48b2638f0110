/*
 * Keeps one process-wide ClassLoader per package name. On the first request for a name it creates
 * a ScopedClassLoader whose parent is the loader that loaded this class, and later requests for
 * that name get the cached instance.
 */
package DalleVia;

import java.io.IOException;
import java.util.Hashtable;

// Cache of class loaders keyed by package name
class ClassLoaderCache
{
    private final static ClassLoaderCache INSTANCE = new ClassLoaderCache(); // "cache" is a singleton
    private Hashtable loaders;
    private Object lock;

    public static ClassLoaderCache getInstance()
    {
        return INSTANCE;
    }

    public static ClassLoader getClassLoader(String packageName) throws IOException
    {
        return getInstance().loaderFor(packageName);
    }

    private ClassLoaderCache()
    {
        loaders = new Hashtable();
        lock = new Object();
    }

    // register a package loader for the cache
    public void register(String packageName, ClassLoader loader)
    {
        synchronized (lock)
        {
            loaders.put(packageName, loader);
        }
    }

    public ClassLoader loaderFor(String packageName) throws IOException
    {
        // The lookup and the create-and-store run under one lock, so concurrent first requests for
        // a package still share one loader.
        synchronized (lock)
        {
            ClassLoader loader = (ClassLoader) loaders.get(packageName);
            if (loader == null)
            {
                // no loader yet for this package: create and cache one
                loader = new ScopedClassLoader(packageName, getClass().getClassLoader());
                // register takes the same lock again, which Java monitors allow because they are
                // reentrant.
                register(packageName, loader);
            }
            return loader;
        }
    }
}
