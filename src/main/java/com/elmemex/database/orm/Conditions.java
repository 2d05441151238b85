/*
 * Static factories for single-column Conditions, each emitting one ? per value so the SQL and its
 * parameter list stay aligned.
 */
package com.elmemex.database.orm;

import java.util.Arrays;
import java.util.Collections;

public final class Conditions {

    private Conditions() {
    }

    public static Condition eq(String column, Object value) {
        return new Condition(column + " = ?", Collections.singletonList(value));
    }

    public static Condition gt(String column, Object value) {
        return new Condition(column + " > ?", Collections.singletonList(value));
    }

    public static Condition like(String column, Object value) {
        return new Condition(column + " LIKE ?", Collections.singletonList(value));
    }

    public static Condition in(String column, Object... values) {
        // One placeholder per value: in("id", 1, 2, 3) gives id IN (?, ?, ?) with params [1, 2,
        // 3]; no values gives IN ().
        return new Condition(column + " IN (" + String.join(", ", Collections.nCopies(values.length, "?")) + ")",
            Arrays.asList(values));
    }
}
