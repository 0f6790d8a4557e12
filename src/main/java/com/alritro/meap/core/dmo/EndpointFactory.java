/*
 * Offers a generic endpoint lookup that, as written, returns null for every input because each
 * type branch is empty.
 */
package com.alritro.meap.core.dmo;

import java.util.Date;

public class EndpointFactory {
    public static <T> T getEndpoint(Object obj) {
        if(obj instanceof String) {
            
        }else if(obj instanceof Integer) {
            
        }else if(obj instanceof Long) {
            
        }else if(obj instanceof Date) {
            
        }
        return null;
    }
}
