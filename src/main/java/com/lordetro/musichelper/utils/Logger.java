/*
 * Holds a shared day-stamped log writer that opens its file when the class first loads; each
 * logging method has an empty body, and the permission check always returns false.
 */
package com.lordetro.musichelper.utils;

public class Logger {
    public static final WSampleDayIDDevice wlog = new WSampleDayIDDevice("/storage/emulated/0/Download/LOG_1046");

    public static void log(String format, Object... msg) {
    }

    public static void nlog(String format, Object... msg) {
    }

    public static void log(Throwable e) {
    }

    public static void debug(String format, Object... msg) {
    }

    public static void debugWiFi(String format, Object... msg) {
    }

    public static boolean CheckPermission() {
        return false;
    }
}
