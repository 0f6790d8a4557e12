/*
 * Shows settings for one app: whether it appears under "我的应用", and an uninstall action. The app
 * arrives as a serialized AppBean extra and is replaced by the stored copy from AppBeanDao when
 * one exists for its key. The static unInstallApp picks its path by technology type. Type "3"
 * removes a local main.xml and the database record, type "4" removes only the record, and other
 * types open the system uninstaller when the package is installed. Every record removal goes
 * through deleteMyAppFromDatabase and, when it succeeds, broadcasts "action_reg_delete" with the
 * app key.
 */
package com.alritro.nest.market.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.AppInstalledUtil;
import com.alritro.nest.market.utils.FileSafeDelete;
import com.alritro.nest.statistics.OperateCategoryConstant;
import com.alritro.nest.statistics.StatisticsLog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.io.File;

public class MarketAppSettingsActivity extends BasicActivity implements View.OnClickListener {

    private TitleView mTitleView;
    private AppBean appBean;
    private Switch button_switch;
    private Button button_uninstall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_app_settings);
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getSerializable("AppBean") != null) {
                    appBean = (AppBean) getIntent().getExtras().getSerializable("AppBean");
                    // The stored record wins when present, so the switch below shows the saved
                    // isShow value rather than that of the passed-in copy.
                    AppBean temBean = AppBeanDao.getAppBean(this, appBean.getAppKey());
                    if (temBean != null) {
                        appBean = temBean;
                    }
                }
            }
        }
        button_switch = (Switch) findViewById(R.id.button_switch);
        // The initial state is set before the listener is attached, so restoring it triggers
        // neither a toast nor a database write.
        if (appBean.getIsShow() == 1) {
            button_switch.setChecked(true);
        } else {
            button_switch.setChecked(false);
        }
        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setTitle("应用设置");

        // 业务处理
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });
        button_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked) {
                    NSMeapToast.showToast(MarketAppSettingsActivity.this, "显示在\"我的应用\"中");
                    appBean.setIsShow(1);
                    // The in-memory bean and the stored record are updated together, so later
                    // uninstall calls see the same flag.
                    AppBeanDao.changeShow(MarketAppSettingsActivity.this, appBean.getAppKey(), 1);
                } else {
                    NSMeapToast.showToast(MarketAppSettingsActivity.this, "不显示在\"我的应用\"中");
                    appBean.setIsShow(0);
                    AppBeanDao.changeShow(MarketAppSettingsActivity.this, appBean.getAppKey(), 0);
                }
            }
        });

        button_uninstall = (Button) findViewById(R.id.button_uninstall);
        button_uninstall.setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back to this screen, for example from the system uninstall
        // dialog, and closes it once the app is no longer installed.
        if (!AppInstalledUtil.isAppInstalled(getActivity(), appBean.getAppKey())) {
            // 应用没有安装
            AppManager.getAppManager().finishActivity();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_uninstall:
                // 判断如果是本地应用,需要删除本地文件储存
                NSMeapLogger.i("appBean.getTechnologyType() :: " + appBean.getTechnologyType());
                NSMeapLogger.i("appBean.getAppKey() :: " + appBean.getAppKey());
                MarketAppSettingsActivity.unInstallApp(this, appBean);
                // Only type "3" closes the screen here. Other types stay open and rely on the
                // onRestart check after a system uninstall.
                if ("3".equals(appBean.getTechnologyType())) {
                    AppManager.getAppManager().finishActivity();
                }
                break;
            default:
                break;
        }
    }

    public static void unInstallApp(Context context, AppBean appBean) {
        if (appBean != null) {
            // 判断是轻应用类型
            if ("3".equals(appBean.getTechnologyType())) {
                // 判断应用是否安装了
                if (AppInstalledUtil.isAppInstalled(context, appBean.getAppKey(), "main.xml")) {
                    // The statistics entry joins the app key and name with "&&&".
                    String logInfo = appBean.getAppKey() + "&&&" + appBean.getAppName();
                    StatisticsLog.getInstance(context).i(OperateCategoryConstant.UNINSTALL_LIGHT_APP, "",
                            "", logInfo);
                    // main.xml sits in the app's file directory given by
                    // AppBeanOperate.getFilePath.
                    String url = AppBeanOperate.getFilePath(context, appBean.getAppKey()) + "main.xml";
                    File dirfile = new File(url);
                    if (dirfile.exists()) {
                        FileSafeDelete.deleteFile(dirfile);
                        // 判断文件是否被删除,
                        if (!dirfile.exists()) {
                            // The broadcast and the "卸载完成" toast happen here only when the file is
                            // gone and the record was removed; the return then skips the removal
                            // below.
                            if (deleteMyAppFromDatabase(context, appBean)) {
                                Intent intent = new Intent();
                                intent.setAction("action_reg_delete");
                                intent.putExtra("appkey", appBean.getAppKey());
                                context.sendBroadcast(intent);
                                NSMeapToast.showToast(context, "卸载完成");
                                return;
                            }
                        }
                    }
                }
                // This line is reached when main.xml was absent, was still present after deletion,
                // or the first record removal returned false.
                if (deleteMyAppFromDatabase(context, appBean)) {
                    Intent intent = new Intent();
                    intent.setAction("action_reg_delete");
                    intent.putExtra("appkey", appBean.getAppKey());
                    context.sendBroadcast(intent);
                    NSMeapToast.showToast(context, "卸载完成");
                }
            }
            else if ("4".equals(appBean.getTechnologyType())) {
                if (deleteMyAppFromDatabase(context, appBean)) {
                    Intent intent = new Intent();
                    intent.setAction("action_reg_delete");
                    intent.putExtra("appkey", appBean.getAppKey());
                    context.sendBroadcast(intent);
                    NSMeapToast.showToast(context, "卸载完成");
                }
            } else {
                // 判断应用是否安装了
                if (AppInstalledUtil.isAppInstalled(context, appBean.getAppKey())) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DELETE);
                    // The app key is used as the package name in the "package:" URI the system
                    // uninstaller expects.
                    intent.setData(Uri.parse("package:" + appBean.getAppKey()));
                    context.startActivity(intent);
                } else {
                    // If the package is not installed, only the record is removed and the removal
                    // is broadcast.
                    if (deleteMyAppFromDatabase(context, appBean)) {
                        Intent intent = new Intent();
                        intent.setAction("action_reg_delete");
                        intent.putExtra("appkey", appBean.getAppKey());
                        context.sendBroadcast(intent);
                        NSMeapToast.showToast(context, "卸载完成");
                    }
                }
            }
        }
    }

    /**
     * Only broadcasts "action_reg_unlegal" with the app key; it changes no stored data.
     */
    public static void unLegalApp(Context context, AppBean appBean) {
        Intent intent = new Intent();
        intent.setAction("action_reg_unlegal");
        intent.putExtra("appkey", appBean.getAppKey());
        context.sendBroadcast(intent);
    }

    /**
     * Returns the result of AppBeanDao.deleteByKey; only when that is true is the app also
     * unregistered through AppBeanOperate.appUnReg.
     */
    public static boolean deleteMyAppFromDatabase(Context context, AppBean appBean) {
        boolean isSucess = false;
        isSucess = AppBeanDao.deleteByKey(context, appBean.getAppKey());
        if (isSucess && appBean != null) {
            AppBeanOperate.appUnReg(appBean.getAppKey(), context);
        }
        return isSucess;
    }

    /**
     * Children are deleted first because File.delete does not remove a directory that still has
     * entries.
     */
    private static void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
        } else {
            File[] childFiles = file.listFiles();
            for (File childFile : childFiles) {
                deleteFile(childFile);
            }
            file.delete();
        }
    }

}
