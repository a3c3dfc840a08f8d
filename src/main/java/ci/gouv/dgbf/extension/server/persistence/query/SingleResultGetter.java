/*
 * Wraps a typed query so that an empty result gives null instead of NoResultException. Other
 * failures, such as a non-unique result, still propagate.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import jakarta.persistence.NoResultException;
import jakarta.persistence.TypedQuery;

public class SingleResultGetter<T> {

	protected TypedQuery<T> query;

	public SingleResultGetter(TypedQuery<T> query) {
		this.query = query;
	}

	public T get() {
		try {
			return query.getSingleResult();
		} catch (NoResultException exception) {
			return null;
		}
	}
}
