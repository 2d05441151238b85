package com.elmemex.database.orm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// An entity's table and the column of its generated key. Each field is a column.
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    String value();

    String id() default "id";
}
