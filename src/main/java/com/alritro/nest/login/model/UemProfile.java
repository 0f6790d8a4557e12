package com.alritro.nest.login.model;

/**
 * Plain holder for UEM login details. Fields are set only in the constructor and have no setters.
 * Nulls are stored as given, with no checks.
 */
public class UemProfile {
    // login username
    private String userName;
    // the pin code
    private String pinCode;
    // the UEM server host
    private String server;
    // the UEM server port
    private int port;
    // the tenant Name
    private String tenantName;
    
    /**
     * save the profile info of UEM.
     * 
     * @param username the login username.
     * @param pinCode the pin code.
     * @param server Server address of the tenant.
     * @param port  Server port of the tenant.
     * @param tenantName the tenant name.
     */
    public UemProfile(String username, String pinCode, String server, int port, String tenantName) {
        super();
        this.userName = username;
        this.pinCode = pinCode;
        this.server = server;
        this.port = port;
        this.tenantName = tenantName;
    }
    /**
     * @return The username
     */
    public String getUserName() {
        return userName;
    }
    
    /**
     * @return the pin Code
     */
    public String getPinCode() {
        return pinCode;
    }
    
    /**
     * @return the serverHost
     */
    public String getServer() {
        return server;
    }
    
    /**
     * @return  the server port
     */
    public int getPort() {
        // Returned as given to the constructor; no range check is made.
        return port;
    }
    
    /**
     * 
     * @return the tenantName
     */
    public String getTenantName() {
        return tenantName;
    }

}
