/*
 * Runs raw SQL through the QueryRunner. It executes updates that return affected-row counts and
 * maps SELECT rows to values with a per-row lambda.
 */
package com.elmemex.example.examples;

import cn.nukkit.plugin.PluginBase;

import com.elmemex.database.query.QueryRunner;

import java.util.Collections;
import java.util.List;

public final class QueryExamples {

    private QueryExamples() {
    }

    public static void run(PluginBase plugin, QueryRunner query) {
        // The returned row count is ignored here; the overload without parameters runs the
        // statement as written.
        query.execute("UPDATE players SET level = level");
        int updated = query.execute("UPDATE players SET level = level + 1 WHERE username = ?", Collections.singletonList("Steve"));
        plugin.getLogger().info("Rows updated: " + updated);

        // The mapper is applied to each result row and reads one column into a list element; the
        // parameter list binds the ? placeholder.
        List<String> names = query.query("SELECT username FROM players WHERE level >= ?", Collections.singletonList(1), rs -> rs.getString("username"));
        plugin.getLogger().info("Names size: " + names.size());

        List<Integer> levels = query.query("SELECT level FROM players", rs -> rs.getInt("level"));
        plugin.getLogger().info("Levels size: " + levels.size());
    }
}
