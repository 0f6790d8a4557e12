/*
 * Minimal class whose package-private method writes one verbose log line.
 */
package com.alritro.plugin;

import android.util.Log;

public class Test {

    void test(){
        Log.v("xx","hello");
    }
}
