/*
 * A dynamic query over Person left-joined to Account, used as the test subject. Each override
 * supplies one fragment of the JPQL seen in the tests: projections, join, WHERE, GROUP BY and
 * ORDER BY. map then turns each result row back into a PersonDto. The optional city filter is kept
 * as instance state, so it must be set before the query is built.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import ci.gouv.dgbf.extension.core.ArrayContainer;
import ci.gouv.dgbf.extension.core.StringList;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;

import java.util.LinkedHashSet;
import java.util.Set;

import lombok.Setter;

public class PersonQuery extends AbstractDynamicQuery<PersonDto> {

	public static final String NAME = "name";
	public static final String TOTAL = "total";

	@Setter protected EntityManager entityManager;
	@Setter protected String city;

	public PersonQuery() {
		// This must match the entity name, giving "FROM Person t" in the built string.
		entityName = "Person";
	}

	@Override
	protected EntityManager getEntityManager() {
		return entityManager;
	}

	@Override
	protected Set<String> buildProjections(DynamicQueryParameters parameters) {
		// Insertion order is the column order, and map must read in exactly this order:
		// identifier, then name, then total.
		Set<String> projections = new LinkedHashSet<>();
		addVariableProjection(projections, "identifier");
		projectIfProjectionHasName(parameters, NAME, () -> addVariableProjection(projections, NAME));
		// With the LEFT JOIN, a person without accounts, such as P3, gets a null sum.
		projectIfProjectionHasName(parameters, TOTAL, () -> projections.add("SUM(a.amount)"));
		return projections;
	}

	@Override
	protected String buildJoinString(DynamicQueryParameters parameters) {
		// A person with several accounts, such as P1 with two, spans several rows until they are
		// grouped.
		return "LEFT JOIN Account a ON a.person = t";
	}

	@Override
	protected Set<String> buildPredicates(DynamicQueryParameters parameters) {
		StringList predicates = new StringList();
		// The predicate and the binding in setParameters both depend on city being non-null. That
		// keeps the :city placeholder and its value present together.
		addPredicateIfNotNull(predicates, city, "t.city = :city");
		return new LinkedHashSet<>(predicates.getStrings());
	}

	@Override
	protected void setParameters(TypedQuery<?> query, DynamicQueryParameters parameters) {
		setParameterIfValueNotNull(query, "city", city);
	}

	@Override
	protected boolean isGrouped(DynamicQueryParameters parameters) {
		// Grouping is required because SUM is selected next to plain columns.
		return true;
	}

	@Override
	protected void buildGroups(DynamicQueryParameters parameters, Set<String> groups) {
		groups.add("t.identifier");
		// t.name is grouped even when it is not projected, since ORDER BY t.name needs it in a
		// grouped query.
		groups.add("t.name");
	}

	@Override
	protected boolean isOrdered(DynamicQueryParameters parameters) {
		return true;
	}

	@Override
	protected void buildOrders(DynamicQueryParameters parameters, Set<String> orders) {
		orders.add("t.name");
	}

	@Override
	protected PersonDto map(ArrayContainer arrayContainer, DynamicQueryParameters parameters) {
		PersonDto person = new PersonDto();
		person.identifier = arrayContainer.getString();
		mapIfProjectionHasName(parameters, NAME, () -> person.name = arrayContainer.getString());
		mapIfProjectionHasName(parameters, TOTAL, () -> person.total = arrayContainer.getLong());
		return person;
	}
}
