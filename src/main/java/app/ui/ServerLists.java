/*
 * Public static non-final fields, so any code can replace a list, and every later reader sees the
 * new array.
 */
package app.ui;

/**
 * Server address lists that RemoteFlags hands out. The main list holds the update sources that
 * UpdateCheckWork asks in order; the other lists are empty in this build.
 */
public class ServerLists {
    public static String[] mainList = {"http://lists.example/serv_list_update.txt?dl=1"};
    public static String[] secondaryList = {};
    public static String[] rewardList = {};
    public static String[] vzlomList = {};
    public static String[] purchaseList = {};
}
