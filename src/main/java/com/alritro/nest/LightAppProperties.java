/*
 * Looks up keys for bundle ids in the asset file app-list.properties, loading the file on first
 * use and caching it in a static field. Both public methods are synchronized on the class, and
 * parseProperty never returns null, so the file is read at most once.
 */
package com.alritro.nest;

import android.content.Context;

import com.alritro.meap.core.util.NSMeapLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LightAppProperties {

    private static Properties properties;


    public final static String MING_PIAN = "MING_PIAN";
    public final static String BAO_XIAO_CHA_XUN = "BAO_XIAO_CHA_XUN";
    public final static String GONG_ZI_CHA_XUN = "GONG_ZI_CHA_XUN";
    public final static String GE_REN_ZI_CHAN = "GE_REN_ZI_CHAN";
    public final static String REN_SHI_XIN_XI_SHEN_BAO = "REN_SHI_XIN_XI_SHEN_BAO";
    public final static String JI_FEN = "JI_FEN";
    public final static String SHI_YONG_BANG_ZHU = "SHI_YONG_BANG_ZHU";
    public final static String KA_BAO = "KA_BAO";
    public final static String TONG_SHI_QUAN = "TONG_SHI_QUAN";
    public final static String HUO_DONG = "HUO_DONG";
    public final static String WANG_PAN = "WANG_PAN";
    public final static String CHU_CHA = "CHU_CHA";

    public synchronized static String getAppKey(Context context, String bundleId){
        if (null == properties) {
            //読取
            properties = parseProperty(context);
        }
        // Returns null when the bundle id is not a key in the file.
        return (String)properties.get(bundleId);
    }

    public synchronized static List<String> getAppKeys(Context context) {
        if (null == properties) {
            properties = parseProperty(context);
        }

        List<String> keys = new ArrayList<String>();
        // Values come out in hash table order rather than file order, and a new list is built on
        // each call.
        for(Object value: properties.values()) {
            keys.add((String)value);
        }
        return keys;
    }

    private static Properties parseProperty(Context context){
        Properties property = new Properties();
        try {
            InputStream ins = context.getResources().getAssets().open("app-list.properties");
            property.load(ins);
            ins.close();
        }catch (IOException e){
            e.printStackTrace();
            NSMeapLogger.e(e.toString());
        }
        return property;
    }
}
