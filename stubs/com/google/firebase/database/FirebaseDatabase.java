// Stand-in for Firebase Realtime Database (not served here): one tree of nodes held in the running app.
package com.google.firebase.database;

import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    /** Inner nodes are TreeMaps, so children come out in key order; leaves are the stored values. */
    final TreeMap<String, Object> root = new TreeMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
