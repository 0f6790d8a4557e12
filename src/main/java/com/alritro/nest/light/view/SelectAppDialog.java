/*
 * Dialog that shows apps in a grid and sizes itself when it is built. Callers set the app list and
 * the intent with setApps and setNsMeapIntent before calling show(), because show() rebuilds the
 * grid adapter from those fields each time. The adapter calls back onclick through
 * MyAppAdapter.ItemCallback, and the dialog then dismisses itself.
 */
package com.alritro.nest.light.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.alritro.light.model.NSMeapIntent;
import com.alritro.nest.home.activity.adapter.MyAppAdapter;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.rmad.R;

import java.util.List;

public class SelectAppDialog extends Dialog implements MyAppAdapter.ItemCallback {
    private Context context;
    private View view;
    GridView gridView;
    private NSMeapIntent nsMeapIntent;
    private List<AppBean> apps;

    public SelectAppDialog(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Builds the window as a square 80% of the screen width, since the height also uses
     * widthPixels; for example, a 1080-pixel-wide screen gives 864 by 864.
     */
    private void init() {
        setTitle("请选择相应应用");
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.dialog_light_selectapp, null);
        setContentView(view);
        gridView = (GridView) view.findViewById(R.id.gv);
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        lp.width = (int) (d.widthPixels * 0.8);
        lp.height = (int) (d.widthPixels * 0.8);
        mWindow.setAttributes(lp);
    }

    public List<AppBean> getApps() {
        return apps;
    }

    public void setApps(List<AppBean> apps) {
        this.apps = apps;
    }

    public NSMeapIntent getNsMeapIntent() {
        return nsMeapIntent;
    }

    public void setNsMeapIntent(NSMeapIntent nsMeapIntent) {
        this.nsMeapIntent = nsMeapIntent;
    }

    /**
     * Rebuilding the adapter before super.show() means a list passed to setApps since the last
     * show appears on reopening.
     */
    @Override
    public void show() {
        updateView();
        super.show();
    }

    /**
     * Picks the column count from the list size: a null list, an empty list or up to 2 apps gives
     * 2, 3 to 6 apps gives 3, and more gives 4; for example, 5 apps gives 3 columns.
     */
    public void updateView() {
        int numColumn=2;
        if(apps!=null&&apps.size()>0){
            if(apps.size()<=2){
                numColumn=2;
            }else if(apps.size()>2&&apps.size()<=6){
                numColumn=3;
            }else{
                numColumn=4;
            }
        }
        gridView.setNumColumns(numColumn);
        // A new adapter is built on every call from the current list and intent, either of which
        // may still be null.
        MyAppAdapter myAppAdapter = new MyAppAdapter(context, apps, nsMeapIntent);
        myAppAdapter.setItemCallback(this);
        gridView.setAdapter(myAppAdapter);
    }

    /**
     * Runs when MyAppAdapter calls this registered callback, and it only closes the dialog.
     */
    @Override
    public void onclick() {
        dismiss();
    }
}
