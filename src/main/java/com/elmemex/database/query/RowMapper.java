/*
 * Turns the current ResultSet row into one value; QueryRunner calls it once per row.
 */
package com.elmemex.database.query;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowMapper<T> {

    T map(ResultSet rs) throws SQLException;
}
