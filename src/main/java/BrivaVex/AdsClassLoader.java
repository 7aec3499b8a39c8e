/*
 * Keeps one loader per normalized directory of the given path, created on first request with the
 * thread's context class loader as parent, and adds each requested file's URL to it. The static
 * table is locked during lookup, creation and URL addition. create builds a ChildFirstClassLoader
 * inside a privileged action.
 */
package BrivaVex;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Hashtable;

public class AdsClassLoader extends URLClassLoader {
	private static Hashtable loaders = new Hashtable();

	public AdsClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	public static AdsClassLoader forPath(String path) throws Exception {
		String key = StringUtils.normalizeKey(StringUtils.getDirectoryName(path));

		synchronized (loaders) {
			URL url = new File(path).toURL();
			AdsClassLoader loader = null;

			if (loaders.containsKey(key)) {
				loader = (AdsClassLoader) loaders.get(key);
			} else {
				loader = create(new URL[] { url }, Thread.currentThread().getContextClassLoader());
				loaders.put(key, loader);
			}

			// Runs even right after creation, when the URL is already on the path; the addURL
			// override then skips the duplicate.
			loader.addURL(url);
			return loader;
		}
	}

	@Override
	public void addURL(URL url) {
		if (!Arrays.asList(getURLs()).contains(url))
			super.addURL(url);
	}

	public static AdsClassLoader create(final URL[] urls, final ClassLoader parent) {
		return (AdsClassLoader) AccessController.doPrivileged(new PrivilegedAction() {
			public AdsClassLoader createLoader() {
				return new ChildFirstClassLoader(urls, parent);
			}

			@Override
			public Object run() {
				return createLoader();
			}
		});
	}
}
