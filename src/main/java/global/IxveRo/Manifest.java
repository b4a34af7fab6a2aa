package global.IxveRo;

/**
 * Permission names are full strings prefixed with the app package global.IxveRo.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission to be able to receive messages with C2DM.
         */
        public static final String C2D_MESSAGE="global.IxveRo.permission.C2D_MESSAGE";
    }
}
