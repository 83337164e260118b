package com.tallelor.cloud.client;

import com.sun.jersey.spi.service.ServiceFinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Jersey's service lookup for Android: reads the META-INF/services lists that the jars bring and
 * passes over every listed provider whose classes the platform does not have, instead of failing.
 */
public class AndroidServiceIteratorProvider<T> extends ServiceFinder.ServiceIteratorProvider<T> {

	@Override
	public Iterator<T> createIterator(Class<T> service, String serviceName, ClassLoader loader,
			boolean ignoreOnClassNotFound) {
		List<T> services = new ArrayList<T>();
		for (Class<T> c : classes(service, serviceName, loader)) {
			try {
				// Needs a public no-argument constructor; any failure, even an Error, leaves out
				// only that provider.
				services.add(c.newInstance());
			} catch (Throwable e) {
				// a provider that cannot be made here is left out
			}
		}
		return services.iterator();
	}

	@Override
	public Iterator<Class<T>> createClassIterator(Class<T> service, String serviceName,
			ClassLoader loader, boolean ignoreOnClassNotFound) {
		return classes(service, serviceName, loader).iterator();
	}

	@SuppressWarnings("unchecked")
	private List<Class<T>> classes(Class<T> service, String serviceName, ClassLoader loader) {
		// A null loader means this class's own loader.
		if (loader == null)
			loader = AndroidServiceIteratorProvider.class.getClassLoader();
		List<Class<T>> classes = new ArrayList<Class<T>>();
		for (String name : classNames(serviceName, loader)) {
			try {
				// Initialised on load, so failing static setup is caught here and skips just that
				// name.
				Class<?> c = Class.forName(name, true, loader);
				// Listed names that do not implement the service are skipped.
				if (service.isAssignableFrom(c))
					classes.add((Class<T>) c);
			} catch (Throwable e) {
				// missing on this platform
			}
		}
		return classes;
	}

	private static Set<String> classNames(String serviceName, ClassLoader loader) {
		// A linked set: a provider listed by several jars is loaded once, in first-listed order.
		Set<String> names = new LinkedHashSet<String>();
		try {
			Enumeration<URL> lists = loader.getResources("META-INF/services/" + serviceName);
			while (lists.hasMoreElements()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(lists.nextElement().openStream(), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					int comment = line.indexOf('#');
					// Text after '#' is a comment; e.g. "a.B # x" gives "a.B", and a comment-only
					// line gives nothing.
					String name = (comment >= 0 ? line.substring(0, comment) : line).trim();
					if (name.length() > 0)
						names.add(name);
				}
				in.close();
			}
		} catch (IOException e) {
			// no lists: no providers
		}
		return names;
	}
}
