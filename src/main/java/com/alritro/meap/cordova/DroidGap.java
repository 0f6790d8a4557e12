package com.alritro.meap.cordova;

/**
 * 沿用DroidGap名称的CordovaActivity
 * ClassName: DroidGap <br/> 
 */
public class DroidGap extends CordovaActivity {
}
