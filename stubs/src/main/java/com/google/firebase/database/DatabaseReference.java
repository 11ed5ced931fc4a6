/*
 * Stand-in for the Firebase Realtime Database SDK (not served by Maven Central): a path of the
 * in-memory FirebaseDatabase, to read (as a Query), write, remove or push under.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null, null);
    }

    /** Refuses keys with . # $ [ or ], as the real database does; "a/b" goes two levels down. */
    public DatabaseReference child(String pathString) {
        return child(pathString, true);
    }

    DatabaseReference child(String pathString, boolean validate) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (validate && key.matches(".*[.#$\\[\\]].*")) {
                throw new IllegalArgumentException("Invalid Firebase Database path: " + pathString);
            }
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    /** The reference one level up; null at the root. */
    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(database, new ArrayList<>(path.subList(0, path.size() - 1)));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Stores the value here, mapped to the tree; null removes the node. */
    public void setValue(Object value) {
        database.write(path, value);
    }

    public void removeValue() {
        database.write(path, null);
    }

    /** Everything is in memory already, so there is nothing to keep synced. */
    public void keepSynced(boolean keepSynced) {
    }
}
