/*
 * Mutable record for one server endpoint: host, port, path part and a nullable availability flag,
 * plus a URL assembled from them.
 */
package com.alritro.meap.core.iplist;

public class IPBean {
    private String ip;
    private Integer port;
    private String common;
    private Boolean available;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getCommon() {
        return common;
    }

    public void setCommon(String common) {
        this.common = common;
    }

    public Boolean getAvailable() {
        return available;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    public String getURL() {
        return "http://" + ip + ":" + port + "/" + common;
    }

    @Override
    public String toString() {
        return "IPBean [ip=" + ip + ", port=" + port + ", common=" + common + ", available="
                + available + "]";
    }

}
