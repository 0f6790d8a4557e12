/*
 * Holds a plugin list response: a center string, a version string and a list of BridgePluginBean
 * entries, reachable both as public fields and through plain getters and setters.
 */
package com.alritro.plugin.bridge.response;

import com.alritro.plugin.bridge.bean.BridgePluginBean;

import java.util.List;

public class ResPom {

    public String center;
    public String version;
    public List<BridgePluginBean> pom;


    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<BridgePluginBean> getPom() {
        return pom;
    }

    public void setPom(List<BridgePluginBean> pom) {
        this.pom = pom;
    }
}
