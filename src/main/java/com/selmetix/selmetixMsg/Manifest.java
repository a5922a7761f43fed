/*
 * Declares the package's custom JPush message permission name as a string constant.
 */
package com.selmetix.selmetixMsg;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.selmetix.selmetixMsg.permission.JPUSH_MESSAGE";
    }
}
