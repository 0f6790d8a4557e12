/*
 * Lists the plugins offered by the server and lets the user download or install them. onCreate
 * prepares the plugin download folder, the image options and a row adapter. onViewCreated sets up
 * the list and calls startLoad, which sends a plugin-list request; the reply returns to the
 * fragment's Handler and fills the adapter. Each row's view tag records whether its plugin still
 * needs downloading (no save path) or can be installed, and onListItemClick branches on that tag.
 * A finished download sets the plugin's save path and refreshes the list, which turns the row's
 * tag from DOWNLOAD to INSTALL. Installing a zip unpacks it beside the archive and passes each
 * plugin listed in its bridge_pom.json to doInstall.
 */
package com.alritro.nest.plugin;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.meap.core.common.NSMeapAntZip;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.exception.NSMeap3DESException;
import com.alritro.meap.core.exception.NSMeapHttpRequsetNullException;
import com.alritro.meap.core.exception.NSMeapRSAException;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.utils.Constants;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.nest.view.ConfirmDialog;
import com.alritro.plugin.bridge.bean.BridgePluginBean;
import com.alritro.plugin.bridge.response.ResPom;
import com.alritro.plugin.net.PluginListRequest;
import com.alritro.plugin.utils.FileUtil;
import com.alritro.plugin.utils.GsonUtil;
import com.alritro.rmad.R;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

public class NetPluginFragment extends ListFragment implements ServiceConnection {

    /**
     * This handler is bound to the looper of the thread that constructs the fragment. startLoad
     * passes it to PluginListRequest, and the download callbacks and the install thread post
     * Runnables to it, so their view and adapter changes run on that thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the user has left the screen has no activity to show it.
            if (getActivity() == null) {
                return;
            }

            switch (msg.what) {
            // msg.obj is cast to a List of BridgePluginBean here, and a null obj would fail at
            // toString first. The items are appended with addAll and earlier rows are not cleared.
            case 103:
                NSMeapLogger.e(msg.obj.toString());

                List<BridgePluginBean> mlist = (List<BridgePluginBean>) msg.obj;
                replaceData(mlist);
               
                adapter.addAll(mlist);
                // 扫码打开时, 打开所请求插件的详情
                String id = getActivity().getIntent().getStringExtra("id");
                // The "id" extra is set by PluginImpl.startManagerActivity(activity, title, id).
                // Every bean whose plugin ID equals it opens PluginDetailActivity. With no extra,
                // id is null, equals returns false and nothing opens.
                for (BridgePluginBean bean : mlist) {
                    if (bean.getPluginID().equals(id)) {
                        startActivity(new Intent(getActivity(), PluginDetailActivity.class)
                                .putExtra(Constants.KEY_PLUGIN, bean));
                    }
                }

                break;
            // msg.obj's text is logged and shown in a short toast.
            case 104:
                NSMeapLogger.i(msg.obj.toString());
                Toast.makeText(getActivity(), "" + msg.obj.toString(), Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                break;
            }

        }

    };

    /**
     * The adapter is created in onCreate and attached in onViewCreated. It holds the beans from
     * list replies and is refreshed after downloads and installs.
     */
    private ArrayAdapter<BridgePluginBean> adapter;
    private DisplayImageOptions options;

    /**
     * This is the download folder: the app path plus "plugin". onCreate creates it and each
     * NSMeapDownLoadThread is given it, so downloaded save paths point into it.
     */
    private String path;

    /**
     * 当前 Fragment view 是否被创建
     */
    boolean isViewCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same application context is passed to unregisterReceiver in onDestroy.
        mMyBroadcastReceiver.registerReceiver(getActivity().getApplication());
        path = FilePathUtil.getAppPath(getActivity()) + File.separator + "plugin";
        File file = new File(path);
        // mkdirs also creates any missing parent folders.
        if (!file.exists()) {
            file.mkdirs();
        }
        // RoundedBitmapDisplayer's 20 is the corner radius in pixels. RGB_565 stores 2 bytes per
        // pixel instead of the 4 used by ARGB_8888.
        options = new DisplayImageOptions.Builder()
                // 设置图片Uri为空时显示的图片
                .showImageForEmptyUri(R.drawable.icon_expend)
                // 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(R.drawable.icon_expend)
                // 设置图片下载期间显示的图片
                .showImageOnLoading(R.drawable.icon_expend)
                // 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)
                // Sets the type of scale that will be used on the downloaded image
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                // 设置图片是否缓存在内存和本地
                .cacheInMemory(true).cacheOnDisk(true)
                // 是否考虑图片的EXIF参数（旋转、翻转）
                .considerExifParams(true)
                // 圆角显示
                .displayer(new RoundedBitmapDisplayer(20)).build();

