package org.codechimp.apprater;

public final class Manifest {
    /**
     * The value carries the global.IxveRo prefix, not this package's org.codechimp.apprater.
     */
    public static final class permission {
        /**
         * Permission to be able to receive messages with C2DM.
         */
        public static final String C2D_MESSAGE="global.IxveRo.permission.C2D_MESSAGE";
    }
}
