/*
 * Test entity for a person. The city is the filter of PersonQuery, and the name is its sort key.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@Entity @NoArgsConstructor @AllArgsConstructor
public class Person {

	@Id protected String identifier;
	protected String name;
	protected String city;
}
