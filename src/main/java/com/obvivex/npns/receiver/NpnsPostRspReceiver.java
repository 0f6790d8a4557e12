/*
 * Handles POSTRESPONSE broadcasts that report the outcome of an HTTP post: the bundle's URL picks
 * the handler, RESULT holds the response body and APPID the app. For app-info posts, the index
 * text found in the reply is stored per app id. Statistics and net-error replies count as
 * successful when the body contains "OK"; success clears the matching local data and resets a
 * retry counter. The two static counters persist across broadcasts and allow two re-posts after
 * failures before they reset.
 */
package com.obvivex.npns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvivex.npns.db.NpnsPreferences;
import com.obvivex.npns.statistics.NpnsStatisticsInfo;
import com.obvivex.npns.util.NpnsLog;

public class NpnsPostRspReceiver extends BroadcastReceiver
{
	public static final String TAG = NpnsPostRspReceiver.class.getSimpleName();
	
	/**
	 * Remaining re-post attempts, kept static so the count persists across broadcasts; they move
	 * only through 2, 1 and 0.
	 */
	public static int postStattisticsTime = 2;
    public static int postNetErrorTime = 2;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(context == null)
		{
			NpnsLog.error(TAG, "onReceive | context is null!");
			return;
		}
		
		if(intent == null || null == intent.getAction())
		{
			NpnsLog.error(TAG, "onReceive | intent/action is null!");
			return;
		}
		
		String action = intent.getAction();
		NpnsLog.trace(TAG, context, "onReceive | action: " + action);
		
		if("com.npns.android.intent.POSTRESPONSE".equals(action))
		{
			doRspData(context, intent.getExtras());
		}
		else
		{
			NpnsLog.error(TAG, "onReceive | action is UNKNOWN!");
		}  
	}
	
	private void doAppInfoUrl(Context context, int appId, String rsp)
	{
	    if(appId <= 0)
	    {
	        NpnsLog.error(TAG, "doAppInfoUrl | appId <= 0!");
            return;
	    }
	    
	    if(TextUtils.isEmpty(rsp))
	    {
	        NpnsLog.error(TAG, "doAppInfoUrl | rsp is empty!");
            return;
	    }
	    
	    // The marker may appear anywhere in the reply. For example, "ok\nsuccess, index:42\nx"
	    // yields "42", the text after the marker up to the first newline, or up to the end when
	    // there is none.
	    String index_begin = "success, index:";
	    if(rsp.contains(index_begin))
	    {
	        int pos_begin = rsp.indexOf(index_begin);
	        String index = rsp.substring(pos_begin + index_begin.length());
	        int pos_end = index.indexOf('\n');
	        if(pos_end < 0)
	        {
	            pos_end = index.length();
	        }
	        
	        index = index.substring(0, pos_end);
	        if(index != null)
            {
                NpnsPreferences.storeAppInfoIndex(context, appId, index);
            }
            else
            {
                NpnsLog.error(TAG, "doAppInfoUrl | rsp index error, can't find prefix.");
            }
	    }
	    else
	    {
	        NpnsLog.error(TAG, "doAppInfoUrl | rsp index error, not start with: " + index_begin);
	    }
	}

    private void doStatisticsUrl(Context context, String rsp)
    {
        if(TextUtils.isEmpty(rsp))
        {
            NpnsLog.error(TAG, "doStatisticsUrl | rsp is empty!");
            return;
        }

        String index_begin = "OK";

        // Any occurrence of "OK" in the body counts as success, not only a reply that starts with
        // it.
        if(rsp.contains(index_begin))
        {
            NpnsLog.trace(TAG, "doStatisticsUrl | post succeful");
            NpnsStatisticsInfo.npnsInitStatisticsInfo(context);
            postStattisticsTime = 2;
        }
        else
        {
            NpnsLog.error(TAG, "doStatisticsUrl | rsp index error, not start with: " + index_begin + ";response is:" + rsp);
            // retry the post while attempts remain, otherwise reset the counter
            if(postStattisticsTime == 1 || postStattisticsTime == 2)
            {
                NpnsStatisticsInfo.npnsGetPostInfo();
                postStattisticsTime--;
            }
            else
            {
                postStattisticsTime = 2;
            }
        }
    }

    private void doNetErrorUrl(Context context, String rsp)
    {
        if(TextUtils.isEmpty(rsp))
        {
            NpnsLog.error(TAG, "doNetErrorUrl | rsp is empty!");
            return;
        }

        String index_begin = "OK";

        if(rsp.contains(index_begin))
        {
        	NpnsLog.trace(TAG, "doNetErrorUrl | post succeful");
        	NpnsStatisticsInfo.npnsInitNetErrorType();
            postNetErrorTime = 2;
        }
        else
        {
            // Counter steps match the statistics case: 2 then 1 re-report, and 0 resets. When
            // attempts run out, the pending net errors are cleared with the same call that runs on
            // success.
            NpnsLog.error(TAG, "doNetErrorUrl | rsp index error, not start with: " + index_begin  + ";response is:" + rsp);
            // retry the report while attempts remain, otherwise drop the errors and reset the counter
            if(postNetErrorTime == 1 || postNetErrorTime == 2)
            {
            	NpnsStatisticsInfo.npnsReportNetError();
                postNetErrorTime--;
            }
            else
            {
            	NpnsStatisticsInfo.npnsInitNetErrorType();
                postNetErrorTime = 2;
            }
        }
    }
	
	private void doRspData(Context context, Bundle bundle)
	{	
		if(context == null)
		{
			NpnsLog.error(TAG, "doRspData | context is null!");
			return;
		}
		
		if(bundle == null)
		{
			NpnsLog.error(TAG, "doRspData | bundle is null!");
			return;
		}
		
		// URL chooses the handler; a URL that matches none of the three posts is ignored without
		// logging.
		String url = bundle.getString("URL");
		String result = bundle.getString("RESULT");
		// getInt returns 0 for a missing APPID, which doAppInfoUrl then rejects.
		int appId = bundle.getInt("APPID");
		
	    if (url.equals("http://push-ads.example/hpns/advertisement/postsdkinfo.php"))
        {
            doAppInfoUrl(context, appId, result);
        }
	    else if (url.equals("http://push-stats.example/collection/index.php"))
        {
            doStatisticsUrl(context, result);
        }
	    else if (url.equals("http://push-stats.example/collection/net_error.php"))
        {
            doNetErrorUrl(context, result);
        }
	}
}
