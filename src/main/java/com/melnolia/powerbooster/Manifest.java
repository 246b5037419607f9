/*
 * Declares a nested constant holding one permission name string.
 */
package com.melnolia.powerbooster;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.gdint.cleanboostmaster.permission.C2D_MESSAGE";
    }
}
