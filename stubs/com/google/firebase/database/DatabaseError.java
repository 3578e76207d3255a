// Stand-in for Firebase Realtime Database's DatabaseError (not served here); the in-app tree never fails a read.
package com.google.firebase.database;

public class DatabaseError {
}
