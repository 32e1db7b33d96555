/*
 * Builds one SQL statement as text plus an ordered argument list: a static factory starts an
 * INSERT, UPDATE, SELECT or DELETE, and each chained call appends its clause directly to sql.
 * Nothing is reordered, so calls must follow SQL order: from, then joins, then where with
 * conditions, then orderBy. Each placeholder is paired with an args entry when it is written,
 * which keeps args aligned, including for inlined subqueries. The statement type decides what
 * setValues writes, and the started flags let repeated calls continue a WHERE, SET or ORDER BY
 * list.
 */
package io.bayan.common.sql;

import io.bayan.common.storage.sqlite.ContentValues;
import io.bayan.common.util.DateUtils;
import io.bayan.common.util.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class QueryBuilder {

    /**
     * Integer codes for the kind of statement a builder was created for.
     */
    public static final class StatementType {
        public static final int
                INSERT = 1,
                UPDATE = 2,
                SELECT = 3,
                DELETE = 4;

        private static final int[] ALL =
                new int[] {INSERT, UPDATE, SELECT, DELETE};

        protected StatementType() {
        }
    }

    /**
     * Statement text so far; a subquery is inlined from this field.
     */
    public StringBuilder sql;
    /**
     * Bound values, in placeholder order.
     */
    public List<Object> args;
    public String mTableName;
    /**
     * Tables added by innerJoin or leftJoin.
     */
    public Set<String> joinedTables;

    private int type;

    /**
     * Set by the first where(); later where() calls join with AND instead of writing a second
     * WHERE.
     */
    private boolean whereStarted;
    /**
     * Tells appendOrder whether to put a comma before the next column.
     */
    private boolean orderStarted;
    /**
     * Lets a second setValues on an UPDATE continue the same SET list.
     */
    private boolean setClauseStarted;

    /**
     * insert("t", true, "a", "b") gives "INSERT OR REPLACE INTO t (a, b)". setValues writes its
     * own column list, so it pairs with a call that passes no columns.
     */
    public static QueryBuilder insert(String tableName, boolean replace, String... columns) {
        StringBuilder sql = new StringBuilder("INSERT");
        if (replace) {
            sql.append(" OR REPLACE");
        }
        sql.append(" INTO ").append(tableName);
        QueryBuilder qb = new QueryBuilder(sql, StatementType.INSERT);
        qb.mTableName = tableName;
        if (columns.length > 0) {
            qb.insertColumns(Arrays.asList(columns));
        }
        return qb;
    }

    public static QueryBuilder update(String tableName) {
        QueryBuilder qb = new QueryBuilder(new StringBuilder("UPDATE " + tableName), StatementType.UPDATE);
        qb.mTableName = tableName;
        return qb;
    }

    public static QueryBuilder delete() {
        return new QueryBuilder(new StringBuilder("DELETE"), StatementType.DELETE);
    }

    /**
     * With no columns this gives "SELECT *"; no FROM is written, so a call to from must follow.
     */
    public static QueryBuilder select(String... columns) {
        StringBuilder sql = new StringBuilder("SELECT");
        if (columns.length == 0) {
            sql.append(" *");
        } else {
            sql.append(" ")
                    .append(Joiner.of(", ").join(Arrays.asList(columns)));
        }
        return new QueryBuilder(sql, StatementType.SELECT);
    }

    /**
     * selectFrom("t") gives "SELECT t.* FROM t"; the t.* prefix keeps the columns of joined tables
     * out of the result.
     */
    public static QueryBuilder selectFrom(String tableName) {

        StringBuilder sql = new StringBuilder("SELECT ").append(tableName).append(".*");

        QueryBuilder qb = new QueryBuilder(sql, StatementType.SELECT).from(tableName);
        qb.mTableName = tableName;
        return qb;
    }

    private QueryBuilder(StringBuilder sql, int type) {
        this.sql = sql;
        this.type = type;
        this.args = new LinkedList<Object>();
        this.joinedTables = new HashSet<String>();
    }

    private QueryBuilder insertColumns(List columns) {
        this.sql.append(" (").append(Joiner.of(", ").join(columns)).append(')');
        return this;
    }

    /**
     * The loop only counts placeholders: three values give " VALUES (?, ?, ?)", and the values go
     * into args in their given order.
     */
    private QueryBuilder appendValues(Object... values) {
        this.sql.append(" VALUES (");
        for (int i = values.length - 1; i >= 0; --i) {
            this.sql.append('?');
            if (i > 0) {
                this.sql.append(", ");
            }
        }
        this.sql.append(')');
        this.args.addAll(Arrays.asList(values));
        return this;
    }

    /**
     * For INSERT, keys and values come from one pass over the entries, so column i lines up with
     * argument i. UPDATE gets a SET clause; SELECT and DELETE are returned unchanged.
     */
    public final QueryBuilder setValues(ContentValues values) {
        if (type == StatementType.INSERT) {
            List legs = new ArrayList<String>(values.values.size()),
                    vals = new ArrayList<Object>(values.values.size());
            for (Map.Entry kv : values.values.entrySet()) {
                legs.add(kv.getKey());
                vals.add(kv.getValue());
            }
            insertColumns(legs);
            appendValues(vals.toArray());
            return this;
        } else if (type == StatementType.UPDATE) {
            return appendSetClause(values);
        } else
            return this;
    }

    public final QueryBuilder from(String tableName) {
        this.mTableName = tableName;
        sql.append(" FROM ").append(tableName);
        return this;
    }

    public final QueryBuilder innerJoin(String tableName) {
        joinedTables.add(tableName);
        sql.append(" INNER JOIN ").append(tableName);
        return this;
    }

    public final QueryBuilder leftJoin(String s) {
        joinedTables.add(s);
        sql.append(" LEFT JOIN ").append(s);
        return this;
    }

    public final QueryBuilder on(String leftLeg, String rightLeg) {
        sql.append(" ON ").append(leftLeg);
        sql.append(" = ").append(rightLeg);
        return this;
    }

    /**
     * where().equal("a", 1).where().equal("b", 2) gives " WHERE (a = ?) AND (b = ?)"; the AND
     * check avoids doubling the keyword after an explicit and().
     */
    public final QueryBuilder where() {
        if (whereStarted)
            return sql.toString().endsWith("AND") ? this : and();
        sql.append(" WHERE");
        whereStarted = true;
        return this;
    }

    public final QueryBuilder and() {
        sql.append(" AND");
        return this;
    }

    /**
     * Appends only the keyword, so a condition must follow it directly.
     */
    public final QueryBuilder or() {
        sql.append(" OR");
        return this;
    }

    public final QueryBuilder equal(String leg, Object value) {
        return addCondition(ComparisonOperator.EQUAL, leg, value);
    }

    public final QueryBuilder greaterThanOrEqual(String leg, Object value) {
        return addCondition(ComparisonOperator.GREATER_THAN_OR_EQUAL, leg, value);
    }

    public final QueryBuilder lessThanOrEqual(String leg, Object value) {
        return addCondition(ComparisonOperator.LESS_THAN_OR_EQUAL, leg, value);
    }

    /**
     * The values array becomes the IN list: in("id", 1, 2) gives " (id IN (?, ?))".
     */
    public final QueryBuilder in(String leg, Object... values) {
        return addCondition(ComparisonOperator.IN, leg, values);
    }

    public final QueryBuilder like(String leg, Object value) {
        return addCondition(ComparisonOperator.LIKE, leg, value);
    }

    /**
     * Starts a new list with each column ascending; orderBy("a").appendOrder("DESC", "b") gives "
     * ORDER BY a ASC, b DESC".
     */
    public final QueryBuilder orderBy(String... columns) {
        sql.append(" ORDER BY");
        orderStarted = false;
        for (String c : columns) {
            appendOrder("ASC", c);
        }
        return this;
    }

    /**
     * Writes no ORDER BY keyword itself, so it follows orderBy.
     */
    public QueryBuilder appendOrder(String ord, String... columns) {
        for (String c : columns) {
            if (orderStarted) {
                sql.append(", ");
            } else {
                sql.append(" ");
                orderStarted = true;
            }
            sql.append(c).append(" " + ord);
        }
        return this;
    }

    /**
     * Values {a: 1, b: 2} give " SET a = ?, b = ?" with args 1 and 2.
     */
    private QueryBuilder appendSetClause(ContentValues values) {
        for (String k : values.keys()) {
            Object v = values.get(k);
            if (setClauseStarted) {
                sql.append(", ");
            } else {
                sql.append(" SET ");
                setClauseStarted = true;
            }
            sql.append(k).append(" = ?");
            args.add(v);
        }
        return this;
    }

    /**
     * Each condition is wrapped in parentheses: equal("a", 1) gives " (a = ?)". Values are bound
     * as arguments, except MinMaxFunction, which is inlined; a subquery's SQL is inlined with its
     * arguments bound.
     */
    public final QueryBuilder addCondition(ComparisonOperator comp, String leg, Object... values) {
        sql.append(" (").append(leg);
        sql.append(" ").append(comp).append(" ");
        // IN and NOT IN wrap their values in a second pair of parentheses; with no values the list
        // renders as ().
        if (comp == ComparisonOperator.IN || comp == ComparisonOperator.NOT_IN)
            sql.append('(');
        boolean first = true;
        for (Object val : values) {
            if (!first) {
                // BETWEEN joins two values with AND, giving " (x BETWEEN ? AND ?)"; LIKE joins
                // extra values with a single space.
                if (comp == ComparisonOperator.BETWEEN) {
                    sql.append(" AND ");
                } else if (comp == ComparisonOperator.LIKE) {
                    sql.append(" ");
                } else {
                    sql.append(", ");
                }
            }
            // A subquery's SQL is inlined with its own '?' placeholders, so its arguments are
            // appended right here to keep the placeholders in order.
            if (val instanceof QueryBuilder) {
                sql.append('(').append(((QueryBuilder) val).sql).append(')');
                args.addAll(((QueryBuilder)val).args);
            } else if (val instanceof Date) {
                sql.append('?');
                // Dates are bound as DateUtils.toUnixTime values, matching how Entity stores them.
                args.add(DateUtils.toUnixTime((Date)val));
            } else if (val instanceof MinMaxFunction) {
                // Inlined through its toString, so no argument is added.
                sql.append(val);
            } else if (val instanceof String) {
                sql.append('?');
                args.add(((String)val).toString());
            } else if (val instanceof Boolean) {
                sql.append('?');
                // Booleans are bound as 1L or 0L, the same encoding Entity uses.
                args.add((Boolean)val ? (1L) : (0L));
            } else {
                sql.append('?');
                args.add(val);
            }
            first = false;
        }
        if (comp == ComparisonOperator.IN || comp == ComparisonOperator.NOT_IN)
            sql.append(')');
        sql.append(')');
        return this;
    }

    public final QueryBuilder condition(Condition cond) {
        return addCondition(cond.operation,
                cond.columnName, cond.values.toArray());
    }

    @Override public final String toString() {
        // Renders the SQL with the arguments substituted in order. Each '%' is escaped first so
        // that an operator such as "% 2 =" survives String.format, and each '?' then takes the
        // next argument unquoted, giving for example " (n % 2 = 0)".
        return String.format(sql.toString().replace("%", "%%").replace("?", "%s"), args.toArray());
    }

    /**
     * SQL comparison tokens; toString returns the token that addCondition writes.
     */
    public enum ComparisonOperator {

        EQUAL("="),
        NOT_EQUAL("!="),
        GREATER_THAN(">"),
        LESS_THAN("<"),
        GREATER_THAN_OR_EQUAL(">="),
        LESS_THAN_OR_EQUAL("<="),
        IN("IN"),
        NOT_IN("NOT IN"),
        /**
         * addCondition(MOD_2_EQULAS, "n", 0) gives " (n % 2 = ?)".
         */
        MOD_2_EQULAS("% 2 ="),
        BETWEEN("BETWEEN"),
        LIKE("LIKE");

        private final String mValue;

        ComparisonOperator(String value) {
            mValue = value;
        }

        @Override
        public final String toString() {
            return mValue;
        }
    }
}
