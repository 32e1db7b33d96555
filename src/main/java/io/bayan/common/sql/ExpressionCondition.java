/*
 * A Condition whose left side is MIN or MAX SQL text rather than a column.
 */
package io.bayan.common.sql;

public final class ExpressionCondition extends Condition {
    public ExpressionCondition(MinMaxFunction minMaxFunction, QueryBuilder.ComparisonOperator operation, Object... values) {
        super(minMaxFunction.toString(), operation, values);
    }
}
