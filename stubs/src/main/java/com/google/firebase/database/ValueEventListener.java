/*
 * Stand-in for the Firebase Realtime Database SDK (not served by Maven Central): the listener
 * that the in-memory FirebaseDatabase of this folder calls on the main thread.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
