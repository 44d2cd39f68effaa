/*
 * Stand-in for the push service's FirebaseApp (no registry serves it here): initializeApp only
 * keeps the application context for FirebaseInstanceId. Push itself is not rebuilt.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static Context applicationContext;

    public static FirebaseApp initializeApp(Context context) {
        applicationContext = context.getApplicationContext();
        return new FirebaseApp();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
