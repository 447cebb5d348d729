/*
 * Sits in com.parse to call Parse's package-private teardown and local-datastore state.
 */
package com.parse;

/** Reaches Parse's package-private static state for the test host. */
public final class ParseTestReset {
	public static void reset() {
		Parse.destroy();
		Parse.disableLocalDatastore();
	}

	public static boolean localDatastoreEnabled() {
		return Parse.isLocalDatastoreEnabled();
	}
}
