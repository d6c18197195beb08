// Stand-in for Firebase's FirebaseApp: there is no Firebase project here, so initialization only
// returns the one app instance.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp sInstance = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return sInstance;
    }
}
