/*
 * Applies optional paging to a JPA query. A null page, or a null field, leaves the query's own
 * setting untouched.
 */
package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.server.service.api.request.PageDto;

import jakarta.persistence.TypedQuery;

public class PersistenceHelper {

	public static void page(TypedQuery<?> query,PageDto page) {
		if(page == null)
			return;
		if(page.first != null)
			query.setFirstResult(page.first);
		if(page.size != null)
			query.setMaxResults(page.size);
	}
}
