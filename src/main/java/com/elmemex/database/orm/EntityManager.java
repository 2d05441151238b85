/*
 * Entity-level CRUD over QueryRunner, driven by reflection through OrmSchema: the Table annotation
 * names the table and key column, and every declared field maps to a snake_case column. Reads go
 * through a fresh QueryBuilder per call, while insert, update and delete build their own SQL from
 * the column map. Each Async variant runs the matching synchronous method on the shared executor,
 * so its result or exception arrives through the future.
 */
package com.elmemex.database.orm;

import com.elmemex.database.query.QueryRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

public final class EntityManager {

    /**
     * Package-visible so QueryBuilder runs its SQL through this same runner.
     */
    final QueryRunner query;
    private final Executor executor;

    public EntityManager(QueryRunner query, Executor executor) {
        this.query = query;
        this.executor = executor;
    }

    public <T> QueryBuilder<T> query(Class<T> type) {
        return new QueryBuilder<>(this, type);
    }

    public <T> List<T> findAll(Class<T> type) {
        return query(type).list();
    }

    public <T> T findById(Class<T> type, Object id) {
        // The id is the only where param; one() adds LIMIT 1, and no match gives null rather than
        // an exception.
        return query(type).where(OrmSchema.table(type).id() + " = ?", id).one();
    }

    public <T> T findOneWhere(Class<T> type, String where, List<?> params) {
        // params.toArray() feeds the varargs, so the list order must follow the ? marks in where.
        return query(type).where(where, params.toArray()).one();
    }

    public <T> List<T> findWhere(Class<T> type, String where, List<?> params, String orderBy, int limit, int offset) {
        // A null orderBy omits ORDER BY; limit and offset are always bound, as the last two
        // params.
        return query(type).where(where, params.toArray()).orderBy(orderBy).limit(limit, offset).list();
    }

    public long count(Class<?> type) {
        return query(type).count();
    }

    public long count(Class<?> type, String where, List<?> params) {
        return query(type).where(where, params.toArray()).count();
    }

    public boolean exists(Class<?> type, String where, List<?> params) {
        return query(type).where(where, params.toArray()).exists();
    }

    public int deleteWhere(Class<?> type, String where, List<?> params) {
        return query(type).where(where, params.toArray()).delete();
    }

    // Sets the generated key, so that update and delete find the row.
    public void insert(Object entity) {
        Table table = OrmSchema.table(entity.getClass());
        Map<String, Field> columns = OrmSchema.columns(entity.getClass());
        // The key column leaves the SET list so the database generates it; columns is a fresh map
        // per call, so removing from it stays local.
        Field id = columns.remove(table.id());
        // For PlayerModel this gives INSERT INTO players SET username = ?, level = ?, clan_id = ?,
        // with values read in that same map order.
        Long key = query.insert("INSERT INTO " + table.value() + set(columns), values(entity, columns));
        try {
            // key is null when the driver returns no generated key, and that null is what gets
            // written into the id field.
            id.set(entity, key);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void update(Object entity) {
        Table table = OrmSchema.table(entity.getClass());
        Map<String, Field> columns = OrmSchema.columns(entity.getClass());
        Field id = columns.remove(table.id());
        // For PlayerModel this gives UPDATE players SET username = ?, level = ?, clan_id = ? WHERE
        // id = ?.
        String sql = "UPDATE " + table.value() + set(columns) + " WHERE " + table.id() + " = ?";
        // Put back last, the key binds to the WHERE.
        columns.put(table.id(), id);
        // The affected row count is dropped, so updating a row that no longer exists reports
        // nothing.
        query.execute(sql, values(entity, columns));
    }

    public void delete(Object entity) {
        Table table = OrmSchema.table(entity.getClass());
        Map<String, Field> columns = OrmSchema.columns(entity.getClass());
        // Narrows the map to the key column, so values yields just the id for the single ? in the
        // WHERE.
        columns.keySet().retainAll(Collections.singleton(table.id()));
        query.execute("DELETE FROM " + table.value() + " WHERE " + table.id() + " = ?", values(entity, columns));
    }

    public <T> CompletableFuture<List<T>> findAllAsync(Class<T> type) {
        return async(() -> findAll(type));
    }

    public <T> CompletableFuture<T> findByIdAsync(Class<T> type, Object id) {
        return async(() -> findById(type, id));
    }

    public <T> CompletableFuture<List<T>> findWhereAsync(Class<T> type, String where, List<?> params) {
        return async(() -> query(type).where(where, params.toArray()).list());
    }

    public <T> CompletableFuture<List<T>> findWhereAsync(Class<T> type, String where, List<?> params,
            String orderBy, int limit, int offset) {
        return async(() -> findWhere(type, where, params, orderBy, limit, offset));
    }

    public <T> CompletableFuture<T> findOneWhereAsync(Class<T> type, String where, List<?> params) {
        return async(() -> findOneWhere(type, where, params));
    }

    public CompletableFuture<Long> countAsync(Class<?> type) {
        return async(() -> count(type));
    }

    public CompletableFuture<Boolean> existsAsync(Class<?> type, String where, List<?> params) {
        return async(() -> exists(type, where, params));
    }

    public CompletableFuture<Void> insertAsync(Object entity) {
        // runAsync as there is no result; the generated key is written onto entity before the
        // future completes.
        return CompletableFuture.runAsync(() -> insert(entity), executor);
    }

    public CompletableFuture<Void> updateAsync(Object entity) {
        return CompletableFuture.runAsync(() -> update(entity), executor);
    }

    public CompletableFuture<Void> deleteAsync(Object entity) {
        return CompletableFuture.runAsync(() -> delete(entity), executor);
    }

    public CompletableFuture<Integer> deleteWhereAsync(Class<?> type, String where, List<?> params) {
        return async(() -> deleteWhere(type, where, params));
    }

    <R> CompletableFuture<R> async(Supplier<R> work) {
        return CompletableFuture.supplyAsync(work, executor);
    }

    // MySQL takes this form in an INSERT as in an UPDATE.
    private static String set(Map<String, Field> columns) {
        // Joins the names with = ?, between them and appends the last: [username, level] gives SET
        // username = ?, level = ?.
        return " SET " + String.join(" = ?, ", columns.keySet()) + " = ?";
    }

    /**
     * Reads fields in map iteration order, which ties each value to its ? in SQL built from the
     * same map.
     */
    private static List<Object> values(Object entity, Map<String, Field> columns) {
        List<Object> values = new ArrayList<>();
        try {
            for (Field field : columns.values()) {
                values.add(field.get(entity));
            }
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
        return values;
    }
}
