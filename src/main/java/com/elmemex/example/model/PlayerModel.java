/*
 * Entity for the players table: its four fields map to columns id, username, level and clan_id,
 * with id as the generated key by Table's default.
 */
package com.elmemex.example.model;

import com.elmemex.database.orm.Table;

@Table("players")
public class PlayerModel {

    private Long id;
    private String username;
    private int level;
    private Long clanId;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
