/*
 * Collects messages in order, with helpers that add a message only when a condition on a value
 * holds. The messages are joined one per line.
 */
package ci.gouv.dgbf.extension.core;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public class StringList {

	@Getter protected List<String> strings = new ArrayList<>();

	/**
	 * All conditional helpers go through this method, so a subclass override filters them as well.
	 */
	public void add(String string) {
		strings.add(string);
	}

	public void addIfBlank(String value,String message) {
		if(Core.isStringBlank(value))
			add(message);
	}

	public void addIfNull(Object value,String message) {
		if(value == null)
			add(message);
	}

	public void addIfNotNull(Object value,String string) {
		if(value != null)
			add(string);
	}

	public boolean isListEmpty() {
		return strings.isEmpty();
	}

	public String stringify() {
		// An empty list yields an empty string.
		return String.join("\n", strings);
	}
}
