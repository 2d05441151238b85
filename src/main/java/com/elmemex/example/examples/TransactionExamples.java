/*
 * Shows the blocking transaction API in two scoped transactions: one runs an update and a query
 * and then commits, the other runs an update and then rolls back. Any exception is caught and
 * logged.
 */
package com.elmemex.example.examples;

import cn.nukkit.plugin.PluginBase;

import com.elmemex.database.DatabaseApi;
import com.elmemex.database.query.Transaction;

import java.util.Collections;
import java.util.List;

public final class TransactionExamples {

    private TransactionExamples() {
    }

    public static void run(PluginBase plugin, DatabaseApi api) {
        // try-with-resources closes the transaction when the block ends, including when execute or
        // query throws.
        try (Transaction tx = api.beginTransaction()) {
            tx.execute("UPDATE players SET level = level + 1 WHERE username = ?", Collections.singletonList("Alex"));
            List<String> names = tx.query("SELECT username FROM players WHERE level >= ?",
                    Collections.singletonList(1),
                    rs -> rs.getString("username"));
            plugin.getLogger().info("Tx names: " + names.size());
            // commit is reached only if the update and the query both succeed; otherwise control
            // goes to the catch and the commit is skipped.
            tx.commit();
            plugin.getLogger().info("Transaction committed");
        } catch (Exception ex) {
            plugin.getLogger().warning("Transaction failed: " + ex.getMessage());
        }

        try (Transaction tx = api.beginTransaction()) {
            tx.execute("UPDATE players SET level = level + 1 WHERE username = ?", Collections.singletonList("Steve"));
            // Steve's increment is discarded before close runs.
            tx.rollback();
            plugin.getLogger().info("Transaction rolled back");
        } catch (Exception ex) {
            plugin.getLogger().warning("Rollback failed: " + ex.getMessage());
        }
    }
}
