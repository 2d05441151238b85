/*
 * Name, columns and uniqueness of an index, read by SchemaManager.addIndex to build its CREATE
 * INDEX statement, with UNIQUE when set.
 */
package com.elmemex.database.schema;

import java.util.List;

public final class IndexSpec {

    final String name;
    final List<String> columns;
    final boolean unique;

    public IndexSpec(String name, List<String> columns, boolean unique) {
        this.name = name;
        this.columns = columns;
        this.unique = unique;
    }
}
