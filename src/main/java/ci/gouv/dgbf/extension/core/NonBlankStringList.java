/*
 * A StringList whose add drops null, empty or whitespace-only strings, and the addIf helpers are
 * filtered too.
 */
package ci.gouv.dgbf.extension.core;

public class NonBlankStringList extends StringList {

	@Override
	public void add(String string) {
		if(!Core.isStringBlank(string))
			super.add(string);
	}
}
