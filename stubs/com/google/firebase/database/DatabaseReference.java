// Stand-in for Firebase Realtime Database's DatabaseReference (not served here): a path into FirebaseDatabase's tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private static long lastPush;
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A new unique child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            // Keys are a dash and 19 digits of a millisecond count, unlike Firebase's 20-character
            // push IDs with a random part.
            lastPush = Math.max(lastPush + 1, System.currentTimeMillis());
            return child(String.format("-%019d", lastPush));
        }
    }

    /** Stores value at this path; null removes the node. */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        // Stores the object as given, at once, and returns nothing, unlike Firebase, which
        // converts it to plain values and returns a Task.
        String[] names = path.split("/");
        synchronized (database.root) {
            Map<String, Object> node = database.root;
            for (int i = 0; i < names.length - 1; i++) {
                Object next = node.get(names[i]);
                if (!(next instanceof Map)) {
                    if (value == null) return;
                    next = new TreeMap<String, Object>();
                    node.put(names[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (value == null) node.remove(names[names.length - 1]);
            else node.put(names[names.length - 1], value);
        }
    }

    /** Delivers the node as it is then, on the main thread, after this call has returned. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object value = database.root;
                synchronized (database.root) {
                    for (String name : path.split("/")) {
                        value = value instanceof Map ? ((Map<?, ?>) value).get(name) : null;
                    }
                    value = copy(value);
                }
                listener.onDataChange(new DataSnapshot(getKey(), value));
            }
        });
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }
}
