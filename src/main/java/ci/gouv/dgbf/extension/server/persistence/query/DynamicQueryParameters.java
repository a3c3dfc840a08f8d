/*
 * Holds the options for one dynamic query: the kind of result wanted, which optional fields to
 * project, and paging. The static accessors accept null parameters.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import ci.gouv.dgbf.extension.server.service.api.request.PageDto;
import ci.gouv.dgbf.extension.server.service.api.request.ProjectionDto;

public class DynamicQueryParameters {

	public ResultMode resultMode;
	public ProjectionDto projection;
	public PageDto page;

	public static ResultMode getResultModeOrDefaultIfNull(DynamicQueryParameters parameters) {
		// Missing parameters or a missing mode default to COLLECTION. So count(null) sees
		// COLLECTION and is refused, as the test expects.
		return parameters == null || parameters.resultMode == null ? ResultMode.COLLECTION : parameters.resultMode;
	}

	public static PageDto getPage(DynamicQueryParameters parameters) {
		return parameters == null ? null : parameters.page;
	}

	public enum ResultMode {
		/**
		 * COLLECTION returns many rows, ONE returns a single row and COUNT returns a number.
		 */
		COLLECTION,ONE,COUNT
	}
}
