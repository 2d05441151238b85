/*
 * Issues DDL by concatenating names and ColumnSpec or IndexSpec definitions into statements run
 * through QueryRunner.execute, each on its own connection. Identifiers go into the SQL text
 * directly, since JDBC binds only values, not names. Failures surface as QueryRunner's
 * RuntimeException, and the Async forms run the same methods on the shared executor and report
 * failure through the future.
 */
package com.elmemex.database.schema;

import com.elmemex.database.query.QueryRunner;

import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public final class SchemaManager {

    private final QueryRunner query;
    private final Executor executor;

    public SchemaManager(QueryRunner query, Executor executor) {
        this.query = query;
        this.executor = executor;
    }

    public void createTable(TableSpec spec) {
        // Without IF NOT EXISTS an existing table makes this fail; columns a INT NULL and b INT
        // NULL give CREATE TABLE t (a INT NULL, b INT NULL).
        StringJoiner columns = new StringJoiner(", ", "CREATE TABLE " + spec.name + " (", ")");
        // Columns appear in the order they were added to the spec.
        spec.columns.forEach(column -> columns.add(column.definition()));
        query.execute(columns.toString());
    }

    public void dropTable(String table) {
        query.execute("DROP TABLE " + table);
    }

    public void addColumn(String table, ColumnSpec column) {
        query.execute("ALTER TABLE " + table + " ADD COLUMN " + column.definition());
    }

    public void updateColumn(String table, ColumnSpec column) {
        // MODIFY COLUMN replaces the whole definition, so nullable and the other flags must be
        // restated, not just the changed one.
        query.execute("ALTER TABLE " + table + " MODIFY COLUMN " + column.definition());
    }

    public void dropColumn(String table, String column) {
        query.execute("ALTER TABLE " + table + " DROP COLUMN " + column);
    }

    public void addIndex(String table, IndexSpec index) {
        // IndexSpec("idx_level", [level], true) on players gives CREATE UNIQUE INDEX idx_level ON
        // players (level).
        query.execute("CREATE " + (index.unique ? "UNIQUE " : "") + "INDEX " + index.name
            + " ON " + table + " (" + String.join(", ", index.columns) + ")");
    }

    public void dropIndex(String table, String index) {
        // In MySQL, DROP INDEX names its table through ON.
        query.execute("DROP INDEX " + index + " ON " + table);
    }

    public void createDatabase(String database) {
        query.execute("CREATE DATABASE " + database);
    }

    public void dropDatabase(String database) {
        query.execute("DROP DATABASE " + database);
    }

    public CompletableFuture<Void> createTableAsync(TableSpec spec) {
        return CompletableFuture.runAsync(() -> createTable(spec), executor);
    }

    public CompletableFuture<Void> dropTableAsync(String table) {
        return CompletableFuture.runAsync(() -> dropTable(table), executor);
    }

    public CompletableFuture<Void> addColumnAsync(String table, ColumnSpec column) {
        return CompletableFuture.runAsync(() -> addColumn(table, column), executor);
    }

    public CompletableFuture<Void> createDatabaseAsync(String database) {
        return CompletableFuture.runAsync(() -> createDatabase(database), executor);
    }

    public CompletableFuture<Void> dropDatabaseAsync(String database) {
        return CompletableFuture.runAsync(() -> dropDatabase(database), executor);
    }
}
