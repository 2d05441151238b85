/*
 * Runs the blocking ORM API against PlayerModel in a fixed order. It covers lookups, paging,
 * counts and existence checks, composed Conditions, builder queries, and an insert/update/delete
 * round trip. Each call finishes before the next starts, and every result is written to the plugin
 * logger.
 */
package com.elmemex.example.examples;

import cn.nukkit.plugin.PluginBase;

import com.elmemex.database.orm.Conditions;
import com.elmemex.database.orm.EntityManager;
import com.elmemex.example.model.PlayerModel;

import java.util.Collections;
import java.util.List;

public final class OrmExamples {

    private OrmExamples() {
    }

    public static void run(PluginBase plugin, EntityManager orm) {
        List<PlayerModel> all = orm.findAll(PlayerModel.class);
        plugin.getLogger().info("All players: " + all.size());

        PlayerModel byId = orm.findById(PlayerModel.class, 1L);
        plugin.getLogger().info("Find by id: " + (byId == null ? "null" : byId.getUsername()));

        PlayerModel one = orm.findOneWhere(PlayerModel.class, "username = ?", Collections.singletonList("Steve"));
        plugin.getLogger().info("Find one: " + (one == null ? "null" : one.getUsername()));

        // Same filter as a plain findWhere, plus an ordering clause and two numeric arguments
        // passed straight through.
        List<PlayerModel> paged = orm.findWhere(PlayerModel.class, "level >= ?", Collections.singletonList(1), "level DESC", 5, 0);
        plugin.getLogger().info("Paged players: " + paged.size());

        // count with a where clause counts matching rows, while the overload without one counts
        // all rows in the table.
        long count = orm.count(PlayerModel.class, "level >= ?", Collections.singletonList(1));
        long total = orm.count(PlayerModel.class);
        boolean exists = orm.exists(PlayerModel.class, "username = ?", Collections.singletonList("Steve"));
        plugin.getLogger().info("Count >= 1: " + count + ", Total: " + total + ", Steve exists: " + exists);

        // The two conditions are joined with OR. With levels 10 and 5, both rows match: 10
        // satisfies both conditions and 5 satisfies gt.
        List<PlayerModel> byCondition = orm.query(PlayerModel.class)
            .where(Conditions.eq("level", 10).or(Conditions.gt("level", 1)))
            .list();
        plugin.getLogger().info("Condition list: " + byCondition.size());

        // The and call adds a second condition, so a row must have level exactly 1 and a username
        // starting with S under SQL LIKE. A level-10 Steve is therefore excluded.
        List<PlayerModel> byChainedCondition = orm.query(PlayerModel.class)
            .where(Conditions.eq("level", 1))
            .and(Conditions.like("username", "S%"))
            .list();
        plugin.getLogger().info("Chained condition list: " + byChainedCondition.size());

        List<PlayerModel> top = orm.query(PlayerModel.class)
            .where("level >= ?", 1)
            .orderBy("level DESC")
            .limit(10)
            .list();
        plugin.getLogger().info("Top players: " + top.size());

        int deleted = orm.deleteWhere(PlayerModel.class, "level < ?", Collections.singletonList(0));
        plugin.getLogger().info("Deleted low level players: " + deleted);

        // The insert, update and delete act on the same instance in sequence, so a full run leaves
        // no TempUser row. If one step throws, the later steps don't run.
        PlayerModel temp = new PlayerModel();
        temp.setUsername("TempUser");
        temp.setLevel(1);
        orm.insert(temp);
        temp.setLevel(2);
        orm.update(temp);
        orm.delete(temp);

        PlayerModel fromQuery = orm.query(PlayerModel.class)
            .where("username = ?", "Steve")
            .one();
        plugin.getLogger().info("Query one: " + (fromQuery == null ? "null" : fromQuery.getUsername()));

        // in builds a membership test over the listed names, and exists reports whether any row
        // matches.
        boolean queryExists = orm.query(PlayerModel.class)
            .where(Conditions.in("username", "Steve", "Alex"))
            .exists();
        plugin.getLogger().info("Query exists: " + queryExists);

        int queryDeleted = orm.query(PlayerModel.class)
            .where("level < ?", 0)
            .delete();
        plugin.getLogger().info("Query delete: " + queryDeleted);
    }
}