        // Resource id 0 is passed because getView inflates activity_plugin_item itself and never
        // uses it. Each bind tags the row with its state, and onListItemClick reads that tag back
        // to choose what to do.
        adapter = new ArrayAdapter<BridgePluginBean>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Inflating with a null parent drops the layout_* attributes of the item's
                    // root view.
                    convertView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.activity_plugin_item, null);
                }

                final BridgePluginBean mbeen = getItem(position);
                final ImageView imageView =
                        (ImageView) convertView.findViewById(R.id.imageView);
                if (TextUtils.isEmpty(mbeen.getIcon())) {
                    imageView.setBackgroundResource(R.drawable.icon_expend);
                } else {
                    ImageLoader.getInstance()
                            .displayImage(mbeen.getIcon(), imageView, options);
                }

                TextView num = (TextView) convertView.findViewById(R.id.textView1);
                num.setText(mbeen.getPluginName());
                // Example: a bean whose save path is null or "" is tagged DOWNLOAD (1). Once
                // download's onSuccess sets a path, the next bind tags the same row INSTALL (2).
                convertView.setTag(TextUtils.isEmpty(mbeen.getSavePath()) ? PluginButtonStateUtils.DOWNLOAD : PluginButtonStateUtils.INSTALL);
                // The non-zip install branch hides the clicked row. Row views are recycled, so
                // each bind makes the view visible again.
                convertView.setVisibility(View.VISIBLE);

             

                return convertView;
            }
        };

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is set before the setListShown calls below, because the override ignores those
        // calls while the flag is false.
        isViewCreated = true;
        setEmptyText("没有在网络上找到插件");

        setListAdapter(adapter);
        setListShown(false);
        getListView().setDividerHeight(1);
        setListShown(false);
        // The listener forwards to onListItemClick, the same method ListFragment itself calls for
        // list clicks.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onListItemClick((ListView) adapterView, view, i, l);
            }
        });
        startLoad();

    }

    @Override
    public void onDestroyView() {
        // The flag is cleared before super tears down the view, so a setListShown from a Runnable
        // posted later does nothing.
        isViewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void setListShown(boolean shown) {
        // ListFragment.setListShown throws IllegalStateException when its content view does not
        // exist. The flag skips the call before onViewCreated and after onDestroyView.
        if (isViewCreated) {
            super.setListShown(shown);
        }

    }

    /**
     * Reads the server host from the manifest meta-data MEAP_SERVER_HOST and the SSO ticket from
     * NSIMService. It then passes the fragment's handler, 0 and Integer.MAX_VALUE to
     * PluginListRequest.getRequest. Each exception listed below is printed and the method carries
     * on.
     */
    private void startLoad() {
        String url =
                (String) AppUtil.getAppMetaData(getActivity(), "MEAP_SERVER_HOST");
        NSIMService service = NSIMService.getInstance(getActivity());
        String session = service.getSSoTicket();

        try {
            PluginListRequest.getRequest(getActivity(), handler, url, 0, Integer.MAX_VALUE,
                    session);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (NSMeap3DESException e) {
            e.printStackTrace();
        } catch (NSMeapRSAException e) {
            e.printStackTrace();
        } catch (NSMeapHttpRequsetNullException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // This is posted right after the request is issued, not when its reply arrives. The list,
        // or its empty text, therefore appears on the handler's next turn even if the request
        // threw above.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setListShown(true);

            }
        });
    }

    /**
     * The row's tag, set in getView, picks the branch. The (int) cast unboxes it, so the tag must
     * be an Integer.
     */
    @Override
    public void onListItemClick(ListView l, final View v,
            int position, long id) {
       
        final BridgePluginBean item = adapter.getItem(position);
        if (PluginButtonStateUtils.DOWNLOAD==(int)v.getTag()) {


            // When isDownloadUnWifi returns true the download starts at once; otherwise the user
            // must first confirm in showDialog.
            if (SharePreferenceUtil.getInstance(getActivity()).isDownloadUnWifi()) {
                download(item);
            } else {
                showDialog(item);
            }

        }

        else if (PluginButtonStateUtils.INSTALL == (int)v.getTag()) {
            // Unzipping, file reading and package parsing run on a new thread, and changes to
            // views go back through handler.post.
            new Thread(new Runnable() {
                @Override
                public void run() {
                                    
                    // Only a save path ending in ".zip", in any letter case, takes the unpacking
                    // branch; every other path goes to the else branch.
                    if (item.savePath != null
                            && item.savePath.toLowerCase().endsWith(".zip")) {

                        File apk = new File(item.savePath);

                        NSMeapAntZip unzip = new NSMeapAntZip();
                        try {
                            // The target folder is the absolute path with ".zip" and ".ZIP"
                            // removed; for example, /files/plugin/maps.zip unpacks into
                            // /files/plugin/maps. replace removes every occurrence in the path,
                            // not just the suffix. If unzipping fails, the error is printed and
                            // the code still tries to read the folder.
                            unzip.unZip(apk,
                                    apk.getAbsolutePath().replace(".zip", "").replace(".ZIP", ""));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        File ksfile =
                                new File(apk.getAbsolutePath().replace(".zip", "").replace(".ZIP", ""));
                        try {
                            // The manifest is bridge_pom.json at the top of the unpacked folder.
                            // An exception while reading or parsing it is caught by the outer
                            // catch, and then no entry from this archive reaches doInstall.
                            String json =
                                    FileUtil.readFile(ksfile.getAbsoluteFile() + File.separator + "/bridge_pom.json");

                            ResPom poms = GsonUtil.create().fromJson(json, ResPom.class);
                            if (poms != null && poms.getPom() != null) {
                                List<BridgePluginBean> bans = poms.getPom();

                                // Each entry has its own try, so one failing entry does not stop
                                // the rest.
                                for (BridgePluginBean ins : bans) {
                                    try {
                                        PackageManager pm =
                                                getActivity().getPackageManager();
                                        PackageInfo info =
                                                pm.getPackageArchiveInfo(ins.getApk(), 0);

                                        doInstall(new PluginItem(getActivity(), info,
                                                ins.getApk(),
                                                PluginItem.NATIVET_APK, ins.getPluginID(), ins.getClassName()),
                                                ins, ksfile);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    else {
                        try {
                            // A non-zip save path is parsed with getPackageArchiveInfo, and then
                            // the clicked row view is hidden on the handler's thread.
                            PackageManager pm = getActivity().getPackageManager();
                            pm.getPackageArchiveInfo(item.savePath,
                                    0);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    v.setVisibility(View.INVISIBLE);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }




                }
            }).start();

            // This refresh is posted right after the thread starts, so it is not ordered after the
            // install work; doInstall posts its own refresh for each entry.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    adapter.notifyDataSetChanged();
                }
            });
        }

    }

   

    /**
     * synchronized on the fragment, so entries coming from concurrent install threads set their
     * flag one at a time. It marks the bean as installing and posts a refresh so the rows rebuild
     * on the handler's thread.
     */
    private synchronized void doInstall(final PluginItem compent,
            final BridgePluginBean item, final File ksfile) {

        item.intalling = true;
        handler.post(new Runnable() {
            @Override
            public void run() {

                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Does nothing when the bean has no apk value. Only onSuccess and onFailure act; both post to
     * the handler and return early if the fragment has lost its activity.
     */
    private void download(final BridgePluginBean item) {
        if (!TextUtils.isEmpty(item.getApk())) {

            final NSMeapDownLoadThread mNSMeapDownLoadThread =
                    new NSMeapDownLoadThread(getActivity(), item.getApk(), path,
                            new DataTransferThread.NSMeapOnStateChangeListener() {
                                @Override
                                public void onWaiting(String url) {

                                }

                                @Override
                                public void onStart(String url, String fileToken) {

                                }

                                @Override
                                public void onLoading(String url, int progress, int loaded,
                                        int status) {

                                }

                                @Override
                                public void onStop(String url) {

                                }

                                @Override
                                public void onSuccess(String url, final String filePath,
                                        String fileToken) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            Toast.makeText(getActivity(),
                                                    getResources()
                                                            .getString(R.string.download_complete),
                                                    Toast.LENGTH_SHORT).show();
                                            // Giving the bean a save path is what makes getView
                                            // tag its row INSTALL on this refresh.
                                            item.setSavePath(filePath);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });

                                }

                                @Override
                                public void onFailure(String url, String Message) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            Toast.makeText(getActivity(),
                                                    getResources().getString(R.string.down_fail),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });


                                }
                            }, false, path);
            mNSMeapDownLoadThread.start();

        }

    }

    /**
     * 显示下载对话框
     */
    private void showDialog(final BridgePluginBean item) {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), getString(R.string.button_download),
                getString(R.string.download_confirm));
        // Confirming dismisses the dialog and starts the download; cancelling only dismisses it.
        dialog.setConfirmText(getString(R.string.confirm), new ConfirmDialog.ClickListenerInterface() {

            @Override
            public void doOperate() {
                dialog.dismiss();
                download(item);
            }

        });
        dialog.setCancleText(getString(R.string.cancle), new ConfirmDialog.ClickListenerInterface() {

            @Override
            public void doOperate() {
                dialog.dismiss();

            }

        });
        dialog.show();

    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Each service connection reloads through startLoad, and its reply appends to the adapter.
        startLoad();

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    /**
     * The receiver is created with the fragment, so it exists before onCreate registers it.
     */
    private MyBroadcastReceiver mMyBroadcastReceiver = new MyBroadcastReceiver();

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }

        void registerReceiver(Context con) {

        }

        void unregisterReceiver(Context con) {

        }
    }


    @Override
    public void onDestroy() {
        mMyBroadcastReceiver.unregisterReceiver(getActivity().getApplication());
        super.onDestroy();
    }

    private void replaceData(List<BridgePluginBean> list) {
        if (list != null && list.size() < 1) {
        }


    }

}
