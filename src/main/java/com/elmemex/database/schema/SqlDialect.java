/*
 * Maps Java field types to MySQL column types for OrmSchema.fromEntity; MYSQL is the only
 * constant.
 */
package com.elmemex.database.schema;

public enum SqlDialect {
    MYSQL;

    public String columnType(Class<?> type) {
        if (type == long.class || type == Long.class) {
            return "BIGINT";
        }
        if (type == int.class || type == Integer.class) {
            return "INT";
        }
        if (type == String.class) {
            return "VARCHAR(255)";
        }
        // Any other type, boolean for one, stops fromEntity here.
        throw new IllegalArgumentException("No column type for " + type);
    }
}
