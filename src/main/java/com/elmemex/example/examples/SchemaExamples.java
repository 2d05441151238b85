/*
 * Creates and drops schema objects through the schema API. setup creates the players table from
 * the PlayerModel entity for the MySQL dialect and tolerates failure. runDestructive builds
 * temporary databases and a demo table, alters and removes them in order, and then repeats a
 * create/drop pair asynchronously.
 */
package com.elmemex.example.examples;

import cn.nukkit.plugin.PluginBase;

import com.elmemex.database.DatabaseApi;
import com.elmemex.database.orm.OrmSchema;
import com.elmemex.database.schema.ColumnSpec;
import com.elmemex.database.schema.IndexSpec;
import com.elmemex.database.schema.SqlDialect;
import com.elmemex.database.schema.TableSpec;
import com.elmemex.example.model.PlayerModel;

import java.util.Collections;

public final class SchemaExamples {

    private SchemaExamples() {
    }

    public static void setup(PluginBase plugin, DatabaseApi api) {
        TableSpec spec = OrmSchema.fromEntity(PlayerModel.class, SqlDialect.MYSQL);
        // Any exception here, such as one from a table that already exists, is logged and
        // swallowed so the caller carries on.
        try {
            api.schema().createTable(spec);
        } catch (Exception ex) {
            plugin.getLogger().warning("Table create failed (might already exist): " + ex.getMessage());
        }
    }

    public static void runDestructive(PluginBase plugin, DatabaseApi api) {
        // Creates and drops the database at once; each call completes before the next.
        api.schema().createDatabase("lumi_demo");
        api.schema().dropDatabase("lumi_demo");

        // The drop starts only after the create completes without error. thenRun does not chain
        // the drop's own future, so the outcome of the drop is not observed.
        api.schema().createDatabaseAsync("lumi_demo_async")
            .thenRun(() -> api.schema().dropDatabaseAsync("lumi_demo_async"));

        TableSpec demo = TableSpec.builder("players_demo")
            .column(ColumnSpec.builder("id", "BIGINT").primaryKey(true).autoIncrement(true).nullable(false).build())
            .column(ColumnSpec.builder("username", "VARCHAR(32)").nullable(false).build())
            .build();

        api.schema().createTable(demo);
        api.schema().addColumn("players_demo", ColumnSpec.builder("level", "INT").nullable(true).build());
        // Switching level to NOT NULL works here because the table was just created and holds no
        // rows with a null level.
        api.schema().updateColumn("players_demo", ColumnSpec.builder("level", "INT").nullable(false).build());
        api.schema().addIndex("players_demo", new IndexSpec("players_demo_username_idx", Collections.singletonList("username"), false));
        // The index comes off before the column and the table are dropped, reversing the order in
        // which they were added.
        api.schema().dropIndex("players_demo", "players_demo_username_idx");
        api.schema().dropColumn("players_demo", "level");
        api.schema().dropTable("players_demo");

        TableSpec demoAsync = TableSpec.builder("players_demo_async")
            .column(ColumnSpec.builder("id", "BIGINT").primaryKey(true).autoIncrement(true).nullable(false).build())
            .column(ColumnSpec.builder("username", "VARCHAR(32)").nullable(false).build())
            .build();

        // thenCompose makes the drop wait for the create and exposes the drop's future, so
        // exceptionally handles a failure from either step.
        api.schema().createTableAsync(demoAsync)
            .thenCompose(v -> api.schema().dropTableAsync("players_demo_async"))
            .exceptionally(ex -> {
                plugin.getLogger().warning("Async schema failed: " + ex.getMessage());
                return null;
            });
    }
}
