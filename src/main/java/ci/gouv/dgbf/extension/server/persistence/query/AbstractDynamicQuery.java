/*
 * Builds JPQL query strings from overridable pieces, runs them through the EntityManager a
 * subclass supplies, and maps each result row to R. getMany, getOne and count each require a
 * matching result mode in DynamicQueryParameters. buildQuery or buildCountQuery then validates the
 * configuration, assembles the SELECT, FROM, join, WHERE, GROUP BY and ORDER BY clauses, binds
 * parameters and, for collections, applies paging. Rows come back as Object[] and are wrapped in
 * an ArrayContainer before the abstract map turns them into R. Subclasses must set entityName
 * before querying and override the build, is, setParameters and map hooks.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import ci.gouv.dgbf.extension.core.ArrayContainer;
import ci.gouv.dgbf.extension.core.ArrayHelper;
import ci.gouv.dgbf.extension.core.Core;
import ci.gouv.dgbf.extension.core.NonBlankStringList;
import ci.gouv.dgbf.extension.core.NumberHelper;
import ci.gouv.dgbf.extension.core.StringList;
import ci.gouv.dgbf.extension.server.persistence.PersistenceHelper;
import ci.gouv.dgbf.extension.server.service.api.request.ProjectionDto;

import jakarta.inject.Inject;
import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

/**
 * R is the type each result row is mapped to; subclasses fix it and supply the EntityManager.
 */
public abstract class AbstractDynamicQuery<R> {

	@Setter @Getter protected String entityName;
	/**
	 * Alias used in the FROM clause and prefixed to every projection; with the default and an
	 * entity named Foo the FROM clause reads "FROM Foo t".
	 */
	@Setter @Getter protected String variableName = "t";

	@Inject protected ArrayHelper arrayHelper;
	@Inject protected NumberHelper numberHelper;
	
	protected AbstractDynamicQuery() {}
	
	protected abstract EntityManager getEntityManager();
	
	/**
	 * Only COLLECTION mode is accepted, which is also the only mode in which setPage applies
	 * paging and ORDER BY is emitted.
	 */
	public List<R> getMany(DynamicQueryParameters parameters) {
		validateResultMode(parameters, DynamicQueryParameters.ResultMode.COLLECTION);
		TypedQuery<Object[]> query = buildQuery(parameters);
		List<Object[]> arrays = query.getResultList();
		arrays = transform(arrays, parameters);
		return map(arrays, parameters);
	}

	void validateResultMode(DynamicQueryParameters parameters,DynamicQueryParameters.ResultMode expected) {
		// Compares against the resolved mode, so a missing mode is checked as whatever default
		// getResultModeOrDefaultIfNull yields.
		DynamicQueryParameters.ResultMode resultMode = DynamicQueryParameters.getResultModeOrDefaultIfNull(parameters);
		if(!expected.equals(resultMode))
			throw new IllegalStateException("Le mode de résultat doit être "+expected+" et non "+resultMode);
	}

	/**
	 * Hook for reshaping raw rows before mapping; the default passes them through unchanged.
	 */
	protected List<Object[]> transform(List<Object[]> arrays,DynamicQueryParameters parameters) {
		return arrays;
	}

	public R getOne(DynamicQueryParameters parameters) {
		validateResultMode(parameters, DynamicQueryParameters.ResultMode.ONE);
		TypedQuery<Object[]> query = buildQuery(parameters);
		Object[] array = new SingleResultGetter<Object[]>(query).get();
		return map(array, parameters);
	}
	
	/**
	 * Each row is mapped independently, in query order, through the single-row map below.
	 */
	protected List<R> map(List<Object[]> arrays,DynamicQueryParameters parameters) {
		return arrays.stream().map(array -> map(array, parameters)).toList();
	}

	protected R map(Object[] array,DynamicQueryParameters parameters) {
		ArrayContainer arrayContainer = new ArrayContainer(array, arrayHelper,numberHelper);
		return map(arrayContainer,parameters);
	}
	protected abstract R map(ArrayContainer arrayContainer,DynamicQueryParameters parameters);

	protected void mapIfProjectionHasName(DynamicQueryParameters parameters, String name,Runnable runnable) {
		if(ProjectionDto.hasName(parameters.projection,name))
			runnable.run();
	}
	
