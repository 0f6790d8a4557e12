/*
 * Runs one HTTP GET request off the UI thread and shows a progress dialog while it is pending. The
 * dialog is created in onPreExecute, and the request then runs in doInBackground through an
 * NSMeapHttpClient with an anonymous HttpResponseHandler. Success and failure each post to the UI
 * thread, where they call the caller's AfterCallOperation and then dismiss the dialog.
 */
package com.alritro.nest.market.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.util.HttpResponseHandler;

import org.apache.http.Header;

public class NetRequestAsyncTask extends AsyncTask<Integer, Integer, Object> {
    private Context context;

    private AfterCallOperation operation;

    private NSMeapHttpRequest request;

    /**
     * Holds the object from the latest onSuccess callback and is what doInBackground returns; it
     * stays null if no success callback has run by then.
     */
    private Object mObj;

    private String response;

    /**
     * The context must be an Activity, because every callback casts it to Activity to reach
     * runOnUiThread; it is also used to build the client, the handler and the dialog.
     */
    public NetRequestAsyncTask(Context context, NSMeapHttpRequest request,
            AfterCallOperation operation) {
        this.context = context;
        this.operation = operation;
        this.request = request;
    }

    @Override
    protected Object doInBackground(final Integer... params) {
        try {

            NSMeapHttpClient client = new NSMeapHttpClient(context);
            // Overrides both outcomes, so each one calls the base handler first and then forwards
            // to operation on the UI thread.
            HttpResponseHandler dataBeanHttpResponseHandler = new HttpResponseHandler(request,
                    context) {
                @Override
                protected void onSuccess(int responseKind, Header[] headers, final Object object) {
                    super.onSuccess(responseKind, headers, object);
                    mObj = object;
                    // Deliver the result and close the dialog on the UI thread
                    ((Activity)context).runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            operation.success(object);
                            if (mProgressDia != null && mProgressDia.isShowing()) {
                                mProgressDia.dismiss();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final Exception error, final String content) {
                    super.onFailure(error, content);
                    // The same UI-thread path is used for exceptions thrown while the request is
                    // being set up or sent.
                    reportFailure(error, content);
                }
            };
            client.get(request, dataBeanHttpResponseHandler);

        } catch (Exception e) {
            // Logs, then reports the failure and closes the dialog on the UI thread.
            e.printStackTrace();
            reportFailure(e, null);
        }
        return mObj;
    }

    /**
     * Reports the failure and closes the dialog on the UI thread.
     */
    private void reportFailure(final Exception error, final String content) {
        ((Activity)context).runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                operation.failed(error, content);
                if (mProgressDia != null && mProgressDia.isShowing()) {
                    mProgressDia.dismiss();
                }
            }
        });
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }

    /**
     * Both methods are invoked from runOnUiThread, so they may update views directly.
     */
    public interface AfterCallOperation {
        void success(Object result);

        void failed(Exception exception, String content);

    }

    
    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the dialog exists before any callback
        // tries to dismiss it.
        getProgressDialog();
    }

    private ProgressDialog mProgressDia;

    private void getProgressDialog() {
        mProgressDia = new ProgressDialog(context);
        mProgressDia.setMessage("正在加载数据……");
        mProgressDia.show();
    }
}
