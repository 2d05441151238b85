/*
 * A SQL fragment with its positional values, kept in the same order as its ? marks so the two bind
 * together.
 */
package com.elmemex.database.orm;

import java.util.ArrayList;
import java.util.List;

public final class Condition {

    final String sql;
    final List<Object> params;

    Condition(String sql, List<Object> params) {
        this.sql = sql;
        this.params = params;
    }

    /**
     * Left params come before right params, matching the placeholders left to right;
     * QueryBuilder.where adds the brackets.
     */
    public Condition or(Condition other) {
        List<Object> both = new ArrayList<>(params);
        both.addAll(other.params);
        return new Condition(sql + " OR " + other.sql, both);
    }
}
