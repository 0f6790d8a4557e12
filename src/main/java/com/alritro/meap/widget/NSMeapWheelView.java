/*
 * Three linked wheels pick a province, a city and an area from a SQLite database named
 * nsmeap_area.db, obtained through AssetsDatabaseManager. init inflates the layout, loads every
 * TPROVINCE row into the province wheel, and fills the city wheel for the first province. A
 * province change calls setCityContent, which queries TCITY rows whose PARENT is the province code
 * and then calls setAreaContent with the first city's code. setAreaContent queries TCITY the same
 * way for areas. Both queries are posted to a Handler, so they run after the current call returns.
 * The OK button joins the three selected names into a text view.
 */
package com.alritro.meap.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alritro.meap.core.util.db.util.NSMeapDBUtils;
import com.alritro.meap.widget.cascade.mode.AssetsDatabaseManager;
import com.alritro.meap.widget.cascade.mode.TCity;
import com.alritro.meap.widget.cascade.mode.TProvince;
import com.alritro.meap.widget.wheel.ArrayWheelAdapter;
import com.alritro.meap.widget.wheel.OnWheelChangedListener;
import com.alritro.meap.widget.wheel.WheelView;

import java.util.List;

/**
 * Name：NSMeapWheelView <br>
 * 省市区三级联动
 */
public class NSMeapWheelView extends RelativeLayout {

	private WheelView province;
	private WheelView city;
	private WheelView area;
	private TextView txt_show_address;
	private Button btn_ok;
	private List<TProvince> provinceList;
	private List<TCity> cityList;// 一级区域下的二级区域
	private List<TCity> areaList;// 地区list
	private String[] provinceArray;
	private String[] areaArray;
	private SQLiteDatabase mSqLiteDatabase;
	/**
	 * Created with the view, so it is bound to that thread's looper and the posted queries run
	 * later on that thread.
	 */
	private Handler mHandler = new Handler();// 用于投递数据库查询
	/**
	 * Province key is the row's ibm value; cityCode holds a city's post value, used as the PARENT
	 * of area rows.
	 */
	private String provinceCode;
	private String cityCode;

	public NSMeapWheelView(Context context) {
		super(context);
		init(context);
	}

	public NSMeapWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NSMeapWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context context) {

		int rootId = context.getResources().getIdentifier("nsmeap_wheel",
				"layout", context.getPackageName());
		// Inflated without a root and then added with MATCH_PARENT params, so the layout fills
		// this view.
		View view = View.inflate(context, rootId, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(view, params);

		int provinceId = context.getResources().getIdentifier("province", "id",
				context.getPackageName());
		province = (WheelView) findViewById(provinceId);

		int cityId = context.getResources().getIdentifier("city", "id",
				context.getPackageName());
		city = (WheelView) findViewById(cityId);

		int areaId = context.getResources().getIdentifier("area", "id",
				context.getPackageName());
		area = (WheelView) findViewById(areaId);

		int show_addressId = context.getResources().getIdentifier(
				"txt_show_time", "id", context.getPackageName());
		txt_show_address = (TextView) findViewById(show_addressId);
		
		int okId = context.getResources().getIdentifier("btn_ok", "id",
				context.getPackageName());
		btn_ok = (Button) findViewById(okId);

		// 通过AssetsDatabaseManager获取省市区数据库
		AssetsDatabaseManager.initManager(getContext());
		AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();

		// initManager runs first because getManager returns the manager that call set up.
		mSqLiteDatabase = mg.getDatabase("nsmeap_area.db");

		Cursor cursor = mSqLiteDatabase.query("TPROVINCE", null, null, null,
				null, null, null);

		// 初始化省份信息
		provinceList = NSMeapDBUtils.getListEntity(TProvince.class, cursor);

		if (null != provinceList) {
			// Names are in the same order as provinceList, so a wheel index is also a list index,
			// as the change listener relies on.
			provinceArray = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				provinceArray[i] = provinceList.get(i).getName();
			}
			province.setAdapter(new ArrayWheelAdapter<String>(provinceArray));
			province.TEXT_SIZE=25;
			province.setCurrentItem(0);// 默认选中第一个

			province.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					if (null == provinceList || provinceList.isEmpty()) {
						return;
					}
					// newValue is the new wheel index and picks the matching row in provinceList.
					provinceCode = provinceList.get(newValue).getIbm();
					setCityContent(context, provinceCode);
				}
			});
		}

		// The first province's code seeds the city wheel before any change event.
		provinceCode = provinceList.get(0).getIbm();
		
		city.TEXT_SIZE=25;
		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (null == cityList || cityList.isEmpty()) {
					return;
				}
				// The city's post value becomes the parent key for the area query.
				cityCode = cityList.get(newValue).getPost();
				setAreaContent(context, cityCode);

			}
		});

		// Runs after the city listener is registered; the query itself runs later through the
		// Handler.
		setCityContent(context, provinceCode);
		
		area.TEXT_SIZE=25;
		area.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

			}
		});
		
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three selected items are joined with no separator; for example, "A", "B" and
				// "C" become "ABC".
				txt_show_address.setText(province.getAdapter().getItem(province.getCurrentItem()) + 
						city.getAdapter().getItem(city.getCurrentItem()) + 
						area.getAdapter().getItem(area.getCurrentItem()));
			}
		});
		

	}
	
	private void setCityContent(final Context context, final String provinceCode) {

		// 每次调用都去数据库获取cityarray
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Cursor cursor = mSqLiteDatabase.query("TCITY", null,
						"PARENT=?", new String[] { provinceCode }, null, null,
						null);
				// cityList is replaced here, and the city listener reads it later to turn a wheel
				// index into a row.
				cityList = NSMeapDBUtils.getListEntity(TCity.class, cursor);

				if (null != cityList && !cityList.isEmpty()) {
					String[] cityArray = new String[cityList.size()];
					for (int i = 0; i < cityList.size(); i++) {
						cityArray[i] = cityList.get(i).getName();
					}
					city.setAdapter(new ArrayWheelAdapter<String>(cityArray));
					city.setCurrentItem(0);

					// The city wheel is reset to item 0, so the areas are loaded for that first
					// city.
					setAreaContent(context, cityList.get(0).getPost());

				} else {
					// With no cities the wheel holds one blank entry so it still has an item to
					// show, and the area wheel is refreshed as well.
					city.setAdapter(new ArrayWheelAdapter<String>(
							new String[] { "" }));
					setAreaContent(context, "");
				}

			}
		});

	}

	private void setAreaContent(final Context context, final String cityCode) {
		// 每次调用都去数据库获取areaArray
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Areas are also TCITY rows, linked to their city through PARENT.
				Cursor cursor = mSqLiteDatabase.query("TCITY", null,
						"PARENT=?", new String[] { cityCode }, null, null, null);
				areaList = NSMeapDBUtils.getListEntity(TCity.class, cursor);
				if (null != areaList && !areaList.isEmpty()) {
					areaArray = new String[areaList.size()];
					for (int i = 0; i < areaList.size(); i++) {
						areaArray[i] = areaList.get(i).getName();
					}
					area.setAdapter(new ArrayWheelAdapter<String>(areaArray));
					area.setCurrentItem(0);
				} else {
					// With no areas the wheel holds one blank entry, so the OK text adds nothing
					// for the area.
					area.setAdapter(new ArrayWheelAdapter<String>(
							new String[] { "" }));
				}

			}
		});

	}


}
