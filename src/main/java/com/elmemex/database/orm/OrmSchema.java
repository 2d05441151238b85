/*
 * Reflection helpers that turn a Table-annotated class into either a column-to-field map for
 * EntityManager and QueryBuilder or a TableSpec for SchemaManager.createTable.
 */
package com.elmemex.database.orm;

import com.elmemex.database.schema.ColumnSpec;
import com.elmemex.database.schema.SqlDialect;
import com.elmemex.database.schema.TableSpec;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class OrmSchema {

    private OrmSchema() {
    }

    public static TableSpec fromEntity(Class<?> type, SqlDialect dialect) {
        Table entity = table(type);
        TableSpec table = TableSpec.builder(entity.value());
        columns(type).forEach((column, field) -> {
            // Only the key column is NOT NULL, primary and auto-increment; other fields are
            // nullable unless primitive, so int level becomes NOT NULL.
            boolean key = column.equals(entity.id());
            table.column(ColumnSpec.builder(column, dialect.columnType(field.getType()))
                .nullable(!key && !field.getType().isPrimitive())
                .primaryKey(key)
                .autoIncrement(key)
                .build());
        });
        return table.build();
    }

    static Table table(Class<?> type) {
        // getAnnotation returns null when the class lacks Table.
        return type.getAnnotation(Table.class);
    }

    // Snake-case column name to field, in declared order.
    static Map<String, Field> columns(Class<?> type) {
        Map<String, Field> columns = new LinkedHashMap<>();
        for (Field field : type.getDeclaredFields()) {
            // Lets the private fields be read and set later through these same Field objects.
            field.setAccessible(true);
            // An underscore goes before each capital: clanId becomes clan_id. Every declared field
            // counts, static ones included.
            columns.put(field.getName().replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT), field);
        }
        return columns;
    }
}