	public long count(DynamicQueryParameters parameters) {
		TypedQuery<Long> query = buildCountQuery(parameters);
		// A null single result becomes 0, so callers always receive a number; buildCountQuery
		// rejects any mode other than COUNT.
		return Optional.ofNullable(new SingleResultGetter<Long>(query).get()).orElseGet(() -> 0l);
	}

	public TypedQuery<Long> buildCountQuery(DynamicQueryParameters parameters) {
		validateResultMode(parameters, DynamicQueryParameters.ResultMode.COUNT);
		validate(parameters);
		String queryString = buildQueryString(parameters);
		// Typed as Long because in COUNT mode buildSelectString emits only a COUNT expression.
		TypedQuery<Long> query = getEntityManager().createQuery(queryString,Long.class);
		setParameters(query, parameters);
		return query;
	}
	
	/**
	 * Does not check the result mode itself; getMany and getOne do that before calling it.
	 */
	public TypedQuery<Object[]> buildQuery(DynamicQueryParameters parameters) {
		validate(parameters);
		String queryString = buildQueryString(parameters);
		TypedQuery<Object[]> query = getEntityManager().createQuery(queryString,Object[].class);
		setParameters(query, parameters);
		// Paging is applied after parameters are bound and only takes effect for COLLECTION mode.
		setPage(query, parameters);
		return query;
	}

	protected void setPage(TypedQuery<Object[]> query,DynamicQueryParameters parameters) {
		if(DynamicQueryParameters.ResultMode.COLLECTION.equals(DynamicQueryParameters.getResultModeOrDefaultIfNull(parameters)))
			PersistenceHelper.page(query, DynamicQueryParameters.getPage(parameters));
	}
	
	/**
	 * All three checks run before throwing, so one exception reports every missing setting
	 * together.
	 */
	protected void validate(DynamicQueryParameters parameters) {
		StringList messages = new StringList();
		messages.addIfBlank(entityName, "Le nom de l'entité ne doit pas être nul");
		messages.addIfBlank(variableName, "Le nom de la variable ne doit pas être nul");
		messages.addIfNull(getEntityManager(), "Le gestionnaire d'entité ne doit pas être nul");
		if(!messages.isListEmpty())
			throw new IllegalStateException(messages.stringify());
	}
	
	public String buildQueryString(DynamicQueryParameters parameters) {
		NonBlankStringList tokens = new NonBlankStringList();
		String fromString = buildFromString(parameters);
		// GROUP BY is built before SELECT because the select clause needs it to pick the COUNT
		// form.
		String groupByString = buildGroupByString(parameters);
		// A blank FROM clause leaves the token list empty, so the resulting query string is empty.
		if(!Core.isStringBlank(fromString)) {
			tokens.add(buildSelectString(parameters,groupByString));
			tokens.add(fromString);
			tokens.add(buildJoinString(parameters));
			tokens.add(buildWhereString(parameters));
			// ONE and COUNT queries get neither GROUP BY nor ORDER BY; for example a COUNT query
			// on Foo with no predicates yields "SELECT COUNT(t) FROM Foo t".
			if(DynamicQueryParameters.ResultMode.COLLECTION.equals(DynamicQueryParameters.getResultModeOrDefaultIfNull(parameters))) {
				tokens.add(groupByString);
				tokens.add(buildOrderByString(parameters));
			}
		}
		return tokens.getStrings().stream().collect(Collectors.joining(" "));
	}
	
	protected String buildSelectString(DynamicQueryParameters parameters,String groupByString) {
		String string = null;
		if(DynamicQueryParameters.ResultMode.COUNT.equals(DynamicQueryParameters.getResultModeOrDefaultIfNull(parameters))) {
			// When grouping hooks produce groups the count switches to COUNT(DISTINCT(t)), even
			// though the GROUP BY clause itself is not emitted in COUNT mode.
			if(Core.isStringBlank(groupByString))
				string = String.format("COUNT(%s)", variableName);
			else
				string = String.format("COUNT(DISTINCT(%s))", variableName);			
		}else {
			Set<String> projections = buildProjections(parameters);
			// With no projections the query selects only the identifier, for example "SELECT
			// t.identifier".
			if(Core.isCollectionEmpty(projections))
				string = String.format("%s.%s", variableName,"identifier");
			else
				string = projections.stream().collect(Collectors.joining(","));
		}
		return "SELECT "+string;
	}
	
	protected Set<String> buildProjections(DynamicQueryParameters parameters) {
		return Collections.emptySet();
	}
	
