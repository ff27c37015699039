/*
 * Holds one permission name string in a nested permission class.
 */
package com.ts.cjjz;

public final class Manifest {

    public static final class permission {
        public static final String GexinService = "gexin.permission.GexinService";
    }
}
