/*
 * Sends an "editUser" request on the UcManager interface to save a user's profile, and reports the
 * result to a Handler supplied by the caller. The private constructor sets the interface and
 * method on the request head. savePhoto fills the body with contact fields from User and with
 * education and background fields from UserExpand, then hands the request to an NSMeapHttpClient
 * GET together with a response handler. The response callbacks post MSG_SAVE_USER_SUCCESS with the
 * response object, or MSG_SAVE_USER_FAILURE with the exception, so the caller's Handler sees the
 * outcome on its own looper thread.
 */
package com.alritro.nest.personalinfo.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.User;
import com.alritro.model.UserExpand;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.net.BasePortalHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

public class PersonalInfoRequest extends BasePortalHttpRequest {

    /**
     * These are the Message.what values sent to the caller's handler; msg.obj holds the response
     * object on success and the Exception on failure.
     */
    public static final int MSG_SAVE_USER_SUCCESS = 1;
    public static final int MSG_SAVE_USER_FAILURE = 2;

    private PersonalInfoRequest(Context context, String interfaces,
            String method) {
        super(context);
        getHead().setInteface(interfaces).setMethod(method);
        
    }
   
    /**
     * Any exception while building or dispatching the request is caught and printed, including one
     * from a null user or userExpand, and then no message is sent to the handler.
     */
    public static void savePhoto(Context context, final Handler handler, User user, UserExpand userExpand,String imgFileName) {
        try {
            BasePortalHttpRequest request = new PersonalInfoRequest(context,
                    UcManager.INTERFACE, "editUser");
            
            request.getBody()
                    .putParameter("agencyCode", NSIMService.getInstance(context).getCompanyId())
                    .putParameter("userMobile", StringEndpoint.get(user.getMobilePhone()))
                    .putParameter("userEmail", StringEndpoint.get(user.getEmail()))
                    .putParameter("userPhone", StringEndpoint.get(user.getLandlinePhone()))
                    .putParameter("personSign", StringEndpoint.get(user.getPersonSign()))
                    .putParameter("maxUserHead", StringEndpoint.get(user.getMaxHeadURL()));
            
            // The small-avatar value gets the image file's extension appended after "|!". For
            // example, minHeadURL "abc" with imgFileName "me.photo.png" gives "abc|!png", because
            // the extension is taken after the last dot. A null minHeadURL stays null.
            String minToken = user.getMinHeadURL();
            
                if (!TextUtils.isEmpty(imgFileName)
                        && imgFileName.contains(".")) {
                    String extensionStr = null;
                    try {
                        // A file name that ends in a dot gives an empty extension, so "abc"
                        // becomes "abc|!".
                        extensionStr = imgFileName.substring(imgFileName
                                .lastIndexOf(".") + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (minToken != null && extensionStr != null) {
                        minToken = minToken + "|!" + extensionStr;
                    }
                }
                // This chain runs after the avatar value is settled, so minUserHead carries the
                // extension if one was added.
                request.getBody()
                .putParameter("minUserHead", StringEndpoint.get(minToken))
                .putParameter("userQualification", StringEndpoint.get(userExpand.getDegree()))
                .putParameter("userSchool", StringEndpoint.get(userExpand.getSchool()))
                .putParameter("userNativePlace", StringEndpoint.get(userExpand.getNativePlace()))
                .putParameter("userInterest", StringEndpoint.get(userExpand.getFavourite()));
            
            
            NSMeapHttpClient client = new NSMeapHttpClient(context);

            HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(
                    request, context) {
                @Override
                protected void onSuccess(int responseKind, Header[] headers,
                        Object responseObj) {
                    // The base handler runs first, and only then is the caller's handler messaged.
                    super.onSuccess(responseKind, headers, responseObj);
                    NSMeapLogger.d("\nresponseKind :: " + responseKind);
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_SAVE_USER_SUCCESS;
                    msg.obj = responseObj;
                    handler.sendMessage(msg);

                }

                @Override
                public void onFailure(Exception error, String responseResult) {
                    super.onFailure(error, responseResult);
                    NSMeapLogger.d("\nerror :: " + error
                            + "\ncontent :: " + responseResult);
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_SAVE_USER_FAILURE;
                    msg.obj = error;
                    handler.sendMessage(msg);

                }
            };
            // Dispatch is the last step, after both putParameter chains, so every field is already
            // in the body when the request is sent.
            client.get(request, dataBeanHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
