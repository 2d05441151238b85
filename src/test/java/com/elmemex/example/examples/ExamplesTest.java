/*
 * Integration tests that run the example plugin against a live database named in the bundled
 * config, capturing every log line into a list. Each test first drops players and clans so it
 * starts empty; start() runs the coordinator and waits until all async example chains have logged,
 * and await() polls a condition every 20 ms for up to 20 s. Checks compare log lines in order and
 * the player levels once async updates settle.
 */
package com.elmemex.example.examples;

import cn.nukkit.plugin.PluginDescription;
import cn.nukkit.plugin.PluginLogger;
import cn.nukkit.utils.LogLevel;

import com.elmemex.database.DatabaseApi;
import com.elmemex.database.orm.Conditions;
import com.elmemex.database.orm.EntityManager;
import com.elmemex.database.query.Transaction;
import com.elmemex.example.ExamplePlugin;
import com.elmemex.example.model.PlayerModel;
import com.elmemex.example.run.ExampleCoordinator;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.*;

class ExamplesTest {

    /**
     * CopyOnWriteArrayList because async examples log from pool threads while the test thread
     * reads.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    /**
     * Subclassed only to swap in a logger that records messages instead of printing them.
     */
    private final ExamplePlugin plugin = new ExamplePlugin() {
        @Override
        public PluginLogger getLogger() {
            return new PluginLogger(this) {
                @Override
                public void log(LogLevel level, String message) {
                    log.add(message);
                }
            };
        }
    };
    private DatabaseApi api;

    @BeforeEach
    void prepare(@TempDir File dataFolder) throws Exception {
        String description = new String(Files.readAllBytes(Paths.get("src/main/resources/plugin.yml")));
        // Initialises the plugin outside a server, with the real plugin.yml and a fresh temp data
        // folder per test.
        plugin.init(null, null, new PluginDescription(description), dataFolder, null);
        // Copies the default config into the temp folder, so connect uses the same database
        // settings as the plugin.
        plugin.saveDefaultConfig();
        api = ExampleCoordinator.connect(plugin.getConfig());
        // Fails, not hangs, if a stuck test holds the table.
        api.query().execute("SET STATEMENT lock_wait_timeout = 30 FOR DROP TABLE IF EXISTS players, clans");
    }

    @Test
    void startRunsEveryExampleAndStartsAgain() {
        start();
        // Only the first 21 lines are checked, as the later lines come from async chains whose
        // order depends on thread timing.
        assertEquals("[Seeded demo players, All players: 2, Find by id: Steve, Find one: Steve, Paged players: 2, "
            + "Count >= 1: 2, Total: 2, Steve exists: true, Condition list: 2, Chained condition list: 0, "
            + "Top players: 2, Deleted low level players: 0, Query one: Steve, Query exists: true, Query delete: 0, "
            + "Rows updated: 1, Names size: 2, Levels size: 2, Joined rows: 0, IN count: 2, Tx names: 2, "
            + "Transaction committed, Transaction rolled back]", log.subList(0, 21).toString());
        // Steve: +1 query, +1 async update, +1 async commit. Alex: +1 commit.
        await(() -> levels().equals("[Steve 13, Alex 6]"));
        // Closed open: rolled back.
        try (Transaction tx = api.beginTransaction()) {
            // Sets every level to 99 inside the transaction; the later wait for 16 and 7 shows
            // close undid it.
            tx.execute("UPDATE players SET level = 99", Collections.emptyList());
        }
        log.clear();
        // A second run over the same tables: schema setup fails and is logged, and levels rise
        // again, Steve 13 to 16 and Alex 6 to 7.
        start();
        assertTrue(log.get(0).startsWith("Table create failed (might already exist): "), log::toString);
        assertEquals("All players: 2", log.get(1));
        // The async add column example must report its failure on the second run rather than break
        // the chain.
        assertTrue(log.stream().anyMatch(line -> line.startsWith("Async add column failed: ")), log::toString);
        await(() -> levels().equals("[Steve 16, Alex 7]"));
    }

    @Test
    void destructiveExamplesRunWhenSetAndLeaveNothingBehind() {
        // runDestructive drops four, two async.
        String drops = "SELECT SUM(VARIABLE_VALUE) FROM information_schema.GLOBAL_STATUS "
            + "WHERE VARIABLE_NAME IN ('COM_DROP_DB', 'COM_DROP_TABLE')";
        long before = api.query().query(drops, rs -> rs.getLong(1)).get(0);
        plugin.getConfig().set("destructive-examples", true);
        start();
        // Waits for both the four drops and no lumi_demo% database or players_demo% table
        // remaining, as two of the drops finish asynchronously.
        await(() -> api.query().query(drops, rs -> rs.getLong(1)).get(0) == before + 4 && api.query().query(
            "SELECT SCHEMA_NAME FROM information_schema.SCHEMATA WHERE SCHEMA_NAME LIKE 'lumi_demo%' UNION "
            + "SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_NAME LIKE 'players_demo%'", rs -> 1).isEmpty());
    }

    @Test
    void builderBracketsOrBindsInOrderAndCountsGroups() {
        SchemaExamples.setup(plugin, api);
        SeedData.seed(plugin, api.orm());
        // With Sam added there are three players over two levels, which the group count of 2 and
        // the HAVING count of 1 below rely on.
        api.query().execute("INSERT INTO players (username, level) VALUES ('Sam', 10)");
        EntityManager orm = api.orm();
        // Without brackets Alex matches too; with the or's values swapped no one does.
        assertEquals(1, orm.query(PlayerModel.class).where(Conditions.eq("level", 5).or(Conditions.eq("username", "Sam")))
            .and(Conditions.like("username", "S%")).count());
        // Counts groups, not rows: three players in two levels give 2.
        assertEquals(2, orm.query(PlayerModel.class).groupBy("level").count());
        // The where value 1 binds before the having value 2, matching the order of their ? marks.
        assertEquals(1, orm.query(PlayerModel.class).where("level > ?", 1).groupBy("level").having("COUNT(*) >= ?", 2).count());
        // A missing id yields null from one(), not an exception.
        assertNull(orm.findById(PlayerModel.class, 999L));
    }

    private void start() {
        // Runs the whole coordinator on this thread, then blocks until the async chains have
        // logged.
        ExampleCoordinator.run(plugin);
        // AsyncExamples logs 19 lines, one as each of its chains ends.
        await(() -> log.stream().filter(line -> line.startsWith("Async")).count() == 19);
    }

    private String levels() {
        // Ordered by id so the string follows insert order, Steve before Alex.
        return api.query().query("SELECT username, level FROM players ORDER BY id",
            rs -> rs.getString(1) + " " + rs.getInt(2)).toString();
    }

    private static void await(BooleanSupplier done) {
        // A 20 s deadline; the failing assertion ends the wait with "timed out" instead of
        // hanging.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            // Sleeps 20 ms between checks.
            LockSupport.parkNanos(20_000_000);
        }
    }
}
