/*
 * Entry point that wraps one DataSource and one cached daemon thread pool and hands them to the
 * query, ORM, schema and transaction helpers. The QueryRunner is built once in the constructor and
 * shared. Each EntityManager, SchemaManager and Transaction is created per call over that runner
 * or data source, so async work from every helper runs on the same pool.
 */
package com.elmemex.database;

import com.elmemex.database.orm.EntityManager;
import com.elmemex.database.query.QueryRunner;
import com.elmemex.database.query.Transaction;
import com.elmemex.database.schema.SchemaManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sql.DataSource;

public final class DatabaseApi {

    /**
     * Kept for Transaction, which holds one connection of its own rather than the runner's
     * per-call connections.
     */
    private final DataSource dataSource;
    // Grows, so a commit never queues behind a statement waiting on its locks. Daemon: the server exits.
    private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "database-async");
        thread.setDaemon(true);
        return thread;
    });
    private final QueryRunner query;

    public DatabaseApi(DataSource dataSource) {
        this.dataSource = dataSource;
        this.query = new QueryRunner(dataSource, executor);
    }

    public QueryRunner query() {
        return query;
    }

    // Stateless, so a new one each call.
    public EntityManager orm() {
        return new EntityManager(query, executor);
    }

    public SchemaManager schema() {
        return new SchemaManager(query, executor);
    }

    public Transaction beginTransaction() {
        return new Transaction(dataSource, executor);
    }

    /**
     * getConnection runs on the pool too, so a slow connection open does not block the caller.
     */
    public CompletableFuture<Transaction> beginTransactionAsync() {
        return CompletableFuture.supplyAsync(this::beginTransaction, executor);
    }
}
