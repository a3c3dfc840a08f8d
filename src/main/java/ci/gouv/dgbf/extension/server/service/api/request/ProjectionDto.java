/*
 * Names of the optional fields a caller wants. hasName is false for a null projection, a null set
 * or an absent name.
 */
package ci.gouv.dgbf.extension.server.service.api.request;

import java.util.Set;

public class ProjectionDto {

	public Set<String> names;

	public static boolean hasName(ProjectionDto projection,String name) {
		return projection != null && projection.names != null && projection.names.contains(name);
	}
}
