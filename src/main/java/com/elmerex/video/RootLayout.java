/*
 * Root view that reports content and keyboard heights to a listener when its size changes. On the
 * first computation it derives a maximum content height from the view height, a bottom bar and,
 * when the activity reports no real status bar, the status bar height. It caches that value. The
 * keyboard height passed along is the activity's render height minus the current view height.
 * onLayout re-sends a stored keyboard size when the layout is unchanged.
 */
package com.elmerex.video;

import android.content.Context;
import android.view.Display;
import android.widget.AbsoluteLayout;

public class RootLayout extends AbsoluteLayout {
	/**
	 * Computed once while 0; a computed result of 0 would be recomputed on the next change.
	 */
	private int maxheight = 0;
	private OnResizeListener mListener;
	
	private static final String TAG = "RootLayout";
	public RootLayout(Context context) {
		super(context);
	}
	
	public int bottomBar = 0;
	public interface OnResizeListener {
		void OnResize(int contentHeight, int keyboardHeight);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Util.Trace("onMeasure==@@@=:: widthMeasureSpec = " + widthMeasureSpec 
				+ " ,heightMeasureSpec = " + heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
		
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Util.Trace("onLayout==@@@=:: changed = " + changed
				+ " ,l = " + l 
				+ " ,t = " + t 
				+ " ,r = " + r 
				+ " ,b = " + b);
		// An unchanged layout re-sends the last known keyboard size
		if(!changed && VenusActivity.mKeyboardsize!=0){
			Util.Trace("send==nativeKeyboardSize=@@@== ");
			VenusActivity.getInstance().nativeKeyboardSize(VenusActivity.mKeyboardsize);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Util.Trace("onSizeChanged==@@@=:: width = " + w + " height = " + h
				+ " oldWidth = " + oldw + " oldHeight = " + oldh);
		
		Util.Trace("maxheight=qian=@@@== " + this.maxheight);
		
		Util.Trace("VenusActivity=sInstance=mRealityHaveStatusBar==@@@="+VenusActivity.sInstance.mRealityHaveStatusBar);
		
		Display display = VenusActivity.appActivity.getWindowManager().getDefaultDisplay();
		int W = display.getWidth();
		int H = display.getHeight();
		
		Util.Trace("W=qian=@@@== "+W);
		Util.Trace("H=qian=@@@== "+H);
		
		// First size change: use the full display height
		if ((oldw == 0) && (oldh == 0)) {
			h = H;
		}
		
		Util.Trace("VenusActivity=fakeScreenHeight=qian=@@@== "+VenusActivity.fakeScreenHeight);
		Util.Trace("VenusActivity=fakeScreenStatusBarHeight=qian=@@@== "+VenusActivity.fakeScreenStatusBarHeight);
		
		// For example, H 1920, fake screen 1776 and status bar 72 give a bottom bar of 72.
		bottomBar = H - VenusActivity.fakeScreenHeight - VenusActivity.fakeScreenStatusBarHeight;
		
		Util.Trace("bottomBar=qian=@@@== "+bottomBar);
		// With those numbers and h 1920, a real status bar gives 1848; without one, 72 more is
		// removed, giving 1776.
		if (this.maxheight == 0) {
			if(VenusActivity.sInstance.mRealityHaveStatusBar){
				if(bottomBar>0) this.maxheight = h - bottomBar;
				else  this.maxheight = h;
				Util.Trace("onSizeChanged==@@@=111= ");
			}
			else {
				if(bottomBar>0) this.maxheight = h - VenusActivity.fakeScreenStatusBarHeight - bottomBar;
				else  this.maxheight = h - VenusActivity.fakeScreenStatusBarHeight;
				Util.Trace("onSizeChanged==@@@=222= ");
			}
		} 
		Util.Trace("maxheight=hou=@@@== " + this.maxheight);
		
		int aaaHeight = VenusActivity.sInstance.javaGetRenderHeight() ;
		Util.Trace("aaaHeight=@@@== " + aaaHeight);
		
		Util.Trace("h==@@@== " + h);
		Util.Trace("maxheight=hou=222=@@@== " + this.maxheight);
		super.onSizeChanged(w, h, oldw, oldh);
		if(mListener!=null){
			// For example, a render height of 1800 and h of 1000 report 800 as keyboard height.
			mListener.OnResize(this.maxheight, aaaHeight - h);
		}
	}
	
}
