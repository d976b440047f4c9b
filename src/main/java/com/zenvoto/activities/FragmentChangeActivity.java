/*
 * Hosts the app's main screens in a content frame beside a sliding menu, starting with the
 * fragment picked by the position extra and falling back to the order list. The sliding menu's tag
 * records whether the order list is showing ("logout") or another screen is ("login"), and the
 * back key relies on it. From the order list, back asks whether to log out; from any other screen
 * it returns to the order list and resets the menu fragment to position 0. showFragment switches
 * screens later and keeps the tag in step with the fragment it installs.
 */
package com.zenvoto.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;

import com.koops.rmeng.customer.R;
import com.zenvoto.orders.OrderListFragment;
import com.zenvoto.orders.HistoryFragment;
import com.zenvoto.orders.SyncFragment;
import com.zenvoto.orders.ProfileFragment;
import com.zenvoto.orders.AboutFragment;
import com.zenvoto.orders.LogoutFragment;
import com.zenvoto.slidebar.SlideBar;
import com.zenvoto.slidebar.SlideMenuFragment;

public class FragmentChangeActivity extends SlideBar 
{		
	/**
	 * Static, so one value is shared by all instances; onCreate resets it to 0 before reading the
	 * extra.
	 */
	static int position;
	private Fragment currentFragment;
		public FragmentChangeActivity() {
		super(R.string.app_name);
	}
		public void showFragment(Fragment fragment)
			{
		// Only the order list counts as home, so any other fragment gets the login tag, and back
		// then leads home instead of asking to log out.
		if ( fragment instanceof  OrderListFragment) {
	    	  getSlidingMenu().setTag("logout");  
	          } 
	          else
	          {
	        	  getSlidingMenu().setTag("login");
	          }
		this.currentFragment = fragment;
		getSupportFragmentManager().beginTransaction()
		.setCustomAnimations( R.anim.top_in,R.anim.top_out).replace(R.id.content_frame, fragment).commit();
		// Closes the menu so the new content is visible.
		getSlidingMenu().showContent();
		}
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			if(currentFragment == null)
			{
				currentFragment = new OrderListFragment();				
			}
			position=0;
			getSlidingMenu().setTag("logout");                   			
			Bundle extras= this.getIntent().getExtras();
			if(extras!= null)
			{
				// getInt gives 0 for a missing key; 0, or any value outside 1 to 5, keeps the
				// order list and its logout tag.
				position = extras.getInt("position");
				switch(position){
				case 1:
					 currentFragment = new ProfileFragment();
					 getSlidingMenu().setTag("login");
					break;
				case 2:
					 currentFragment = new SyncFragment();
					 getSlidingMenu().setTag("login");
					break;
				case 3:
					 currentFragment = new HistoryFragment();
					 getSlidingMenu().setTag("login");
					break;
				case 4:
					 currentFragment = new AboutFragment();
					 getSlidingMenu().setTag("login");
					break;
				case 5:
					 currentFragment = new LogoutFragment();	
					 getSlidingMenu().setTag("login");
					break;					
				}				
			}
			// The content frame is laid out before its transaction, and the menu frame is set
			// through setBehindContentView before the menu transaction that fills it.
			setContentView(R.layout.content_frame);
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.top_in,R.anim.top_out)
			.replace(R.id.content_frame, currentFragment).commit();				
			setBehindContentView(R.layout.menu_frame);
			// The menu fragment receives the same position that chose the content fragment.
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new SlideMenuFragment(position)).commit();
		}
		@Override
		public boolean  onKeyDown(int keyCode,KeyEvent event)
		{
			boolean handled=false;
		    switch(keyCode)
		    {
		    case KeyEvent.KEYCODE_BACK:
		    	// If the menu is open, back only closes it; the next back press acts on the
		    	// content.
		    	if(getSlidingMenu().isMenuShowing())
				{
			    	getSlidingMenu().toggle();
				} 
			else
				{
				Log.d("oopscv2","GET TAG : "+getSlidingMenu().getTag().toString());
				if ( getSlidingMenu().getTag().toString().equals("logout")){
				AlertDialog.Builder dB = new AlertDialog.Builder(this);
				dB.setTitle("Logout");
				dB.setMessage("Do you want to Logout?");
				dB.setPositiveButton("Yes", new ExitDialogListener(this)).setNegativeButton("No",new DismissDialogListener(this));	    	
				dB.create().show();
				}else{
									// Restores the home state (order list, menu at position 0,
									// menu closed, logout tag), so the next back press offers to
									// log out.
									getSupportFragmentManager().beginTransaction()
									.setCustomAnimations( R.anim.top_in,R.anim.top_out).replace(R.id.content_frame, new OrderListFragment()).commit();
									getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new SlideMenuFragment(0)).commit();
									getSlidingMenu().showContent();
									getSlidingMenu().setTag("logout");
									
			                }
				}
			// Back is always consumed; other keys return false without calling the superclass.
			handled=true;
			break;		
		    	
		    }
		    return handled;
		}
		@Override
	    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	    {
	    	switch(item.getItemId())
	    	{
	    		case android.R.id.home:
	    			// toggle opens or closes the sliding menu, and the superclass still sees the
	    			// item afterwards.
	    			toggle();
	    		break;
	    		
	    	}
	    	return super.onOptionsItemSelected(item);
	    }

}
