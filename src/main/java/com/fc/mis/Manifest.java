/*
 * Holds push-related custom permission names as string constants, all under the com.fc_smart.sass
 * prefix, so code can refer to them by name instead of literals. The nested lowercase permission
 * class mirrors the Manifest.permission layout Android generates for apps.
 */
package com.fc.mis;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.fc_smart.sass.permission.C2D_MESSAGE";
        public static final java.lang.String JOPERATE_MESSAGE = "com.fc_smart.sass.permission.JOPERATE_MESSAGE";
        public static final java.lang.String JPUSH_MESSAGE = "com.fc_smart.sass.permission.JPUSH_MESSAGE";
        public static final java.lang.String MESSAGE = "com.fc_smart.sass.push.permission.MESSAGE";
        public static final java.lang.String MIPUSH_RECEIVE = "com.fc_smart.sass.permission.MIPUSH_RECEIVE";
        public static final java.lang.String PROCESS_PUSH_MSG = "com.fc_smart.sass.permission.PROCESS_PUSH_MSG";
        public static final java.lang.String PUSH_PROVIDER = "com.fc_smart.sass.permission.PUSH_PROVIDER";
        public static final java.lang.String PUSH_WRITE_PROVIDER = "com.fc_smart.sass.permission.PUSH_WRITE_PROVIDER";
    }
}
