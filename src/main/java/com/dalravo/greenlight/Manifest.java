/*
 * Holds the app's custom permission names as string constants, each prefixed with the application
 * package, for code that declares or checks them.
 */
package com.dalravo.greenlight;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dalravo.greenlight.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="com.dalravo.greenlight.permission.RECEIVE_ADM_MESSAGE";
        public static final String UA_DATA="com.dalravo.greenlight.permission.UA_DATA";
    }
}
