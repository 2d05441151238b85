/*
 * Exercises the asynchronous side of the database API: raw statements, ORM lookups and writes,
 * schema changes, transactions and the fluent query builder. Each call returns a future, and each
 * chain only logs its result through the plugin logger. run starts every chain and joins or waits
 * on none of them, so it returns without their results. Only the insert/update/delete chain and
 * the two transaction blocks order several database calls one after another.
 */
package com.elmemex.example.examples;

import cn.nukkit.plugin.PluginBase;

import com.elmemex.database.DatabaseApi;
import com.elmemex.database.schema.ColumnSpec;
import com.elmemex.example.model.PlayerModel;

import java.util.Collections;
import java.util.UUID;

public final class AsyncExamples {

    private AsyncExamples() {
    }

    public static void run(PluginBase plugin, DatabaseApi api) {
        // Writes each row's level back to itself, so the stored values stay the same; the logged
        // number is whatever count the future completes with.
        api.query().executeAsync("UPDATE players SET level = level")
            .thenAccept(rows -> plugin.getLogger().info("Async update all rows: " + rows));

        api.query().executeAsync("UPDATE players SET level = level + 1 WHERE username = ?",
                Collections.singletonList("Steve"))
            .thenAccept(rows -> plugin.getLogger().info("Async update rows: " + rows));

        api.orm().findAllAsync(PlayerModel.class)
            .thenAccept(players -> plugin.getLogger().info("Async players: " + players.size()));

        // Looks up the player with id 1; the null check covers the case where no row has that id.
        api.orm().findByIdAsync(PlayerModel.class, 1L)
            .thenAccept(player -> plugin.getLogger().info("Async findById: " + (player == null ? "null" : player.getUsername())));

        api.orm().findWhereAsync(PlayerModel.class, "level >= ?", Collections.singletonList(1))
            .thenAccept(players -> plugin.getLogger().info("Async findWhere: " + players.size()));

        api.orm().findOneWhereAsync(PlayerModel.class, "username = ?", Collections.singletonList("Steve"))
            .thenAccept(player -> plugin.getLogger().info("Async findOneWhere: " + (player == null ? "null" : player.getUsername())));

        // Same filter as the findWhereAsync call above, plus an ordering clause and two numeric
        // arguments passed straight through to the ORM.
        api.orm().findWhereAsync(PlayerModel.class, "level >= ?", Collections.singletonList(1), "level DESC", 5, 0)
            .thenAccept(players -> plugin.getLogger().info("Async findWhere paged: " + players.size()));

        api.orm().countAsync(PlayerModel.class)
            .thenAccept(count -> plugin.getLogger().info("Async count: " + count));

        api.orm().existsAsync(PlayerModel.class, "username = ?", Collections.singletonList("Steve"))
            .thenAccept(exists -> plugin.getLogger().info("Async exists: " + exists));

        PlayerModel asyncPlayer = new PlayerModel();
        // Takes the first 8 characters of a random UUID string, e.g. "3f2a9c1e-..." gives
        // "AsyncUser_3f2a9c1e", so each run inserts a different username.
        asyncPlayer.setUsername("AsyncUser_" + UUID.randomUUID().toString().substring(0, 8));
        asyncPlayer.setLevel(1);
        // thenCompose starts update only after insert completes, and delete only after update
        // completes, all on the same asyncPlayer instance. If any stage fails, the later stages
        // and the log are skipped.
        api.orm().insertAsync(asyncPlayer)
            .thenCompose(v -> api.orm().updateAsync(asyncPlayer))
            .thenCompose(v -> api.orm().deleteAsync(asyncPlayer))
            .thenRun(() -> plugin.getLogger().info("Async insert/update/delete ok"));

        api.orm().deleteWhereAsync(PlayerModel.class, "level < ?", Collections.singletonList(0))
            .thenAccept(rows -> plugin.getLogger().info("Async deleteWhere: " + rows));

        api.query().queryAsync("SELECT username FROM players",
                rs -> rs.getString("username"))
            .thenAccept(names -> plugin.getLogger().info("Async query names: " + names.size()));

        api.query().queryAsync("SELECT username FROM players WHERE level >= ?",
                Collections.singletonList(1),
                rs -> rs.getString("username"))
            .thenAccept(names -> plugin.getLogger().info("Async query names (params): " + names.size()));

        // exceptionally sits after thenRun, so it handles a failure from addColumnAsync as well as
        // from the logging step. A failure passed on from an earlier stage arrives wrapped in a
        // CompletionException, so getMessage includes the cause's class name.
        api.schema().addColumnAsync("players", ColumnSpec.builder("nickname", "VARCHAR(32)").nullable(true).build())
            .thenRun(() -> plugin.getLogger().info("Async add column done"))
            .exceptionally(ex -> {
                plugin.getLogger().warning("Async add column failed: " + ex.getMessage());
                return null;
            });

        // close runs once commitAsync completes, failed or not, or at once if execute throws.
        api.beginTransactionAsync().thenAccept(tx -> {
            // If execute throws, the transaction is closed here and the exception is rethrown.
            // That completes the thenAccept future exceptionally, and commitAsync is never
            // reached.
            try {
                tx.execute("UPDATE players SET level = level + 1 WHERE username = ?", Collections.singletonList("Steve"));
            } catch (RuntimeException ex) {
                tx.close();
                throw ex;
            }
            tx.commitAsync().whenComplete((v, ex) -> tx.close());
        });

        // Same pattern as the block above, but it ends in rollbackAsync, so the increment to Alex
        // is discarded rather than kept.
        api.beginTransactionAsync().thenAccept(tx -> {
            try {
                tx.execute("UPDATE players SET level = level + 1 WHERE username = ?", Collections.singletonList("Alex"));
            } catch (RuntimeException ex) {
                tx.close();
                throw ex;
            }
            // whenComplete runs close after the rollback finishes, whether it succeeded or failed.
            tx.rollbackAsync().whenComplete((v, ex) -> tx.close());
        });

        // Each builder chain below binds its single parameter through the where call and ends in
        // an async terminal that picks the result type: a list, a single row or null, a count, a
        // boolean, or a deleted-row count.
        api.orm().query(PlayerModel.class)
            .where("level >= ?", 1)
            .listAsync()
            .thenAccept(players -> plugin.getLogger().info("Async query builder list: " + players.size()));

        api.orm().query(PlayerModel.class)
            .where("username = ?", "Steve")
            .oneAsync()
            .thenAccept(player -> plugin.getLogger().info("Async query builder one: " + (player == null ? "null" : player.getUsername())));

        api.orm().query(PlayerModel.class)
            .where("level >= ?", 1)
            .countAsync()
            .thenAccept(count -> plugin.getLogger().info("Async query builder count: " + count));

        api.orm().query(PlayerModel.class)
            .where("username = ?", "Steve")
            .existsAsync()
            .thenAccept(exists -> plugin.getLogger().info("Async query builder exists: " + exists));

        // Removes only rows with a negative level and logs how many went.
        api.orm().query(PlayerModel.class)
            .where("level < ?", 0)
            .deleteAsync()
            .thenAccept(rows -> plugin.getLogger().info("Async query builder delete: " + rows));
    }
}
