/*
 * Inserts two demo players unless a player named Steve already exists. That makes repeated enables
 * skip the inserts.
 */
package com.elmemex.example.examples;

import cn.nukkit.plugin.PluginBase;

import com.elmemex.database.orm.EntityManager;
import com.elmemex.example.model.PlayerModel;

import java.util.Collections;

public final class SeedData {

    private SeedData() {
    }

    public static void seed(PluginBase plugin, EntityManager orm) {
        // Only Steve is checked, so if Steve exists without Alex, Alex is not inserted.
        PlayerModel player = orm.findOneWhere(PlayerModel.class, "username = ?", Collections.singletonList("Steve"));
        if (player != null) {
            return;
        }

        PlayerModel steve = new PlayerModel();
        steve.setUsername("Steve");
        steve.setLevel(10);
        orm.insert(steve);

        PlayerModel alex = new PlayerModel();
        alex.setUsername("Alex");
        alex.setLevel(5);
        orm.insert(alex);

        plugin.getLogger().info("Seeded demo players");
    }
}
