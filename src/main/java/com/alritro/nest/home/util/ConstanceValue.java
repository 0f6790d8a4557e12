/*
 * Holds shared string keys, database and preference file names, and two theme values (1 for light,
 * 2 for night) as public static fields; none are final, so assigning one anywhere changes it for
 * every reader.
 */
package com.alritro.nest.home.util;

public class ConstanceValue {
    public static String DATA = "data";
    public static String NAME = "name";
    public static String TYPE_CODE = "typeCode";
    public static String BULL_LIST="bull_list";
    public static String NEWS_DB_NAME="news.db";
    public static String SHARE_FILE_NAME="news_file";
    public static String TITLE_SELECTED="title_selected";
    public static String TITLE_UNSELECTED="title_unselected";

    public static int THEME_LIGHT=0x01;
    public static int THEME_NIGHT=0x02;

    public static String SP_THEME="theme";
}
