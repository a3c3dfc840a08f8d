/*
 * Builds a shared fixture: an in-memory H2 database seeded through Hibernate, plus a Weld SE
 * container that hands out PersonQuery instances. Each createQuery call gets a query from the
 * container and gives it the one shared entity manager.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import ci.gouv.dgbf.extension.server.service.api.request.PageDto;
import ci.gouv.dgbf.extension.server.service.api.request.ProjectionDto;

import jakarta.persistence.EntityManager;

import java.util.List;
import java.util.Set;

import org.hibernate.cfg.Configuration;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

public class Example {

	/**
	 * Static, so every test in the same JVM shares one database and one container.
	 */
	static EntityManager entityManager;
	static WeldContainer container;

	/* Une base H2 en mémoire par Hibernate, le conteneur Weld SE, puis une requête prise du conteneur */
	public static PersonQuery createQuery() {
		// container is assigned last and serves as the "already seeded" flag, so the data is
		// inserted only once.
		if(container == null) {
			entityManager = new Configuration().addAnnotatedClass(Person.class).addAnnotatedClass(Account.class)
				.setProperty("hibernate.connection.url", "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1")
				.setProperty("hibernate.hbm2ddl.auto", "create").buildSessionFactory().createEntityManager();
			Person adou = new Person("P1", "Adou", "Abidjan");
			Person bamba = new Person("P2", "Bamba", "Bouaké");
			// The inserts run in a transaction, so the commit writes them before any query reads
			// them.
			entityManager.getTransaction().begin();
			List.of(adou, bamba, new Person("P3", "Coulibaly", "Abidjan"), new Account("A1", adou, 100l), new Account("A2", adou, 50l)
				, new Account("A3", bamba, 30l)).forEach(entityManager::persist);
			entityManager.getTransaction().commit();
			container = new Weld().addBeanClass(PersonQuery.class).initialize();
		}
		PersonQuery query = container.select(PersonQuery.class).get();
		// The entity manager is passed through a setter after lookup, so every instance must get
		// it here.
		query.setEntityManager(entityManager);
		return query;
	}

	public static DynamicQueryParameters parameters(DynamicQueryParameters.ResultMode resultMode, String...names) {
		DynamicQueryParameters parameters = new DynamicQueryParameters();
		parameters.resultMode = resultMode;
		parameters.projection = new ProjectionDto();
		// Set.of rejects null or duplicate names. With no names, the set is empty and only the
		// identifier is projected.
		parameters.projection.names = Set.of(names);
		return parameters;
	}

	public static void main(String[] arguments) {
		PersonQuery query = createQuery();
		DynamicQueryParameters parameters = parameters(null, PersonQuery.NAME, PersonQuery.TOTAL);
		parameters.page = new PageDto();
		// A size of 2 without an offset keeps the first two rows by name, Adou and Bamba.
		parameters.page.size = 2;
		System.out.println("getMany : " + query.getMany(parameters));
		System.out.println("count : " + query.count(parameters(DynamicQueryParameters.ResultMode.COUNT)));
		query.setCity("Bouaké");
		System.out.println("getOne : " + query.getOne(parameters(DynamicQueryParameters.ResultMode.ONE, PersonQuery.NAME)));
		container.close();
	}
}
