/*
 * Stand-in for the Firebase Realtime Database SDK (not served by Maven Central): a working
 * in-memory database, one per running application. At first use the tree is loaded from the JSON
 * file named by the system property "firebase.database.json" (empty when it is not set). Every
 * write keeps the old tree untouched (the changed path is copied), so snapshots never change.
 * Listener events are posted to the main looper, never run inside the call that registered them
 * or wrote the data.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Keys that read as 32-bit integers come first, in numeric order; the others by text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInteger(a), y = asInteger(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Map<String, Object> INFO = Collections.<String, Object>singletonMap("connected", true);

    private static Application owner;
    private static FirebaseDatabase instance;

    final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;
    private long lastPushTime;
    private long pushCounter;

    private FirebaseDatabase() {
        String file = System.getProperty("firebase.database.json");
        try {
            if (file != null && new File(file).isFile()) {
                root = normalize(mapper.readValue(new File(file), Object.class));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    /** One database per application, as in a process of its own. */
    public static synchronized FirebaseDatabase getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || owner != application) {
            owner = application;
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /** Takes the path as it is, so that ".info/connected" can be reached. */
    public DatabaseReference getReference(String path) {
        return getReference().child(path, false);
    }

    Object read(List<String> path) {
        Object node = !path.isEmpty() && path.get(0).equals(".info") ? INFO : root;
        for (int i = node == INFO ? 1 : 0; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return node;
    }

    void write(List<String> path, Object value) {
        root = replace(root, path, 0, normalize(value));
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.deliverIfChanged();
        }
    }

    void listen(Query query, ValueEventListener listener, boolean continuing) {
        Registration registration = new Registration(query, listener);
        if (continuing) {
            registrations.add(registration);
        }
        registration.deliver(registration.last = query.view());
    }

    void stopListening(Query query, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.query.sameView(query)) {
                registrations.remove(registration);
            }
        }
    }

    /** Keys built from the time and a counter, so that later keys sort after earlier ones. */
    String pushKey() {
        long now = System.currentTimeMillis();
        pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
        lastPushTime = now;
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 8; i++, now >>>= 6) key.insert(0, PUSH_CHARS.charAt((int) (now % 64)));
        long counter = pushCounter;
        for (int i = 0; i < 12; i++, counter >>>= 6) key.insert(8, PUSH_CHARS.charAt((int) (counter % 64)));
        return key.toString();
    }

    private static Object replace(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            children.putAll(asMap(node));
        }
        Object child = replace(children.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            children.remove(path.get(index));
        } else {
            children.put(path.get(index), child);
        }
        return children.isEmpty() ? null : children;
    }

    /**
     * Turns what the app stores into the tree: numbers as Long or Double, lists as
     * children keyed 0, 1, 2…, other objects through their getters and fields; null values are
     * dropped and an empty node is no node.
     */
    private Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof List) {
            Map<Integer, Object> indexed = new TreeMap<>();
            for (int i = 0; i < ((List<?>) value).size(); i++) {
                indexed.put(i, ((List<?>) value).get(i));
            }
            return normalize(indexed);
        }
        if (!(value instanceof Map)) {
            return normalize(mapper.convertValue(value, Map.class));
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = normalize(entry.getValue());
            if (child != null) children.put(String.valueOf(entry.getKey()), child);
        }
        return children.isEmpty() ? null : children;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    static Integer asInteger(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long number = Long.parseLong(key);
        return number == (int) number ? (int) number : null;
    }

    /** A listener and the last view it was given; continuing ones hear of every change. */
    private class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        void deliverIfChanged() {
            Object view = query.view();
            if (!Objects.equals(view, last)) {
                deliver(last = view);
            }
        }

        void deliver(final Object view) {
            final boolean continuing = registrations.contains(this);
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (!continuing || registrations.contains(Registration.this)) {
                        listener.onDataChange(new DataSnapshot(query.getRef(), view));
                    }
                }
            });
        }
    }
}
