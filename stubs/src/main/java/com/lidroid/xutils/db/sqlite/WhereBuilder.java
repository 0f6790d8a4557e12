// Stands in for xUtils 2's WhereBuilder: a WHERE condition built from (column, operator, value) terms.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.ColumnUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WhereBuilder {

    private static class Term {
        final String connector;
        final String columnName;
        final String op;
        final Object value;

        Term(String connector, String columnName, String op, Object value) {
            this.connector = connector;
            this.columnName = columnName;
            this.op = op.trim().toUpperCase();
            this.value = value;
        }
    }

    private final List<Term> terms = new ArrayList<Term>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        terms.add(new Term(terms.isEmpty() ? null : "AND", columnName, op, value));
        return this;
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        terms.add(new Term(terms.isEmpty() ? null : "OR", columnName, op, value));
        return this;
    }

    public int getWhereItemSize() {
        return terms.size();
    }

    /** The condition with ? placeholders; its values go into args in the same order. */
    public String toSql(List<Object> args) {
        return render(args);
    }

    /** The condition with its values written inline as SQL literals. */
    @Override
    public String toString() {
        return render(null);
    }

    private String render(List<Object> args) {
        StringBuilder sb = new StringBuilder();
        for (Term term : terms) {
            if (term.connector != null) {
                sb.append(' ').append(term.connector).append(' ');
            }
            String column = SqlInfoBuilder.quoteName(term.columnName);
            List<Object> values = toList(term.value);
            if (term.value == null && ("=".equals(term.op) || "IS".equals(term.op))) {
                sb.append(column).append(" IS NULL");
            } else if (term.value == null && ("<>".equals(term.op) || "!=".equals(term.op) || "IS NOT".equals(term.op))) {
                sb.append(column).append(" IS NOT NULL");
            } else if ("IN".equals(term.op) || "NOT IN".equals(term.op)) {
                sb.append(column).append(' ').append(term.op).append(" (");
                for (int i = 0; i < values.size(); i++) {
                    if (i > 0) {
                        sb.append(',');
                    }
                    sb.append(value(values.get(i), args));
                }
                sb.append(')');
            } else if (("BETWEEN".equals(term.op) || "NOT BETWEEN".equals(term.op)) && values.size() == 2) {
                sb.append(column).append(' ').append(term.op).append(' ').append(value(values.get(0), args))
                        .append(" AND ").append(value(values.get(1), args));
            } else {
                sb.append(column).append(' ').append(term.op).append(' ').append(value(term.value, args));
            }
        }
        return sb.toString();
    }

    private static String value(Object value, List<Object> args) {
        Object dbValue = ColumnUtils.toDbValue(value);
        if (args != null) {
            args.add(dbValue);
            return "?";
        }
        return SqlInfoBuilder.literal(dbValue);
    }

    private static List<Object> toList(Object value) {
        List<Object> list = new ArrayList<Object>();
        if (value instanceof Iterable) {
            for (Object o : (Iterable<?>) value) {
                list.add(o);
            }
        } else if (value != null && value.getClass().isArray() && !(value instanceof byte[])) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list = new ArrayList<Object>(Collections.singletonList(value));
        }
        return list;
    }
}