	protected void addVariableProjection(Set<String> projections,String fieldName,String variableName) {
		// Field "code" with alias "t" adds "t.code"; the set drops a repeated projection.
		projections.add(String.format("%s.%s", variableName,fieldName));
	}
	
	protected void addVariableProjection(Set<String> projections,String fieldName) {
		addVariableProjection(projections,fieldName,variableName);
	}
	
	protected void addVariableProjections(Set<String> projections,Set<String> fieldsNames,String variableName) {
		fieldsNames.forEach(fieldName -> addVariableProjection(projections,fieldName,variableName));
	}
	
	protected void addVariableProjections(Set<String> projections,Set<String> fieldsNames) {
		addVariableProjections(projections,fieldsNames,variableName);
	}
	
	protected void addVariableProjections(Set<String> projections,String...fieldsNames) {
		// LinkedHashSet keeps the argument order and removes duplicate field names before the
		// projections are added.
		addVariableProjections(projections,new LinkedHashSet<>(Arrays.asList(fieldsNames)));
	}
	
	/**
	 * Same test as mapIfProjectionHasName, used while building projections so the selected columns
	 * match what map later reads.
	 */
	protected void projectIfProjectionHasName(DynamicQueryParameters parameters, String name,Runnable runnable) {
		if(ProjectionDto.hasName(parameters.projection,name))
			runnable.run();
	}
	
	protected String buildFromString(DynamicQueryParameters parameters) {
		return String.format("FROM %s %s", entityName,variableName);
	}

	protected String buildJoinString(DynamicQueryParameters parameters) {
		return null;
	}

	protected String buildWhereString(DynamicQueryParameters parameters) {
		// Predicates are joined with AND; an empty set gives an empty clause, and the query then
		// has no WHERE.
		Set<String> predicates = buildPredicates(parameters);
		if(Core.isCollectionEmpty(predicates))
			return "";
		return "WHERE "+predicates.stream().collect(Collectors.joining(" AND "));
	}

	protected Set<String> buildPredicates(DynamicQueryParameters parameters) {
		return Collections.emptySet();
	}
	
	protected void addPredicateIfNotNull(StringList predicates,Object value,String predicate) {
		predicates.addIfNotNull(value, predicate);
	}
	
	protected String buildGroupByString(DynamicQueryParameters parameters) {
		Set<String> groups = buildGroups(parameters);
		if(Core.isCollectionEmpty(groups))
			return "";
		return "GROUP BY "+groups.stream().collect(Collectors.joining(","));
	}
	
	protected Set<String> buildGroups(DynamicQueryParameters parameters) {
		// Groups are collected only when isGrouped is true; the LinkedHashSet keeps the order in
		// which the hook adds them.
		if(!isGrouped(parameters)) {
			return Collections.emptySet();
		}else {
			Set<String> groups = new LinkedHashSet<>();
			buildGroups(parameters,groups);
			return groups;
		}
	}
		
	protected void buildGroups(DynamicQueryParameters parameters,Set<String> groups) {}
	
	protected boolean isGrouped(DynamicQueryParameters parameters) {
		return false;
	}
	
	protected String buildOrderByString(DynamicQueryParameters parameters) {
		Set<String> orders = buildOrders(parameters);
		if(Core.isCollectionEmpty(orders))
			return "";
		return "ORDER BY "+orders.stream().collect(Collectors.joining(","));
	}
	
	protected Set<String> buildOrders(DynamicQueryParameters parameters) {
		// Orders follow the same pattern: isOrdered gates the hook, and insertion order becomes
		// the ORDER BY order.
		if(!isOrdered(parameters)) {
			return Collections.emptySet();
		}else {
			Set<String> orders = new LinkedHashSet<>();
			buildOrders(parameters,orders);
			return orders;
		}
	}
	
	protected void buildOrders(DynamicQueryParameters parameters,Set<String> orders) {}
	
	protected boolean isOrdered(DynamicQueryParameters parameters) {
		return false;
	}
	
	/* Parameters */
	
	protected void setParameters(TypedQuery<?> query,DynamicQueryParameters parameters) {}
	
	/**
	 * Binds only non-null values, so a predicate added with addPredicateIfNotNull has its
	 * parameter bound under the same condition.
	 */
	protected void setParameterIfValueNotNull(Query query,String name, Object value) {
		if(value!=null)
			query.setParameter(name, value);
	}
}
