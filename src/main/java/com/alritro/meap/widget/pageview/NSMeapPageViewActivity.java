/*
 * Builds a six-entry menu table once per process and shows it through an anonymous PageView that
 * fills the activity. The table is static, so swaps made through changeMenusValue persist for
 * later instances of the activity. Icon ids and done drawables are looked up by resource name at
 * runtime. Each array's order must line up with the layout_id indices 0 to 5 and with PageView's
 * shape order of circle, square, triangle.
 */
package com.alritro.meap.widget.pageview;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

public class NSMeapPageViewActivity extends Activity {
	
	private static final String MENU_CIRCLEWELL = "circlewell";
	private static final String MENU_TRIANGLEBLOCK = "triangleblock";
	private static final String MENU_TRIANGLEWELL = "trianglewell";
	private static final String MENU_CIRCLEBLOCK = "circleblock";
	private static final String MENU_SQUAREBLOCK = "squareblock";
	private static final String MENU_SQUAREWELL = "squaerwell";
	/**
	 * Runs during class initialization, while menuInfos is still null, so getMenuInfo builds the
	 * array here; later calls return the same array.
	 */
	private static MenuInfo [] menuInfos = getMenuInfo();
	private ViewGroup child;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int childViewId = getResources().getIdentifier("nsmeap_childview", "layout", getPackageName());
		// The view receives the shared array; its first three entries become drop targets and the
		// last three become draggable blocks.
		child = new PageView(this,menuInfos,childViewId,getImgViewId(),getImgViewDoneId()){

			@Override
			protected void changeMenusValue(int layoutid, int lastLayoutid) {
				// Swaps the entries in the two slots and rewrites each layout_id to its new index.
				// For example, swapping 3 and 4 moves the entry from slot 3 to slot 4 with
				// layout_id 4.
				MenuInfo menuInfo = menuInfos[layoutid];
				menuInfos[layoutid] = menuInfos[lastLayoutid];
				menuInfos[layoutid].layout_id = layoutid;
				menuInfos[lastLayoutid] = menuInfo;
				menuInfos[lastLayoutid].layout_id = lastLayoutid;
			}
			
		};
		setContentView(child);
	}
	
	
	/**
	 * 初始化菜单数据
	 * @return
	 */
	private static MenuInfo [] getMenuInfo(){
		
		// This guard makes repeated calls return the existing array instead of rebuilding it.
		if(menuInfos == null){
			menuInfos = new MenuInfo[6];
			
			MenuInfo menuInfo = null;
			menuInfo = new MenuInfo();
			menuInfo.menuName = MENU_CIRCLEWELL;
			menuInfo.layout_id = 0;
			menuInfo.menuIconName = "circlewell";
			menuInfos[0] = menuInfo;
			
			menuInfo = new MenuInfo();
			menuInfo.menuName = MENU_SQUAREWELL;
			menuInfo.layout_id = 1;
			menuInfo.menuIconName = "squarewell";
			menuInfos[1] = menuInfo;
			
			menuInfo = new MenuInfo();
			menuInfo.menuName = MENU_TRIANGLEWELL;
			menuInfo.layout_id = 2;
			menuInfo.menuIconName = "trianglewell";
			menuInfos[2] = menuInfo;
			
			
			menuInfo = new MenuInfo();
			menuInfo.menuName = MENU_CIRCLEBLOCK;
			menuInfo.layout_id = 3;
			menuInfo.menuIconName = "circleblock";
			menuInfos[3] = menuInfo;
			
			menuInfo = new MenuInfo();
			menuInfo.menuName = MENU_SQUAREBLOCK;
			menuInfo.layout_id = 4;
			menuInfo.menuIconName = "squareblock";
			menuInfos[4] = menuInfo;
			
			menuInfo = new MenuInfo();
			menuInfo.menuName = MENU_TRIANGLEBLOCK;
			menuInfo.layout_id = 5;
			menuInfo.menuIconName = "triangleblock";
			menuInfos[5] = menuInfo;
		}
			
		return menuInfos;
    }

	/**
	 * 获取imageview的id
	 * @return imageview的id
	 */
	private Integer [] getImgViewId(){
		int circleWellId  = getResources().getIdentifier("circlewell", "id", getPackageName());
		int squareWellId  = getResources().getIdentifier("squarewell", "id", getPackageName());
		int triangleWellId  = getResources().getIdentifier("trianglewell", "id", getPackageName());
		int circleBlockId  = getResources().getIdentifier("circleblock", "id", getPackageName());
		int squareBlockId  = getResources().getIdentifier("squareblock", "id", getPackageName());
		int triangleBlockId  = getResources().getIdentifier("triangleblock", "id", getPackageName());

		// Position i must hold the view for layout_id i, because PageView indexes this array with
		// each entry's layout_id.
		Integer [] imgId = new Integer[]{circleWellId,squareWellId,triangleWellId,circleBlockId,squareBlockId,triangleBlockId};
		return imgId;
	}
	
	/**
	 * 动作完成id
	 * @return
	 */
	private Integer [] getImgViewDoneId(){
		int circleBlockDoneId  = getResources().getIdentifier("circleblockdone", "drawable", getPackageName());
		int squareBlockDoneId  = getResources().getIdentifier("squareblockdone", "drawable", getPackageName());
		int triangleBlockDoneId  = getResources().getIdentifier("triangleblockdone", "drawable", getPackageName());
		// The order circle, square, triangle matches the shape codes from idMatch and the target
		// indices used by changeImgStatus.
		Integer [] imgId = new Integer[]{circleBlockDoneId,squareBlockDoneId,triangleBlockDoneId};
		return imgId;
	}
	
}
