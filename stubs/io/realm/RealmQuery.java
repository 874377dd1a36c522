/*
 * Stand-in for io.realm.RealmQuery (see Realm): conditions on fields named as strings, joined by
 * AND, with or() starting an alternative group; sorted by a field's value.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object object);
    }

    private final Class<E> clazz;
    private final List<RealmObject> rows;
    private final List<List<Condition>> groups = new ArrayList<>();
    private Comparator<Object> order;

    /**
     * Rows come from the store as it stood when where() was called, so objects stored between
     * where() and findAll() are not found, unlike Realm, which runs the query against current data
     * at findAll() and returns live results.
     */
    RealmQuery(Class<E> clazz, List<RealmObject> rows) {
        this.clazz = clazz;
        this.rows = rows;
        groups.add(new ArrayList<Condition>());
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return condition(field, value, false);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return condition(field, value, false);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return condition(field, value, false);
    }

    public RealmQuery<E> beginsWith(String field, String prefix) {
        return condition(field, prefix, true);
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> sort(String field, Sort sortOrder) {
        final Field f = field(field);
        final int sign = sortOrder == Sort.DESCENDING ? -1 : 1;
        order = new Comparator<Object>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(Object a, Object b) {
                Object x = read(a, f);
                Object y = read(b, f);
                if (x == null || y == null) {
                    return sign * ((x == null ? 0 : 1) - (y == null ? 0 : 1));
                }
                if (x instanceof String) {
                    return sign * String.CASE_INSENSITIVE_ORDER.compare((String) x, (String) y);
                }
                return sign * ((Comparable) x).compareTo(y);
            }
        };
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (RealmObject row : rows) {
            if (row.getClass() == clazz && matches(row)) {
                results.add((E) row);
            }
        }
        if (order != null) {
            Collections.sort(results, order);
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(Object row) {
        for (List<Condition> group : groups) {
            boolean all = true;
            for (Condition condition : group) {
                all &= condition.matches(row);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private RealmQuery<E> condition(String field, final Object value, final boolean prefix) {
        final Field f = field(field);
        groups.get(groups.size() - 1).add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Object actual = read(object, f);
                return prefix ? actual != null && actual.toString().startsWith((String) value)
                        : equal(actual, value);
            }
        });
        return this;
    }

    /**
     * Only a field declared on the queried class itself resolves here, so a dotted link path such
     * as "owner.name", which Realm accepts, throws IllegalArgumentException in this stub.
     */
    private Field field(String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid field name: " + name, e);
        }
    }

    static Object read(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
