/*
 * Builds one ORM query out of raw SQL fragments: a select list, a join, a condition, grouping, a
 * having filter, ordering and a limit. A second query counts players whose name is in a fixed set,
 * and both results are logged.
 */
package com.elmemex.example.examples;

import cn.nukkit.plugin.PluginBase;

import com.elmemex.database.orm.Conditions;
import com.elmemex.database.orm.EntityManager;
import com.elmemex.example.model.PlayerModel;

import java.util.List;

public final class QueryBuilderExamples {

    private QueryBuilderExamples() {
    }

    public static void run(PluginBase plugin, EntityManager orm) {
        // LEFT JOIN keeps players without a clan, but HAVING COUNT(clans.id) >= 1 removes them
        // again, because COUNT skips the NULL ids those rows carry. Grouping by players.id gives
        // one row per player.
        List<PlayerModel> joined = orm.query(PlayerModel.class)
            .select("players.*")
            .join("LEFT JOIN clans ON clans.id = players.clan_id")
            .where(Conditions.like("players.username", "S%"))
            .groupBy("players.id")
            .having("COUNT(clans.id) >= ?", 1)
            .orderBy("players.level DESC")
            .limit(10, 0)
            .list();
        plugin.getLogger().info("Joined rows: " + joined.size());

        long count = orm.query(PlayerModel.class)
            .where(Conditions.in("players.username", "Steve", "Alex"))
            .count();
        plugin.getLogger().info("IN count: " + count);
    }
}
