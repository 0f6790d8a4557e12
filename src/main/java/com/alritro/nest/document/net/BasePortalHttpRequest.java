/*
 * Extends NSMeapHttpRequest and adds two shared int constants, START of 0 and SIZE of 10.
 */
package com.alritro.nest.document.net;

import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;

public class BasePortalHttpRequest extends NSMeapHttpRequest {

    private static final long serialVersionUID = 1L;

    public static final int START = 0;
    public static final int SIZE = 10;
}
