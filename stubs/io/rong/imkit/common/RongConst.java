// Stand-in for the RongCloud IM kit's RongConst: the kit's settings the app sets.
package io.rong.imkit.common;

public class RongConst {

    public static class SYS {
        /** When true, new IM messages raise no notification. */
        public static boolean BLOCK_MESSAGE_NOTICE = false;
    }
}
