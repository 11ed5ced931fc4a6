/*
 * Stand-in for the Firebase Realtime Database SDK (not served by Maven Central): a view of one
 * path of the in-memory FirebaseDatabase, in key order, or ordered by a child's value (nulls,
 * false, true, numbers, strings, then objects; ties by key) and cut by startAt/endAt/equalTo.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final Object start;
    private final Object end;

    Query(FirebaseDatabase database, List<String> path, String orderBy, Object start, Object end) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String childPath) {
        return new Query(database, path, childPath, start, end);
    }

    public Query startAt(String value) {
        return new Query(database, path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(database, path, orderBy, start, value);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    /** Calls the listener once, later, with the data as it is now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, false);
    }

    /** Calls the listener later with the data as it is now, and again whenever that changes. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.stopListening(this, listener);
    }

    boolean sameView(Query other) {
        return path.equals(other.path) && Objects.equals(orderBy, other.orderBy)
                && Objects.equals(start, other.start) && Objects.equals(end, other.end);
    }

    /** What a listener on this query sees: the node, or its ordered and filtered children. */
    Object view() {
        Object node = database.read(path);
        if (orderBy == null || !(node instanceof Map)) {
            return node;
        }
        final Map<String, Object> children = FirebaseDatabase.asMap(node);
        List<String> keys = new ArrayList<>();
        for (String key : children.keySet()) {
            Object value = childValue(children.get(key));
            if ((start == null || compareValues(value, start) >= 0) && (end == null || compareValues(value, end) <= 0)) {
                keys.add(key);
            }
        }
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int order = compareValues(childValue(children.get(a)), childValue(children.get(b)));
                return order != 0 ? order : FirebaseDatabase.KEY_ORDER.compare(a, b);
            }
        });
        Map<String, Object> view = new LinkedHashMap<>();
        for (String key : keys) {
            view.put(key, children.get(key));
        }
        return view.isEmpty() ? null : view;
    }

    private Object childValue(Object child) {
        for (String part : orderBy.split("/")) {
            child = child instanceof Map ? ((Map<?, ?>) child).get(part) : null;
        }
        return child;
    }

    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0 || a == null || a instanceof Map) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        return ((String) a).compareTo((String) b);
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
