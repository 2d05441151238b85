/*
 * Mutable description of one column that SchemaManager turns into SQL via definition(); build
 * returns the same object, so later setter calls still change it.
 */
package com.elmemex.database.schema;

// Its own builder, as TableSpec is.
public final class ColumnSpec {

    /**
     * Name and type already joined by a space, as builder receives them.
     */
    private final String column;
    // As in SQL.
    private boolean nullable = true;
    private boolean primaryKey;
    private boolean autoIncrement;

    private ColumnSpec(String column) {
        this.column = column;
    }

    public static ColumnSpec builder(String name, String type) {
        return new ColumnSpec(name + " " + type);
    }

    public ColumnSpec nullable(boolean nullable) {
        this.nullable = nullable;
        return this;
    }

    public ColumnSpec primaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
        return this;
    }

    public ColumnSpec autoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
        return this;
    }

    public ColumnSpec build() {
        return this;
    }

    String definition() {
        // builder("id", "BIGINT") with nullable false, autoIncrement and primaryKey true gives id
        // BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY.
        return column + (nullable ? " NULL" : " NOT NULL")
            + (autoIncrement ? " AUTO_INCREMENT" : "") + (primaryKey ? " PRIMARY KEY" : "");
    }
}
