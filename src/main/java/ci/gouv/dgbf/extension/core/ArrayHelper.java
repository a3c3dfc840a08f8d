/*
 * Returns one array element, or null when the array is null or the index is outside its bounds.
 */
package ci.gouv.dgbf.extension.core;

import jakarta.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class ArrayHelper {

	public Object get(Object[] array,int index) {
		if(array == null || index < 0 || index >= array.length)
			return null;
		return array[index];
	}
}
