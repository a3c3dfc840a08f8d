/*
 * Checks PersonQuery against the Example data: P1 Adou in Abidjan with totals 100 and 50, P2 Bamba
 * in Bouaké with 30, and P3 Coulibaly in Abidjan with no account. Each test takes a fresh query
 * from Example, so a city set in one test does not leak into another.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import static ci.gouv.dgbf.extension.server.persistence.query.Example.parameters;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ci.gouv.dgbf.extension.server.persistence.query.DynamicQueryParameters.ResultMode;
import ci.gouv.dgbf.extension.server.service.api.request.PageDto;

import org.junit.jupiter.api.Test;

class AbstractDynamicQueryTest {

	@Test
	void getMany() {
		PersonQuery query = Example.createQuery();
		query.setCity("Abidjan");
		// P3 has no account, so the LEFT JOIN gives SUM null. Rows are ordered by name.
		assertEquals("[PersonDto(identifier=P1, name=Adou, total=150), PersonDto(identifier=P3, name=Coulibaly, total=null)]"
			, query.getMany(parameters(null, PersonQuery.NAME, PersonQuery.TOTAL)).toString());
		query.setCity(null);
		DynamicQueryParameters parameters = parameters(ResultMode.COLLECTION, PersonQuery.TOTAL);
		parameters.page = new PageDto();
		parameters.page.first = 1;
		parameters.page.size = 1;
		// Ordered by name gives Adou, Bamba, Coulibaly, and offset 1 keeps only Bamba. Name is
		// null because only TOTAL was projected.
		assertEquals("[PersonDto(identifier=P2, name=null, total=30)]", query.getMany(parameters).toString());
	}

	@Test
	void getOne() {
		PersonQuery query = Example.createQuery();
		query.setCity("Bouaké");
		assertEquals("PersonDto(identifier=P2, name=Bamba, total=null)", query.getOne(parameters(ResultMode.ONE, PersonQuery.NAME)).toString());
	}

	@Test
	void count() {
		PersonQuery query = Example.createQuery();
		// Three persons and not four rows, although P1 has two accounts, because the count is on
		// DISTINCT t.
		assertEquals(3, query.count(parameters(ResultMode.COUNT)));
		query.setCity("Abidjan");
		assertEquals(2, query.count(parameters(ResultMode.COUNT)));
	}

	@Test
	void buildQueryString() {
		PersonQuery query = Example.createQuery();
		// Count omits GROUP BY and ORDER BY, and has no WHERE while city is null.
		assertEquals("SELECT COUNT(DISTINCT(t)) FROM Person t LEFT JOIN Account a ON a.person = t", query.buildQueryString(parameters(ResultMode.COUNT)));
		query.setCity("Abidjan");
		// t.name is grouped and sorted even though only identifier and the sum are selected.
		assertEquals("SELECT t.identifier,SUM(a.amount) FROM Person t LEFT JOIN Account a ON a.person = t WHERE t.city = :city GROUP BY t.identifier,t.name ORDER BY t.name"
			, query.buildQueryString(parameters(null, PersonQuery.TOTAL)));
	}

	@Test
	void refusals() {
		PersonQuery query = Example.createQuery();
		// A null parameters object means COLLECTION mode, which count refuses.
		assertEquals("Le mode de résultat doit être COUNT et non COLLECTION", assertThrows(IllegalStateException.class, () -> query.count(null)).getMessage());
		assertEquals("Le mode de résultat doit être COLLECTION et non ONE"
			, assertThrows(IllegalStateException.class, () -> query.getMany(parameters(ResultMode.ONE))).getMessage());
		query.setEntityName(" ");
		query.setVariableName(null);
		query.setEntityManager(null);
		// All three problems are reported together in one exception, one line each, in this order.
		assertEquals("Le nom de l'entité ne doit pas être nul\nLe nom de la variable ne doit pas être nul\nLe gestionnaire d'entité ne doit pas être nul"
			, assertThrows(IllegalStateException.class, () -> query.getMany(null)).getMessage());
	}
}
