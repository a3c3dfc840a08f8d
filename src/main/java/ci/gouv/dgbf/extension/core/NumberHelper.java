/*
 * Converts a value to Long. Null stays null, a Number is truncated with longValue, and anything
 * else is parsed from its string form.
 */
package ci.gouv.dgbf.extension.core;

import jakarta.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class NumberHelper {

	public Long getLong(Object value) {
		if(value == null)
			return null;
		if(value instanceof Number number)
			return number.longValue();
		// Parsing throws NumberFormatException for text such as "12.5" or "abc".
		return Long.valueOf(value.toString());
	}
}
