/*
 * Hosts the drawing screen: a full-screen NSMeapPaintView with a bottom row of six equal-width
 * buttons to save, clear, pick a shape, open settings, show info and close. The activity owns one
 * ChoseShapes and hands each chosen OnDraw to the view, which passes touches to it. Pen style
 * comes through the default SharedPreferences listener and is written into the shared
 * NSMeapPaint.getPaint() object that most shapes draw with. Saving ends the activity and returns
 * the stored path to the caller.
 */
package com.alritro.meap.widget.paint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alritro.meap.core.util.NSMeapToast;

public class NSMeapPaintActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private NSMeapPaintView paintView;
	private ChoseShapes shape;
	private OnDraw drawer = null;

    private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    int screenWidth = dm.widthPixels;
	    int screenHeigh = dm.heightPixels;
	    
	    // The view sizes its off-screen bitmap from these pixel counts, so the drawing area
	    // matches the full display, for example 1080 by 1920.
	    paintView = new NSMeapPaintView(this, screenWidth, screenHeigh);

        RelativeLayout parentRL = new RelativeLayout(this);
        RelativeLayout.LayoutParams parentRLLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the button row to the bottom edge; the paint view is added first, so the buttons
        // sit above it there.
        parentRLLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        final LinearLayout buttonLL = new LinearLayout(this);
        buttonLL.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLL.setLayoutParams(lp);

        // Every button gets weight 1, so the six buttons share the row width equally.
        LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        /*按钮定义，代码实现*/
        Button button_save = new Button(this);
        button_save.setLayoutParams(buttonLP); 
        button_save.setPadding(10, 10, 10, 10);
        button_save.setText("保存");  
        
        Button button_clear = new Button(this);
        button_clear.setLayoutParams(buttonLP);
        button_clear.setPadding(10, 10, 10, 10);
        button_clear.setText("清屏");
        
        Button button_shapes = new Button(this);
        button_shapes.setLayoutParams(buttonLP);
        button_shapes.setText("图形");
        button_shapes.setPadding(10, 10, 10, 10);
        
        Button button_settings = new Button(this);
        button_settings.setLayoutParams(buttonLP);
        button_settings.setText("设置");
        button_settings.setPadding(10, 10, 10, 10);
        
        Button button_about = new Button(this);
        button_about.setLayoutParams(buttonLP);
        button_about.setText("关于");
        button_about.setPadding(10, 10, 10, 10);
        
        Button button_close = new Button(this);
        button_close.setLayoutParams(buttonLP);
        button_close.setText("关闭");
        button_close.setPadding(10, 10, 10, 10);
        
        /*设置监听事件*/
        button_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// saveBitmap returns an empty string when storage is not mounted or the file
				// cannot be opened, and that empty value is still passed back.
				String fileName = paintView.saveBitmap(NSMeapPaintActivity.this);
				Intent intent = getIntent();
				intent.putExtra("filePath", fileName);
				// The caller receives result code 222 with the filePath extra, and the activity
				// finishes even when the save failed.
				setResult(222, intent);
				finish();
			}
		});
        
        button_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				paintView.clearScreen();
			}
		});
        
        button_shapes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChoseShapesDialogs();
			}
		});
        
        button_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSettingActivity();
			}
		});
        
        button_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogAbout();
			}
		});
        
        button_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        buttonLL.addView(button_save);
        buttonLL.addView(button_clear);
        buttonLL.addView(button_shapes);
        buttonLL.addView(button_settings);
        buttonLL.addView(button_about);
        buttonLL.addView(button_close);
        
        parentRL.addView(paintView); 
        parentRL.addView(buttonLL,parentRLLP);
        
        setContentView(parentRL);
        // Installs the free-hand drawer before any touch can arrive, because the view calls its
        // drawer on every touch without a null check.
        setDefaultDraw();
        //初始化变量设置
        NSMeapPaint.getPaint().reset();
        
        //获取设置值
        sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        //监听值的变化
        sp.registerOnSharedPreferenceChangeListener(this);
    }
	
	/**
	 * 设置初始化画笔
	 */
	public void setDefaultDraw() {
		// A new ChoseShapes replaces any earlier one, and its starting drawer is the PathLine
		// chosen here.
		shape = new ChoseShapes();
		drawer = shape.choseShapesToDraw(ShapesId.PATHLINE);
		paintView.setOnDraw(drawer);
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
       super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    protected void onDestroy() {
       super.onDestroy();  
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		//画笔风格
		if (key.equals("pen_style_key")) {
			// True maps to FILL; false, which is also the default when unset, maps to STROKE. The
			// shared paint changes at once.
			setPenStyle(sp.getBoolean("pen_style_key", false));
		} else {
			// Any other changed key only shows a toast, and nothing else reacts to it here.
			NSMeapToast.showToast(this, "style");
		}
	}
	
	private void setPenStyle(boolean flag) {
		if (flag) {
			NSMeapPaint.getPaint().setStyle(Paint.Style.FILL);
		} else {
			NSMeapPaint.getPaint().setStyle(Paint.Style.STROKE);
		}
	}
	
	private void showChoseShapesDialogs() {
		// The list comes from an array resource looked up by name, and each entry's position
		// becomes the shape id, so its order must follow ShapesId from 0 to 7.
		int shapes = getResources().getIdentifier(
				"shapes", "array", getPackageName());
		new AlertDialog.Builder(NSMeapPaintActivity.this).setTitle("选择图形")
		.setSingleChoiceItems(shapes, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Each pick creates a fresh drawer and drops any half-built path. An index
					// with no matching id returns the last drawer again, so the dialog still
					// closes.
					drawer = shape.choseShapesToDraw(which);
					if (drawer != null) {
						paintView.setOnDraw(drawer);
						dialog.dismiss();
					}
				}
		}).create().show();
	}
	
	private void startSettingActivity() {
		FragmentManager fragmentManager = getFragmentManager();  
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();  
		NSMeapPaintSetting paintSetting = new NSMeapPaintSetting();  
		// Places the settings fragment in the window's content container; the back-stack entry
		// lets Back remove it and return to drawing.
		fragmentTransaction.replace(android.R.id.content, paintSetting);
		fragmentTransaction.addToBackStack(null);  
		fragmentTransaction.commit(); 
	}
	
	/**
	 * 关于软件显示
	 */
	private void showDialogAbout() {
		// The title and message are string resources found by name at run time rather than through
		// R constants.
		int about_title = getResources().getIdentifier("about_title", "string", getPackageName());
		int about_content = getResources().getIdentifier("about_content", "string", getPackageName());
		new AlertDialog.Builder(NSMeapPaintActivity.this)
			.setTitle(about_title)
			.setMessage(about_content)
			.create().show();
	}
}
