/*
 * Holds one filter as a column name, a comparison operator and values; QueryBuilder.condition
 * turns it into a parenthesized clause. The varargs values are kept as a fixed-size list.
 */
package io.bayan.common.sql;

import java.util.Arrays;
import java.util.List;

public class Condition {
    public String columnName;
    public QueryBuilder.ComparisonOperator operation;
    public List<Object> values;

    public Condition(String columnName, QueryBuilder.ComparisonOperator operation, Object... values) {
        this.columnName = columnName;
        this.operation = operation;
        this.values = Arrays.asList(values);
    }

    @Override
    public String toString() {
        return "Condition {" +
                "columnName='" + columnName + '\'' +
                ", operation=" + operation +
                ", values=" + values +
                '}';
    }

}
