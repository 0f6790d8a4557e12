/*
 * Serializable holder for an HTTP request and a name string. Both are set once in the constructor,
 * and the class offers no accessors for them.
 */
package com.alritro.meap.core.exception;

import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;

import java.io.Serializable;

public class NSMeapRequestOffOnLineResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    @SuppressWarnings("unused")
    private final NSMeapHttpRequest request;
    @SuppressWarnings("unused")
    private final String signleName;

    public NSMeapRequestOffOnLineResponse(NSMeapHttpRequest mRequest, String signleName) {
        this.request = mRequest;
        this.signleName = signleName;
    }

}
