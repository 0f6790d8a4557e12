/*
 * Preference key names for the file-centre and app-centre IP settings.
 */
package com.alritro.nest.setting.Utils;

public class NetConfigUtil {
    public static final String SP_KEY_FILE_CENTRE="fileCentreIP";
    public static final String SP_KEY_APP_CENTRE="appCentreIP";
}
