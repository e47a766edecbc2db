package unnamed;

import java.util.Hashtable;

/**
 * Cache of loaded sprite data (the actions HintText reads), keyed by sprite name.
 */
public class Analytics {
	static Hashtable cache = new Hashtable();

	/** Drops one named sprite's cached data. */
	public static void unload(String name) {
		cache.remove(name);
	}

	/** Drops all cached sprite data. */
	public static void flush() {
		cache.clear();
		System.gc();
	}
}
