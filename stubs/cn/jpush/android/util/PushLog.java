// Stand-in for the JPush SDK's PushLog: the calls carry no message as written, so they log nothing.
package cn.jpush.android.util;

public final class PushLog {

    public static void debug() {
    }

    public static void info() {
    }

    public static void warn() {
    }

    public static void error() {
    }
}
