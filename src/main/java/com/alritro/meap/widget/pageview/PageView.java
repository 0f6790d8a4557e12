/*
 * Lays out a shape-sorting board in which the first half of the menu entries become fixed target
 * wells and the second half become draggable blocks. A long press on a block arms dragging and
 * caches the targets' rectangles. Each later move shifts the block by the raw finger delta, clamps
 * it to the screen and tests it against the cached rectangles. On release over a target of the
 * same shape, the block is hidden and the target shows its done drawable; otherwise the block
 * snaps back to its saved bounds.
 */
package com.alritro.meap.widget.pageview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class PageView extends FrameLayout {
	/**图标是否可拖动*/
	private boolean isDrag = false;
	//是否为第一次触屏
	private boolean isFristTouch;
	//区分最后触屏动作用
	private int lastX,lastY;
	private int screenWidth,screenHeight;
	private ImageView []emptyblockImageViews;
	private ImageView []blockImageViews;
	private Context mContext;
	private List<RecLayout> list = new ArrayList<RecLayout>();
	private boolean isMoving = false;
	private Integer [] doneImgId;
	private int margin = 0;
	private int mLeft,mTop,mRight,mBottom;
	private int isMatch = -1;
	private ImageView imgView;
	public PageView(Context context,MenuInfo[] menuInfos,Integer layoutSourceId,Integer [] img_ids,Integer [] doneImgId) {
		super(context);
		mContext = context;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Centers the content in at most 880 px. A 1080 px screen gives (1080-880)/2 = 100 px on
		// each side, and screens of 880 px or less give 0.
		margin = screenWidth-880 > 0? (screenWidth-880)/2 : 0;
		this.doneImgId = doneImgId;
		init(context,menuInfos,layoutSourceId,img_ids,doneImgId);
	}
	
	private void init(Context context,MenuInfo[] menuInfos,Integer layoutSourceId,Integer [] img_ids,Integer [] doneImgId){
		LayoutInflater inflater = LayoutInflater.from(context);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
		param.leftMargin = margin;
		param.rightMargin = margin;
		param.gravity = Gravity.CENTER;
		this.setLayoutParams(param);
		// Assumes an even count; with six entries, each half holds three views.
		emptyblockImageViews = new ImageView[menuInfos.length/2];
		blockImageViews = new ImageView[menuInfos.length/2];
		ViewGroup view = (ViewGroup) inflater.inflate(layoutSourceId, null);
		for(int i=0;i<menuInfos.length;i++){
			MenuInfo menuInfo = menuInfos[i];
			int iconId = getResources().getIdentifier(menuInfo.menuIconName, "drawable", context.getPackageName());
			// The view is picked by layout_id rather than by loop index, so a swapped table puts
			// icons into different slots.
			ImageView imageView = (ImageView) view.findViewById(img_ids[menuInfo.layout_id]);
			imageView.setBackgroundResource(iconId);
			// Only the second half gets listeners, so only blocks can be long-pressed and dragged.
			if(i >= menuInfos.length/2){
				imageView.setOnLongClickListener(new OnLongClickListenerImpl());
				imageView.setOnDragListener(new OnDragListenerImpl());
				imageView.setOnTouchListener(new OnTouchListenerImpl());
				blockImageViews[i-menuInfos.length/2] = imageView;
			}else{
				emptyblockImageViews[i] = imageView;
			}
		}
		this.addView(view);
	}
	/**
	 * 设置菜单值
	 * @param layoutid
	 * @param lastLayoutid
	 */
	protected abstract void changeMenusValue(int layoutid,int lastLayoutid);
	
	/**
	 * 判断是否有拖动动作
	 * @return
	 */
	private synchronized boolean isMoving(){
		return isMoving;
	}
	
	/***
	 * 布局变换的时候，
	 * 计算图片区域的一些值
	 */
	private void calculationImageViewLayout(){
		// The body runs only while the cache is empty, so the targets' positions are captured
		// once, at the first long press after layout.
		if(list.isEmpty()){
			for(int i=0;i<emptyblockImageViews.length;i++){
				RecLayout recLayout = new RecLayout();
				int antRtlId  = mContext.getResources().getIdentifier("anyRtl", "id", mContext.getPackageName());
				// The shape name comes from a tag stored under the anyRtl resource id, and
				// layoutId is left at 0.
				recLayout.name = (String) emptyblockImageViews[i].getTag(antRtlId);
				recLayout.left = emptyblockImageViews[i].getLeft();
				recLayout.bottom = emptyblockImageViews[i].getBottom();
				recLayout.right = emptyblockImageViews[i].getRight();
				recLayout.top = emptyblockImageViews[i].getTop();
				recLayout.withd = emptyblockImageViews[i].getMeasuredWidth();
				recLayout.height = emptyblockImageViews[i].getMeasuredHeight();
				list.add(recLayout);
			}
		}
	}
	
	private void showFrontParentRoot(View child){
		ViewGroup parent = (ViewGroup) child.getRootView();
		parent.bringChildToFront(child);
	}
	
	/**
	 * 计算图片替换下的布局id
	 * @param recLayout
	 * @return 相对应布局onkey
	 */
	private int calculationCurrentLayout(RecLayout recLayout){
		for(int i=0;i<list.size();i++){
			RecLayout newRecLayout = list.get(i);
			// A cached rectangle qualifies only if its layoutId differs from the dragged one,
			// neither layoutId is 1, and every edge lies within half the dragged size. The first
			// qualifying layoutId is returned, otherwise -1.
			if((recLayout.layoutId != newRecLayout.layoutId)  
					&& (newRecLayout.layoutId != 1) 
					&& (recLayout.layoutId != 1)  
					&& Math.abs(recLayout.left - newRecLayout.left) < (recLayout.withd/2) && 
					Math.abs(recLayout.right - newRecLayout.right) < (recLayout.withd/2) && 
					Math.abs(recLayout.bottom - newRecLayout.bottom) < (recLayout.height/2) &&
					Math.abs(recLayout.top - newRecLayout.top) < (recLayout.height/2)){
				return newRecLayout.layoutId;
			}
		}
		return -1;
	}
	
	/**
	 * 判断是否有匹配
	 * @param recLayout
	 * @return
	 */
	private int caculationIsMatch(RecLayout recLayout){
		for(int i=0;i<list.size();i++){
			RecLayout newRecLayout = list.get(i);
			// Each edge must differ by less than half the dragged size; for a view 100 px wide,
			// left and right must each be within 49 px.
			if(Math.abs(recLayout.left - newRecLayout.left) < (recLayout.withd/2) && 
					Math.abs(recLayout.right - newRecLayout.right) < (recLayout.withd/2) && 
					Math.abs(recLayout.bottom - newRecLayout.bottom) < (recLayout.height/2) &&
					Math.abs(recLayout.top - newRecLayout.top) < (recLayout.height/2)){
				// Returns on the first nearby target even when the shapes differ, which gives -1
				// in that case.
				return idMatch(recLayout, newRecLayout);
			}
			
		}
		return -1;
	}
	
	/**
	 * 判断图标是否匹配
	 * @return 返回谁匹配
	 */
	private int idMatch(RecLayout recLayout,RecLayout newRecLayout){
		int flag = -1;
		// Checks circle, then square, then triangle by substring; the codes 0, 1 and 2 match the
		// order of doneImgId and of the targets.
		if(recLayout.name.indexOf("circle") != -1 && newRecLayout.name.indexOf("circle") != -1){
			flag = 0;
		}else if(recLayout.name.indexOf("square") != -1 && newRecLayout.name.indexOf("square") != -1){
			flag = 1;
		}else if(recLayout.name.indexOf("triangle") != -1 && newRecLayout.name.indexOf("triangle") != -1){
			flag = 2;
		}
		return flag;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With a single pointer, the children handle events normally.
		if(ev.getPointerCount()<2){
			return false;
		}else{
			// A second finger cancels the active drag and returns the block to the bounds saved at
			// the long press.
			if(isDrag && imgView != null) {
				imgView.layout(mLeft, mTop, mRight, mBottom);
				isDrag = false;
				isMoving = false;
				isMatch = -1;
			}
			return true;
		}
		
	}
	
	/**
	 * 改变拖动后的图标的显示状态
	 * @param view
	 */
	private void changeImgStatus(View view){
		int antRtlId  = mContext.getResources().getIdentifier("anyRtl", "id", mContext.getPackageName());
		// Marks the target for the block's shape as done; a tag containing no known shape leaves
		// every target unchanged.
		if(((String)view.getTag(antRtlId)).indexOf("circle") != -1){
			emptyblockImageViews[0].setBackgroundResource(doneImgId[0]);
		}else if(((String)view.getTag(antRtlId)).indexOf("square") != -1){
			emptyblockImageViews[1].setBackgroundResource(doneImgId[1]);
		}else if(((String)view.getTag(antRtlId)).indexOf("triangle") != -1){
			emptyblockImageViews[2].setBackgroundResource(doneImgId[2]);
		}
			
	}
	
	private class OnDragListenerImpl implements View.OnDragListener{

		@Override
		public boolean onDrag(View v, DragEvent event) {
			// Returning false declines drag events, because movement is handled by the touch
			// listener instead.
			return false;
		}
		
	}

	private class OnTouchListenerImpl implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			int action = event.getAction();
			if(isDrag){
				// Records the block so that onInterceptTouchEvent can restore it if a second
				// finger lands.
				if(v instanceof ImageView && isFristTouch){
					imgView = 	(ImageView) v;
				}
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					isFristTouch = true;
					if(v instanceof ImageView){
						imgView = 	(ImageView) v;
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
					if(isFristTouch){
						// The first move after a long press only raises the block above its
						// siblings and records the start point and bounds.
						v.getParent().bringChildToFront(v);
						lastX = (int) event.getRawX();  
						lastY = (int) event.getRawY();  
						mLeft = v.getLeft();
						mTop = v.getTop();
						mRight = v.getRight();
						mBottom = v.getBottom();
					}else{
						// 移动中动态设置位置  
						int dx = (int) event.getRawX() - lastX;
						int dy = (int) event.getRawY() - lastY;
						int left = v.getLeft() + dx;
						int top = v.getTop() + dy;
						int right = v.getRight() + dx;
						int bottom = v.getBottom() + dy;
						// Each clamp keeps the width or height unchanged by recomputing the
						// opposite edge.
						if (left < 0) {  
							left = 0;  
							right = left + v.getWidth();  
						}  

						if (right > screenWidth) {  
							showFrontParentRoot(v);
							right = screenWidth;  
							left = right - v.getWidth();
						}  
						if (top < 0) {  
							top = 0;  
							bottom = top + v.getHeight();  
						}  
						if (bottom > screenHeight) { 
							bottom = screenHeight;  
							top = bottom - v.getHeight();
						}  
						v.layout(left, top, right, bottom); 
						lastX = (int) event.getRawX();  
						lastY = (int) event.getRawY();
						RecLayout recLayout = new RecLayout();
						int antRtlId  = mContext.getResources().getIdentifier("anyRtl", "id", mContext.getPackageName());
						recLayout.name = (String) v.getTag(antRtlId);
						recLayout.left = v.getLeft();
						recLayout.bottom = v.getBottom();
						recLayout.right = v.getRight();
						recLayout.top = v.getTop();
						recLayout.withd = v.getMeasuredWidth();
						recLayout.height = v.getMeasuredHeight();
						// Stores the shape code of a matching target, or -1, for the release to
						// act on.
						isMatch = caculationIsMatch(recLayout);
					}
					isFristTouch = false;
					break;
				case MotionEvent.ACTION_UP:
					// A match hides the block and fills the target; otherwise the block returns to
					// its saved bounds.
					if(isMatch != -1){
						v.setVisibility(v.INVISIBLE);
						changeImgStatus(v);
						
					}else{
						v.layout(mLeft, mTop, mRight, mBottom);
					}
					// Clearing both flags and the match lets the next long press start a new drag.
					isDrag = false;
					isMoving = false;
					isMatch = -1;
					break;
				}
				return true;
			}else{
				return false;
			}
		}
		
	}

	private class OnLongClickListenerImpl implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			// Starts a drag only when none is active; otherwise it returns false so the press is
			// not consumed.
			if(!isDrag){
				if(!isMoving()){
					isDrag = true;
					isMoving = true;
					isFristTouch = true;
					mLeft = v.getLeft();
					mTop = v.getTop();
					mRight = v.getRight();
					mBottom = v.getBottom();
					// Target rectangles are cached here, after layout, because touch moves compare
					// against them.
					calculationImageViewLayout();
				}else{
					return false;
				}
				
			}else{
				return false;		
			}
			return true;
		}
		
	}
	
}
