// Stand-in for the Tencent LBS search SDK (a vendor SDK over its web service): an answer of the web service.
package com.tencent.lbssearch.httpresponse;

public class BaseObject {

    public int status;
    public String message;
}
