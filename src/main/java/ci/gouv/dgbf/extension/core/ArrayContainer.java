/*
 * Reads an object array front to back through a cursor. Each getter takes the next slot, so
 * callers must ask for values in the same order the array holds them.
 */
package ci.gouv.dgbf.extension.core;

public class ArrayContainer {

	protected Object[] array;
	protected ArrayHelper arrayHelper;
	protected NumberHelper numberHelper;
	protected int index;

	public ArrayContainer(Object[] array,ArrayHelper arrayHelper,NumberHelper numberHelper) {
		this.array = array;
		this.arrayHelper = arrayHelper;
		this.numberHelper = numberHelper;
	}

	protected Object next() {
		// The post-increment moves the cursor even when the index is past the end, where
		// ArrayHelper returns null.
		return arrayHelper.get(array, index++);
	}

	public String getString() {
		Object value = next();
		return value == null ? null : value.toString();
	}

	public Long getLong() {
		return numberHelper.getLong(next());
	}
}
