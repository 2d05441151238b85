/*
 * Mutable table name plus an ordered column list that SchemaManager.createTable reads directly;
 * build returns the same instance, and column appends without checking for duplicate names.
 */
package com.elmemex.database.schema;

import java.util.ArrayList;
import java.util.List;

public final class TableSpec {

    final String name;
    final List<ColumnSpec> columns = new ArrayList<>();

    private TableSpec(String name) {
        this.name = name;
    }

    public static TableSpec builder(String name) {
        return new TableSpec(name);
    }

    public TableSpec column(ColumnSpec column) {
        columns.add(column);
        return this;
    }

    public TableSpec build() {
        return this;
    }
}
