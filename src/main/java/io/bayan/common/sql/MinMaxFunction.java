/*
 * Renders an SQL min or max call for use inside a query; QueryBuilder inlines it straight into the
 * SQL text instead of binding it as an argument.
 */
package io.bayan.common.sql;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class MinMaxFunction {

    private MinMaxType kind;
    private List<Object> mParameters;


    private enum MinMaxType { MIN, MAX }

    public static MinMaxFunction min(Object... parameters) {
        return new MinMaxFunction(MinMaxType.MIN, parameters);
    }

    public static MinMaxFunction max(Object... parameters) {
        return new MinMaxFunction(MinMaxType.MAX, parameters);
    }

    private MinMaxFunction(MinMaxType kind, Object... parameters)
    {
        this.kind = kind;
        mParameters = Arrays.asList(parameters);
    }

    @Override public final String toString() {
        StringBuilder sql = new StringBuilder();
        sql.append(kind.toString()
               .toLowerCase(Locale.ENGLISH))
               .append('(');
        for (int i = 0; i < mParameters.size(); ++i) {
            if (i > 0) {
                sql.append(", ");
            }
            // Parameters are written with their toString and no quoting, so min("a", 5) renders as
            // min(a, 5), and no parameters give min().
            sql.append(mParameters.get(i));
        }
        sql.append(')');
        return sql.toString();
    }
}
