/*
 * A paging request. The offset first is zero-based and size is a row limit; either may be null.
 */
package ci.gouv.dgbf.extension.server.service.api.request;

public class PageDto {

	public Integer first;
	public Integer size;
}
