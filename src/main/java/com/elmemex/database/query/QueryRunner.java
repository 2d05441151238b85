/*
 * Runs SQL on short-lived connections: each public call gets a connection from the DataSource,
 * prepares the statement, binds params by position and closes the connection when done, turning
 * SQLException into an unchecked RuntimeException. The static execute and query overloads take a
 * caller's connection, which lets Transaction reuse the same binding and mapping on its single
 * connection. Async variants run the synchronous ones on the given executor.
 */
package com.elmemex.database.query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import javax.sql.DataSource;

public final class QueryRunner {

    private final DataSource dataSource;
    private final Executor executor;

    public QueryRunner(DataSource dataSource, Executor executor) {
        this.dataSource = dataSource;
        this.executor = executor;
    }

    public int execute(String sql) {
        return execute(sql, Collections.emptyList());
    }

    public int execute(String sql, List<?> params) {
        // Returns executeUpdate's affected row count.
        return withConnection(connection -> execute(connection, sql, params));
    }

    public <T> List<T> query(String sql, RowMapper<T> mapper) {
        return query(sql, Collections.emptyList(), mapper);
    }

    public <T> List<T> query(String sql, List<?> params, RowMapper<T> mapper) {
        return withConnection(connection -> query(connection, sql, params, mapper));
    }

    /**
     * Returns the first generated key as a Long, or null when the statement produced none.
     */
    public Long insert(String sql, List<?> params) {
        return withConnection(connection -> {
            // RETURN_GENERATED_KEYS is what asks the driver to make the new ids available through
            // getGeneratedKeys.
            try (PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                bind(statement, params).executeUpdate();
                ResultSet keys = statement.getGeneratedKeys();
                // Only the first key is read, so a multi-row INSERT reports the first row's id.
                return keys.next() ? keys.getLong(1) : null;
            }
        });
    }

    public CompletableFuture<Integer> executeAsync(String sql) {
        return CompletableFuture.supplyAsync(() -> execute(sql), executor);
    }

    public CompletableFuture<Integer> executeAsync(String sql, List<?> params) {
        return CompletableFuture.supplyAsync(() -> execute(sql, params), executor);
    }

    public <T> CompletableFuture<List<T>> queryAsync(String sql, RowMapper<T> mapper) {
        return CompletableFuture.supplyAsync(() -> query(sql, mapper), executor);
    }

    public <T> CompletableFuture<List<T>> queryAsync(String sql, List<?> params, RowMapper<T> mapper) {
        return CompletableFuture.supplyAsync(() -> query(sql, params, mapper), executor);
    }

    /**
     * Static and package-visible so Transaction can run it on its own connection; only the
     * statement is closed here, never the connection.
     */
    static int execute(Connection connection, String sql, List<?> params) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            return bind(statement, params).executeUpdate();
        }
    }

    static <T> List<T> query(Connection connection, String sql, List<?> params, RowMapper<T> mapper) throws SQLException {
        // The ResultSet opens in the same try, so it closes before the statement.
        try (PreparedStatement statement = connection.prepareStatement(sql);
             ResultSet rs = bind(statement, params).executeQuery()) {
            List<T> rows = new ArrayList<>();
            while (rs.next()) {
                // The mapper is called once per row with the cursor already on it, so it reads
                // columns without calling next.
                rows.add(mapper.map(rs));
            }
            return rows;
        }
    }

    // Unchecked, for lambdas and futures.
    static RuntimeException failure(SQLException ex) {
        // Keeps the driver's message as its own so logs show the SQL error directly.
        return new RuntimeException(ex.getMessage(), ex);
    }

    private static PreparedStatement bind(PreparedStatement statement, List<?> params) throws SQLException {
        // JDBC indexes from 1: params [a, b] bind as setObject(1, a) and setObject(2, b); an empty
        // list binds nothing.
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        return statement;
    }

    private <T> T withConnection(ConnectionWork<T> work) {
        // try-with-resources closes the connection whether work returns or throws.
        try (Connection connection = dataSource.getConnection()) {
            return work.run(connection);
        } catch (SQLException ex) {
            throw failure(ex);
        }
    }

    /**
     * Like a function over a Connection but allowed to throw SQLException, which withConnection
     * and Transaction.run convert.
     */
    interface ConnectionWork<T> {

        T run(Connection connection) throws SQLException;
    }
}
