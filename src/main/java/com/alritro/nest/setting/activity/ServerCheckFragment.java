/*
 * Lets the user test whether the app server and the file server can be reached. onCreate resolves
 * a host and port for each server, from a saved user value if one exists or else from the app's
 * configured address, and the view shows each pair as host, colon, port. Tapping either check
 * label starts a task that opens a Telnet connection to that pair with a ten-second timeout. The
 * label shows a checking text meanwhile, then reads normal or error in the matching colour. The
 * host and port fields must be filled in onCreate before onCreateView reads them.
 */
package com.alritro.nest.setting.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.meap.core.common.AsyncTask;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.SPKey;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.commons.net.telnet.TelnetClient;

public class ServerCheckFragment extends Fragment implements View.OnClickListener{


    public final static  String TAG_SERVER_CHECK="TAG_SERVER_CHECK";

    private static final  String TAG = ServerCheckFragment.class.getSimpleName();

    private TextView mAppText;

    private TextView mFileText;

    private TextView mCheckApp;

    private TextView mCheckFile;

    private  String mAppIp;

    private String mAppPort;

    private String mFileIp;

    private String mFilePort;

    /**底层设定的连接超时时间*/
    private static final int DEFAULT_CONNECT_TIME_OUT = 10000;

    public ServerCheckFragment() {
    }

    public static ServerCheckFragment newInstance() {
        ServerCheckFragment fragment = new ServerCheckFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the activity's title view, so the activity's layout must be in place before this
        // fragment is created.
        initTitleView();
        getAppIpPort();
        getFileIpPort();

    }


    private void getAppIpPort(){
        if(TextUtils.isEmpty(SPKey.UserSP.getInstance(getActivity()).getUserIP())){
            String [] Host  =  AppUtil.getHttpMeapServerHost(getActivity()).split("://");
            String [] data =  Host[1].split("/");
            if(data[0].split(":").length==2){
                data = data[0].split(":");
                mAppPort = data[1];
            }else {
                mAppPort = "80";
            }
            mAppIp = data[0];
        }else {
            // A saved value is read as "ip:port", or as the URL the network settings save; with no
            // port after it, port 80 is used.
            String [] data =  SPKey.UserSP.getInstance(getActivity()).getUserIP().replaceFirst("^\\w+://", "").split("/", 2)[0].split(":", -1);
            // The -1 limit keeps a trailing empty part. So "host:" yields an empty port, which the
            // check below turns into 80, and "host:9000" yields host "host" and port "9000".
            mAppIp = data[0];
            mAppPort = data.length > 1 ? data[1] : "";
            if(mAppPort.equals("")){
                mAppPort = "80";
            }
        }
    }

    /**
     * Parses the file server in the same way as getAppIpPort, using the saved file value or else
     * the configured file centre address.
     */
    private void getFileIpPort(){
        if(TextUtils.isEmpty(SPKey.UserSP.getInstance(getActivity()).getFileIP())){
            String [] Host  =  AppUtil.getHttpFileCentre(getActivity()).split("://");
            String [] data =  Host[1].split("/");
            if(data[0].split(":").length==2){
                data = data[0].split(":");
                mFilePort = data[1];
            }else {
                mFilePort = "80";
            }
            mFileIp = data[0];
        }else {
            String [] data =  SPKey.UserSP.getInstance(getActivity()).getFileIP().replaceFirst("^\\w+://", "").split("/", 2)[0].split(":", -1);
            mFileIp = data[0];
            mFilePort = data.length > 1 ? data[1] : "";
            if(mFilePort.equals("")){
                mFilePort = "80";
            }
        }
    }

    private void initTitleView(){
       TitleView titleView = (TitleView) getActivity().findViewById(com.alritro.rmad.R.id.title);
       titleView.setTitle(R.string.setting_check_server_title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.setting_server_check_layout,container,false);
        mAppText = (TextView) view.findViewById(R.id.app_ip_text);
        mFileText = (TextView) view.findViewById(R.id.file_ip_text);
        mCheckApp = (TextView) view.findViewById(R.id.app_check);
        mCheckFile =(TextView) view.findViewById(R.id.file_check);
        // Needs the fields that getAppIpPort and getFileIpPort filled in onCreate. If they were
        // not filled, the text would read "null".
        mAppText.setText(mAppIp + getResources().getString(R.string.hint_colon)+mAppPort);
        mFileText.setText(mFileIp+ getResources().getString(R.string.hint_colon)+mFilePort);
        mCheckApp.setOnClickListener(this);
        mCheckFile.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // A new task is created on each tap, and nothing here cancels an earlier one, so repeated
        // taps each write their result to the label when they finish.
        switch (v.getId()){
            case R.id.app_check:
                ServerCheckTask appTask = new ServerCheckTask(mCheckApp);
                appTask.execute(new String[]{mAppIp,mAppPort});
                break;
            case R.id.file_check:
                ServerCheckTask fileTask = new ServerCheckTask(mCheckFile);
                fileTask.execute(new String[]{mFileIp,mFilePort});
                break;
        }
    }


    /**
     * telnet检测服务器状态
     *
     */
    private class ServerCheckTask extends AsyncTask<String,Void,Boolean> {

        /**
         * The label this task writes to. Passing it in lets one task class serve both the app
         * check and the file check.
         */
        private TextView mTextView;


        public ServerCheckTask( TextView textView) {
            this.mTextView = textView;
        }

        /**
         * params holds the host and the port as strings. The method returns true only if the
         * connect call returns. Any failure is caught and logged and leaves the result false: an
         * unknown host, a non-numeric port, or a refused or timed-out connection.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            TelnetClient telnetClient = new TelnetClient();
            boolean isConnected = false;
            try {
                InetAddress inetAddress = InetAddress.getByName(params[0]);
                telnetClient.setConnectTimeout(DEFAULT_CONNECT_TIME_OUT);// 10秒超时
                // Integer.valueOf throws on a non-numeric port, and the catch below turns that
                // into a failed check.
                telnetClient.connect(inetAddress, Integer.valueOf(params[1]));
                // The connection is closed straight after in finally. A true result shows only
                // that the port accepted a TCP connection.
                isConnected = true;
            } catch (Exception e) {
                NSMeapLogger.e(TAG,"exception occur when connect to ip: "+params[0]+", port: "+params[1]);
            } finally {
                if (telnetClient != null) {
                    try {
                        telnetClient.disconnect();
                    } catch (IOException e) {
                        // A failed disconnect is only logged and does not change a result that has
                        // already been reached.
                        NSMeapLogger.e(TAG,"client disconnect fail!");
                    }
                }
            }
            return isConnected;
        }

        @Override
        protected void onPreExecute() {
          // Only the text is reset; the colour from any earlier result stays until the new result
          // arrives.
          mTextView.setText(R.string.version_checking_text);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The result is unboxed here. doInBackground always returns a non-null value, so the
            // unboxing cannot fail on null.
            if(aBoolean){
                mTextView.setText(R.string.net_normal);
                mTextView.setTextColor(mTextView.getResources().getColor(R.color.net_normal_color));
            }else {
                mTextView.setText(R.string.net_error);
                mTextView.setTextColor(mTextView.getResources().getColor(R.color.net_error_color));
            }
        }
    }
}
