/*
 * Exposes the application's custom push-message permission name as a constant.
 */
package com.alvavia.cointrade;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lorrovia.connotationtalk.permission.JPUSH_MESSAGE";
    }
}
