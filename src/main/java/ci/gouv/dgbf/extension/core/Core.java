/*
 * Null-tolerant checks: a null string counts as blank, and a null collection counts as empty.
 */
package ci.gouv.dgbf.extension.core;

import java.util.Collection;

public class Core {

	public static boolean isStringBlank(String string) {
		return string == null || string.isBlank();
	}

	public static boolean isCollectionEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
