/*
 * Result row of PersonQuery. name and total stay null unless their projection was requested.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import lombok.ToString;

@ToString
public class PersonDto {

	public String identifier;
	public String name;
	public Long total;
}
