/*
 * A base activity that puts a sliding side menu behind its main content. onCreate sets the title
 * given to the constructor, places a SlideMenuFragment in the menu frame with entry 0 marked, and
 * sizes the menu from the screen width. The action bar's home button is set to show as "up" and to
 * use the logo.
 */
package com.zenvoto.slidebar;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;

import com.koops.rmeng.customer.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class SlideBar extends SlidingFragmentActivity {

	protected Fragment menuFragment;
	private int titleResId;
	Resources resources;
	Context context;
	
	/**
	 * Subclasses pass the string resource to use as the title; onCreate applies it.
	 */
	public SlideBar(int titleResId){
		this.titleResId= titleResId;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setTitle(titleResId);
		setBehindContentView(R.layout.menu_frame);
		context = getApplicationContext();
		
		resources = getResources();
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Position 0 makes the menu open with its first entry highlighted.
		menuFragment = new SlideMenuFragment(0);
		ft.replace(R.id.menu_frame, menuFragment);
		ft.commit();
		
		// Metrics
		DisplayMetrics metrics = new DisplayMetrics();
        // Only widthPixels is used below, to size the menu.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		
		sm.setShadowWidth(30);
		sm.setBehindOffset(60);
		sm.setFadeEnabled(true);
		sm.setFadeDegree(0.9f);
		// Makes the menu three quarters of the screen width; for example, a 1080-pixel-wide
		// display gives 1080 - 270 = 810 pixels.
		sm.setBehindWidth((int)(metrics.widthPixels-(.25 * metrics.widthPixels)));
		sm.setTouchModeAbove(1);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		
	}

}
