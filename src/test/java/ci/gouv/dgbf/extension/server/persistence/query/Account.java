/*
 * Test entity holding an amount that belongs to one person. PersonQuery joins on person and sums
 * amount.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

@Entity @NoArgsConstructor @AllArgsConstructor
public class Account {

	@Id protected String identifier;
	@ManyToOne protected Person person;
	protected Long amount;
}
