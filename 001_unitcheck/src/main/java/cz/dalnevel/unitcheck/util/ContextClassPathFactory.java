package cz.dalnevel.unitcheck.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

/**
 * Creates class loaders over a classpath, to be set as a thread's context class loader.
 */
public final class ContextClassPathFactory {

    private ContextClassPathFactory() {
    }

    /**
     * Returns a class loader over the given paths; what they lack comes from this library's loader.
     */
    public static ClassLoader create(List<String> paths) throws MalformedURLException {
        URL[] urls = new URL[paths.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = new File(paths.get(i)).toURI().toURL();
        }
        return new URLClassLoader(urls, ContextClassPathFactory.class.getClassLoader());
    }
}
