/*
 * Shows a gesture pad that either sets up or checks a gesture password kept in private
 * SharedPreferences. When a gesture ends, the listener reads the first-run flag. On first run, a
 * key of at least four characters is stored and the flag is cleared; on later runs the key is
 * compared with the stored one. A successful setup or match returns RESULT_OK with a LOCK_SCREEN
 * extra and finishes, while a short or wrong key only shows a toast and leaves the screen open.
 * The back key is consumed, so the screen cannot be left without a gesture.
 */
package com.alritro.meap.widget.gesturelock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.view.NSMeapGestureLockView;
import com.alritro.meap.core.util.NSMeapToast;

public class NSMeapGestureLockActivity extends Activity implements View.OnClickListener{

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The layout and the gesture view are looked up by name at runtime, so both must exist
        // under these names in the app's resources; the no-title feature is requested first
        // because window features must be set before content is added.
        setContentView(getResources().getIdentifier("nsmeap_activity_gesture", "layout", getPackageName()));
        mContext=NSMeapGestureLockActivity.this;
        initView();
    }
    private void initView() {
        // 初始化SharedPreferences
        final SharedPreferences sp = getSharedPreferences(ConstantFile.MySP.SP_GESTURE, Activity.MODE_PRIVATE);
        // 在设置密码界面获取手势密码，直接初始化界面。
        NSMeapGestureLockView gestureLockView = (NSMeapGestureLockView) findViewById(getResources().getIdentifier("gesture", "id", getPackageName()));
        gestureLockView.setOnGestureFinishListener(new NSMeapGestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String key) {
                // 处理手势结果
                NSMeapLogger.i("gesture finished");
                // A missing flag counts as true, so a fresh install goes to the setup branch.
                boolean isFirst = sp.getBoolean(ConstantFile.MySP.KEY_SP_GESTURE_ISFIRST, true);
                if (isFirst) {
                    NSMeapLogger.i("第一次");
                    // A short key saves nothing, and the user has to draw again.
                    if (key.length() < 4) {
                        NSMeapToast.showToast(mContext, "长度不能小于4");
                    } else {
                        // 保存手势密码
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean(ConstantFile.MySP.KEY_SP_GESTURE_ISFIRST, false);
                        editor.putString(ConstantFile.MySP.KEY_SP_GESTURE_VALUE, key);
                        // commit writes synchronously, so the pattern is stored before the
                        // activity finishes.
                        editor.commit();
                        
                        Intent it = new Intent();
                        // The caller receives RESULT_OK together with this extra, and the verify
                        // branch returns the same pair.
                        it.putExtra("LOCK_SCREEN", "notNull");

                        NSMeapGestureLockActivity.this.setResult(RESULT_OK, it);
                        NSMeapToast.showToast(mContext, "密码设置成功");
                        // 设置成功后关闭手势界面
                        NSMeapGestureLockActivity.this.finish();
                    }
                } else {
                    String value = sp.getString(ConstantFile.MySP.KEY_SP_GESTURE_VALUE, "");
                    if (key.equals(value)) {
                        NSMeapToast.showToast(mContext, "密码正确");
                        Intent intent = new Intent();
                        intent.putExtra("LOCK_SCREEN", "notNull");
                        NSMeapGestureLockActivity.this.setResult(RESULT_OK, intent);
                        // 验证成功后关闭手势界面
                        NSMeapGestureLockActivity.this.finish();
                    } else {
                        NSMeapToast.showToast(mContext, "密码错误");
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Consuming back keeps the user here until a gesture succeeds; every other key returns
            // false as unhandled.
            return true;
        }else{
            return false;
        }

    }
}
