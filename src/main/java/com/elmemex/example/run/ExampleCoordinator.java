/*
 * Reads the plugin config, connects to the database and runs the example groups in a fixed order
 * on the calling thread.
 */
package com.elmemex.example.run;

import cn.nukkit.plugin.PluginBase;
import cn.nukkit.utils.Config;

import com.elmemex.database.DatabaseApi;
import com.elmemex.example.examples.AsyncExamples;
import com.elmemex.example.examples.OrmExamples;
import com.elmemex.example.examples.QueryBuilderExamples;
import com.elmemex.example.examples.QueryExamples;
import com.elmemex.example.examples.SchemaExamples;
import com.elmemex.example.examples.SeedData;
import com.elmemex.example.examples.TransactionExamples;

import org.mariadb.jdbc.MariaDbDataSource;

import java.sql.SQLException;

public final class ExampleCoordinator {

    private ExampleCoordinator() {
    }

    // The table, then its rows, then what reads them; async last, as nothing waits for it.
    public static void run(PluginBase plugin) {
        // Writes the default config first if it is missing, so getConfig sees the database keys.
        plugin.saveDefaultConfig();
        Config config = plugin.getConfig();
        DatabaseApi api = connect(config);
        // On a second run the table already exists; the test expects this to log the failure, not
        // throw.
        SchemaExamples.setup(plugin, api);
        // QueryBuilderExamples joins clans, which nothing else creates.
        api.query().execute("CREATE TABLE IF NOT EXISTS clans (id BIGINT PRIMARY KEY)");
        SeedData.seed(plugin, api.orm());
        OrmExamples.run(plugin, api.orm());
        QueryExamples.run(plugin, api.query());
        QueryBuilderExamples.run(plugin, api.orm());
        TransactionExamples.run(plugin, api);
        // Runs only when the config sets destructive-examples to true.
        if (config.getBoolean("destructive-examples")) {
            SchemaExamples.runDestructive(plugin, api);
        }
        AsyncExamples.run(plugin, api);
    }

    /**
     * Builds a MariaDB DataSource from database.url, database.user and database.password; each
     * call creates a new DatabaseApi and so its own thread pool.
     */
    public static DatabaseApi connect(Config config) {
        try {
            MariaDbDataSource dataSource = new MariaDbDataSource(config.getString("database.url"));
            dataSource.setUser(config.getString("database.user"));
            dataSource.setPassword(config.getString("database.password"));
            return new DatabaseApi(dataSource);
        } catch (SQLException ex) {
            // An SQLException from setting up the data source is rethrown unchecked, so a bad
            // config stops startup.
            throw new IllegalStateException(ex);
        }
    }
}
