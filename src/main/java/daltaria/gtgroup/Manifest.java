/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package daltaria.gtgroup;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="daltaria.gtgroup.permission.C2D_MESSAGE";
    }
}
