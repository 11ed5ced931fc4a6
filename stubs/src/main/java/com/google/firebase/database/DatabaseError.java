/*
 * Stand-in for the Firebase Realtime Database SDK (not served by Maven Central). The in-memory
 * database of this folder never fails a read, so no DatabaseError is ever handed to a listener.
 */
package com.google.firebase.database;

public class DatabaseError {
}
