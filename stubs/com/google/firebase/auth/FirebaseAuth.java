// Stand-in for Firebase Auth (not served here; a sign-in service is not rebuilt): signed out, unless the
// system property deepwallpapers.uid names the signed-in user's uid.
package com.google.firebase.auth;

public class FirebaseAuth {
    public static FirebaseAuth getInstance() {
        return new FirebaseAuth();
    }

    public FirebaseUser getCurrentUser() {
        String uid = System.getProperty("deepwallpapers.uid");
        return uid == null ? null : new FirebaseUser(uid);
    }
}
