/*
 * Mutable fluent SELECT builder for one entity type: each call stores a clause piece, and list,
 * one, count, exists or delete assemble the SQL and its ordered params only when run. Rows map
 * back by reflection, creating the entity with its no-arg constructor and copying each column by
 * its snake_case name. Calls change and return the same instance, so reusing a builder after one()
 * keeps the LIMIT 1 it set.
 */
package com.elmemex.database.orm;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

// Each where or and adds a bracketed clause that must hold too.
public final class QueryBuilder<T> {

    private final EntityManager orm;
    private final Class<T> type;
    private final String table;
    private final Map<String, Field> columns;
    /**
     * Defaults select all columns with no joins or WHERE; a null groupBy, having, orderBy or limit
     * omits that clause.
     */
    private String select = "*";
    private String joins = "";
    private String where = "";
    private final List<Object> whereParams = new ArrayList<>();
    private String groupBy;
    private String having;
    private final List<Object> havingParams = new ArrayList<>();
    private String orderBy;
    /**
     * Integer so null can mean no LIMIT; offset is bound only when limit is set.
     */
    private Integer limit;
    private int offset;

    QueryBuilder(EntityManager orm, Class<T> type) {
        this.orm = orm;
        this.type = type;
        this.table = OrmSchema.table(type).value();
        this.columns = OrmSchema.columns(type);
    }

    public QueryBuilder<T> select(String columns) {
        select = columns;
        return this;
    }

    public QueryBuilder<T> join(String join) {
        joins += " " + join;
        return this;
    }

    public QueryBuilder<T> where(Condition condition) {
        return where(condition.sql, condition.params.toArray());
    }

    public QueryBuilder<T> where(String clause, Object... params) {
        where += (where.isEmpty() ? " WHERE (" : " AND (") + clause + ")";
        whereParams.addAll(Arrays.asList(params));
        return this;
    }

    public QueryBuilder<T> and(Condition condition) {
        return where(condition);
    }

    public QueryBuilder<T> groupBy(String columns) {
        groupBy = columns;
        return this;
    }

    public QueryBuilder<T> having(String clause, Object... params) {
        having = clause;
        // Its params bind after all where params, matching their place in the SQL.
        havingParams.addAll(Arrays.asList(params));
        return this;
    }

    public QueryBuilder<T> orderBy(String order) {
        orderBy = order;
        return this;
    }

    public QueryBuilder<T> limit(int limit) {
        return limit(limit, 0);
    }

    /**
     * Sets both; limit(n) resets offset to 0.
     */
    public QueryBuilder<T> limit(int limit, int offset) {
        this.limit = limit;
        this.offset = offset;
        return this;
    }

    public List<T> list() {
        return orm.query.query(selectSql(), selectParams(), this::map);
    }

    public T one() {
        // Keeps the current offset, so one() after limit(10, 20) reads the row at offset 20.
        List<T> rows = limit(1, offset).list();
        return rows.isEmpty() ? null : rows.get(0);
    }

    // Counts what list would return, so a grouped query counts its groups.
    public long count() {
        // The whole select, LIMIT included, becomes a derived table, which MySQL requires to be
        // named, hence counted. COUNT(*) there yields exactly one row, so get(0) is present.
        return orm.query.query("SELECT COUNT(*) FROM (" + selectSql() + ") counted", selectParams(), rs -> rs.getLong(1)).get(0);
    }

    public boolean exists() {
        return count() > 0;
    }

    public int delete() {
        // Uses only the WHERE part; joins, grouping, order and limit are ignored, and with no
        // where calls every row of the table is deleted.
        return orm.query.execute("DELETE FROM " + table + where, whereParams);
    }

    public CompletableFuture<List<T>> listAsync() {
        return orm.async(this::list);
    }

    public CompletableFuture<T> oneAsync() {
        return orm.async(this::one);
    }

    public CompletableFuture<Long> countAsync() {
        return orm.async(this::count);
    }

    public CompletableFuture<Boolean> existsAsync() {
        return orm.async(this::exists);
    }

    public CompletableFuture<Integer> deleteAsync() {
        return orm.async(this::delete);
    }

    /**
     * Needs a public or accessible no-arg constructor; getObject reads by column label, so a
     * select or join that drops or renames a mapped column makes it throw SQLException.
     */
    private T map(ResultSet rs) throws SQLException {
        try {
            T entity = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                column.getValue().set(entity, rs.getObject(column.getKey()));
            }
            return entity;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private String selectSql() {
        return "SELECT " + select + " FROM " + table + joins + where
            + (groupBy == null ? "" : " GROUP BY " + groupBy)
            + (having == null ? "" : " HAVING " + having)
            + (orderBy == null ? "" : " ORDER BY " + orderBy)
            + (limit == null ? "" : " LIMIT ? OFFSET ?");
    }

    private List<Object> selectParams() {
        // Order matches the SQL: where params, then having params, then limit and offset.
        List<Object> params = new ArrayList<>(whereParams);
        params.addAll(havingParams);
        if (limit != null) {
            params.add(limit);
            params.add(offset);
        }
        return params;
    }
}
