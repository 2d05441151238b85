/*
 * Holds one connection with auto-commit off for its whole life, so every execute and query joins
 * the same database transaction until commit or rollback. Statements run on the caller's thread
 * through QueryRunner's static helpers; only commitAsync and rollbackAsync hand off to the
 * executor. Closing rolls back and then closes the connection.
 */
package com.elmemex.database.query;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import javax.sql.DataSource;

// Unchecked, so that lambdas and futures can call it.
public final class Transaction implements AutoCloseable {

    private final Connection connection;
    private final Executor executor;

    public Transaction(DataSource dataSource, Executor executor) {
        this.executor = executor;
        try {
            connection = dataSource.getConnection();
            // Must precede any statement, or each statement would commit on its own.
            connection.setAutoCommit(false);
        } catch (SQLException ex) {
            throw QueryRunner.failure(ex);
        }
    }

    public int execute(String sql, List<?> params) {
        return run(c -> QueryRunner.execute(c, sql, params));
    }

    public <T> List<T> query(String sql, List<?> params, RowMapper<T> mapper) {
        return run(c -> QueryRunner.query(c, sql, params, mapper));
    }

    /**
     * The connection stays open after commit, so later statements start a new unit of work on it
     * until close.
     */
    public void commit() {
        run(c -> {
            c.commit();
            return null;
        });
    }

    public void rollback() {
        run(c -> {
            c.rollback();
            return null;
        });
    }

    /**
     * The commit runs on the executor, so issue no further statements on this Transaction until
     * the future completes.
     */
    public CompletableFuture<Void> commitAsync() {
        return CompletableFuture.runAsync(this::commit, executor);
    }

    public CompletableFuture<Void> rollbackAsync() {
        return CompletableFuture.runAsync(this::rollback, executor);
    }

    // Rolls back what is left uncommitted.
    @Override
    public void close() {
        // After a commit the rollback has nothing to undo; the connection closes even if rollback
        // throws.
        try (Connection c = connection) {
            c.rollback();
        } catch (SQLException ex) {
            throw QueryRunner.failure(ex);
        }
    }

    private <T> T run(QueryRunner.ConnectionWork<T> work) {
        try {
            return work.run(connection);
        } catch (SQLException ex) {
            throw QueryRunner.failure(ex);
        }
    }
}
