/*
 * Shows the app name, installed version and a tenant logo, then sends a version check whose reply
 * arrives on mHandler as message 100 (response received) or 101 (check failed). For a 100 reply,
 * hasNewVersion parses the response into portalBean and compares the server version with the
 * installed versionName. It then shows either a download button with HTML release notes, or the
 * "latest" state with a re-check button. The download button queues the APK with DownloadManager
 * and stores the download id in shared preferences, so isLoading can later tell whether that
 * download is still pending or running.
 */
package com.alritro.nest.setting.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.device.DeviceUtil;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.market.SDownLoadBroadcastReceiver;
import com.alritro.nest.market.bean.PortalBean;
import com.alritro.nest.market.net.PortalUpdateRequest;
import com.alritro.nest.market.net.json.AppPortalJson;
import com.alritro.nest.market.utils.FastClick;
import com.alritro.nest.market.utils.ImageOptions;
import com.alritro.nest.utils.MyAppUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

/**
 * 版本检查
 * 
 */
public class CheckVersionActivity extends BasicActivity implements
	View.OnClickListener {

    private TextView text_version;
    private Button button_app_download;
    private Button button_app_update;
    private TextView text_version_result, text_version_checking;
    private WebView text_update_info;
    private TitleView mTitleView;
    /**
     * Set only in hasNewVersion; the download button that reads it is made visible only after it
     * is assigned.
     */
    private PortalBean portalBean;
    /**
     * Built with this activity at field initialisation; its replies are posted to mHandler.
     */
    PortalUpdateRequest update = new PortalUpdateRequest(this);
    private ImageView image;
    private SharedPreferences sp;
    /**
     * Prefix for the version label; it is filled from the same app_name resource that the fallback
     * branches below use.
     */
    String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_check_version);
	mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
	mTitleView.setTitle(R.string.button_app_update);
	mTitleView.setLeftIcon(R.drawable.back);
	mTitleView.setLeftText();
	mTitleView.setLeftClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		AppManager.getAppManager().finishActivity();

	    }
	});
	text_version = (TextView) findViewById(R.id.text_version);
	button_app_download = (Button) findViewById(R.id.button_app_download);
	button_app_update = (Button) findViewById(R.id.button_app_update);
	text_version_result = (TextView) findViewById(R.id.text_version_result);
	text_version_checking = (TextView) findViewById(R.id.text_version_checking);
	text_update_info = (WebView) findViewById(R.id.text_update_info);
	image = (ImageView) findViewById(com.cjj.R.id.image);
	// The logo is stored per bound tenant under "logo" plus the tenant id; an empty default sends
	// control to the launcher-icon branch.
	sp = getSharedPreferences("imusername", Context.MODE_PRIVATE);
	name = getString(com.cjj.R.string.app_name);
	String logo = sp.getString("logo"
		+ SPBindTenant.BindTenantSP.getInstance(CheckVersionActivity.this)
			.getBindTenantId(), "");
	if (!TextUtils.isEmpty(name)) {
	    text_version.setText(name
		    + getString(R.string.text_version,
			    AppUtil.getAppVersionName(this)));
	} else {
	    text_version.setText(getString(com.cjj.R.string.app_name)
		    + getString(R.string.text_version,
			    AppUtil.getAppVersionName(this)));
	}
	if (!TextUtils.isEmpty(logo)) {
	    ImageLoader.getInstance().displayImage(logo, image,
		    ImageOptions.getLauncherImageOP());
	} else {
	    image.setImageResource(R.drawable.ic_launcher);
	}

	button_app_download.setOnClickListener(this);
	button_app_update.setOnClickListener(this);
	// A check starts as soon as the screen opens, without waiting for a tap.
	checkVersion();

    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.button_app_update:
	    // FastClick.isFast filters rapid repeated taps, so a burst of taps does not send several
	    // requests.
	    if (!FastClick.isFast()) {
		checkVersion();
	    }
	    break;

	case R.id.button_app_download:
	    // The button is disabled right after queueing, so a second tap cannot queue a second copy
	    // of the same file.
	    startDownload(portalBean.getAndroid());
	    button_app_download.setEnabled(false);
	    break;

	default:
	    break;
	}
    }

    private void checkVersion() {
	// When offline only a toast is shown and every view keeps its current state.
	if (NSMeapNetWorkUtil.isNetworkConnected(CheckVersionActivity.this)) {
	    // While the request is in flight only the "checking" text is visible; setFailed, setLast
	    // or the 100 branch restore the other views.
	    text_version_checking.setVisibility(View.VISIBLE);
	    text_update_info.setVisibility(View.GONE);
	    text_version_result.setVisibility(View.INVISIBLE);
	    button_app_update.setVisibility(View.GONE);
	    button_app_download.setVisibility(View.GONE);

	    // A tablet size above 6 selects argument "3", and anything else selects "2".
	    if (DeviceUtil.getTabletSize(this) > 6) {
		update.checkVersion(mHandler, "3");
	    } else {
		update.checkVersion(mHandler, "2");
	    }
	} else {
	    NSMeapToast.showToast(CheckVersionActivity.this,
		    R.string.check_net_frist);
	}

    }

    /**
     * The URL comes from portalBean.getAndroid(). The file always goes to Downloads as
     * appnest.apk, and the queue id is saved under SDownLoadBroadcastReceiver's preference keys,
     * where isLoading reads it back.
     */
    private void startDownload(String url) {
	DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
	DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
	request.setMimeType("application/vnd.android.package-archive");
	request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
		"appnest.apk");
	long enqueue = dm.enqueue(request);
	SharedPreferences sPreferences = getSharedPreferences(
		SDownLoadBroadcastReceiver.DOWNLOADP_LATO, 0);
	sPreferences.edit()
		.putLong(SDownLoadBroadcastReceiver.PLATO, enqueue)
		.commit();

    }

    /**
     * Reads the saved download id, or 0 if none is stored, and queries DownloadManager for it. It
     * returns true only for PENDING or RUNNING and closes the cursor on both paths.
     */
    private boolean isLoading() {
	SharedPreferences sPreferences = getSharedPreferences(
		SDownLoadBroadcastReceiver.DOWNLOADP_LATO, 0);
	long refernece = sPreferences.getLong(SDownLoadBroadcastReceiver.PLATO,
		0);
	DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
	DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
	myDownloadQuery.setFilterById(refernece);
	Cursor myDownload = dm.query(myDownloadQuery);

	// An empty cursor, for example when no id was ever saved, leads straight to false.
	if (myDownload.moveToFirst()) {
	    int columnIndex = myDownload
		    .getColumnIndex(DownloadManager.COLUMN_STATUS);
	    int status = myDownload.getInt(columnIndex);
	    if (status == DownloadManager.STATUS_PENDING
		    || status == DownloadManager.STATUS_RUNNING) {
		myDownload.close();
		return true;
	    }
	}
	myDownload.close();
	return false;
    }

    /**
     * Created during field initialisation on the main thread, so it runs UI updates there;
     * returning false lets the Handler's own handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
	@Override
	public boolean handleMessage(Message msg) {
	    switch (msg.what) {
	    case 100: // 有新版本应用
		text_version_result.setVisibility(View.VISIBLE);
		text_version_checking.setVisibility(View.GONE);
		text_update_info.setVisibility(View.VISIBLE);
		// A 100 reply only means a response arrived; hasNewVersion still decides whether the
		// server version is newer.
		hasNewVersion(msg);

		break;
	    case 101: // 检查版本失败
		setFailed();
		break;

	    default:

		break;
	    }
	    return false;
	}
    });

    private void hasNewVersion(Message msg) {
	try {
	    // Any other object type in the message is treated as "already latest".
	    if (msg.obj instanceof NSMeapHttpResponse) {

		NSMeapHttpResponse httpResponse = (NSMeapHttpResponse) msg.obj;
		DataBean resultBean = httpResponse.getBody().getResponseBean();
		if (resultBean != null) {
		    NSMeapLogger.i("resultBean::  " + resultBean.toJson());
		    portalBean = AppPortalJson.getPortalBean(resultBean);
		    NSMeapLogger.d("info......"
			    + portalBean.getAndroid() + ","
			    + portalBean.getPortalDesc());
		    PackageInfo appInfo = this.getPackageManager()
			    .getPackageInfo(getPackageName(), 0);

		    String versionName = appInfo.versionName;
		    // A missing server version, or a compareVersion result that is not positive, falls
		    // through to setLast.
		    if (!TextUtils.isEmpty(portalBean
			    .getAndroidVersion())
			    && MyAppUtil
				    .compareVersion(
					    portalBean.getAndroidVersion(),
					    versionName) > 0) {
			text_version_result.setText(R.string.version_need_update);
			button_app_download.setVisibility(View.VISIBLE);
			button_app_update.setVisibility(View.GONE);
			
			// The encoding is set so that non-ASCII release notes render correctly in the WebView.
			text_update_info.getSettings().setDefaultTextEncodingName("UTF-8");
			text_update_info.loadDataWithBaseURL(null, portalBean.getUpdateInfo(), "text/html", "UTF-8", null);  
			// If a download queued earlier is still pending or running, the button stays disabled
			// so a duplicate cannot be queued.
			if (isLoading()) {
			    button_app_download.setEnabled(false);
			}

			// From here the label shows the server's version, not the installed one.
			if (!TextUtils.isEmpty(name)) {
			    text_version.setText(name
				    + getString(R.string.text_version,
					    portalBean.getAndroidVersion()));
			} else {
			    text_version.setText(getString(com.cjj.R.string.app_name)
				    + getString(R.string.text_version,
					    portalBean.getAndroidVersion()));
			}

		    } else {
			setLast();
		    }

		} else {
		    // With no result bean, the error bean, if present, is only logged, and the screen
		    // shows the failure state.
		    DataBean errorBean = httpResponse.getBody()
			    .getErrorBean();
		    if (errorBean != null) {
			NSMeapLogger.i("errorBean :: " + errorBean.toJson());
			String errorMsg = (String) errorBean
				.getEndpointValue("message");
		    }
		    setFailed();
		}
	    } else {
		setLast();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    setFailed();
	}
    }

    /**
     * Failure state: only the re-check button remains, so the user can retry.
     */
    private void setFailed() {
	text_version_checking.setVisibility(View.GONE);
	text_update_info.setVisibility(View.GONE);
	text_version_result.setVisibility(View.INVISIBLE);
	button_app_download.setVisibility(View.GONE);
	button_app_update.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the forced-update flag on NSIMService, then shows the "latest" text with the re-check
     * button.
     */
    private void setLast() {
	NSIMService.getInstance(CheckVersionActivity.this).setForceUpdateApp(
		false);
	text_version_result.setVisibility(View.VISIBLE);
	text_version_checking.setVisibility(View.GONE);
	text_update_info.setVisibility(View.GONE);
	button_app_update.setVisibility(View.VISIBLE);
	button_app_download.setVisibility(View.GONE);
	text_version_result.setText(R.string.version_is_last);
    }

}
