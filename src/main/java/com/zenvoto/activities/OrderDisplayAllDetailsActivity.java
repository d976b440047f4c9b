/*
 * Shows one order's details as three swipeable pages, ORDER, DISPATCH and LOG, with action bar
 * tabs kept in step with a ViewPager. Selecting a tab moves the pager, and page changes go to
 * OrderDetailsPageListener with this activity. The intent extras bundle gives order_id for the
 * title and is set as the arguments of all three fragments, with menu put false before the log
 * fragment gets it. A notification extra opens the LOG tab directly, and the send-message item
 * puts menu true on a new log fragment and switches to that tab. Back and home both finish with a
 * slide animation.
 */
package com.zenvoto.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.koops.rmeng.customer.R;
import com.zenvoto.help.HelpPdfManager;
import com.zenvoto.d.details.DispatchDetailsFragment;
import com.zenvoto.d.details.OrderDetailsFragment;
import com.zenvoto.d.details.OrderLogFragment;

public class OrderDisplayAllDetailsActivity extends SherlockFragmentActivity implements TabListener{
	Context context;
	/**
	 * Tab order matches page order: index 0 ORDER, 1 DISPATCH, 2 LOG.
	 */
	String[] tabTitles={"ORDER","DISPATCH","LOG"};
	  int orderId;
	  OrderDetailsFragment  detailsFragment;
	  DispatchDetailsFragment dispatchFragment;
	  OrderLogFragment  messageFragment;
	  Bundle arguments;
	  ViewPager pager;
	  ActionBar actionBar;
	private void exitScreen()
	{
	finish();
	overridePendingTransition(R.anim.right_out, R.anim.right_in);
	
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_display_all_details);
		
		context=getApplicationContext();		
		
		 // pager is assigned before any tab is added, because adding the first tab selects it and
		 // calls onTabSelected, which uses pager.
		 pager=(ViewPager)findViewById(R.id.pager);
	        pager.setAdapter(new OrderDetailsPagerAdapter(this, getSupportFragmentManager()));
	        actionBar = getSupportActionBar();
		 actionBar.setDisplayHomeAsUpEnabled(true);
		 actionBar.setDisplayUseLogoEnabled(true);
		 actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		  arguments= this.getIntent().getExtras();
		 if(arguments!=null)
		 {
			  orderId=arguments.getInt("order_id");
			 
		 }
		  String titleStr="Order No "+orderId;
		   // An order_id of 0, which is also what a missing key returns, titles the screen Order
		   // Not Synced; 42 gives Order No 42.
		   if(orderId==0)
			   titleStr="Order Not Synced";
		  actionBar.setTitle(titleStr);
		  for(String tabTitle:tabTitles)
		  {
					actionBar.addTab(actionBar.newTab().setText(tabTitle).setTabListener(this));
		  }
		 
		  detailsFragment = new   OrderDetailsFragment();
		  dispatchFragment = new  DispatchDetailsFragment();
		  messageFragment = new   OrderLogFragment();
		  detailsFragment.setArguments(arguments); 
		  dispatchFragment.setArguments(arguments);
		  // The menu flag is put false just before the log fragment receives the bundle; the
		  // send-message item later puts it true.
		  if(arguments!=null)
			  arguments.putBoolean("menu", false);
		  messageFragment.setArguments(arguments);
	      if(arguments!=null)
	     {
		        boolean notification=arguments.getBoolean("notification");
		        int tabPosition=0;
		        // A notification opens LOG at index 2; otherwise ORDER at index 0 is selected.
		        if(notification)
		        {
		        	tabPosition=2;
		        }
		        ActionBar.Tab tab=actionBar.getTabAt(tabPosition);
		        actionBar.selectTab(tab);
	      }
	      
	        pager.setOnPageChangeListener(new OrderDetailsPageListener(this));
	
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi = getSupportMenuInflater();
	     mi.inflate(R.menu.menu_order_details, menu);
	    return super.onCreateOptionsMenu(menu); 	    
	    
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
	  
		boolean handled=false;	
		switch(keyCode)
		{
			// Back leaves through exitScreen; other keys return false without calling the
			// superclass.
			case KeyEvent.KEYCODE_BACK:
			exitScreen();
			handled=true;
			break;
				default :
		}
		return handled;
		
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item)
	    {
	    	switch(item.getItemId())
	    	{
	    		case android.R.id.home:
	    			exitScreen();    			   			
	    		break;
	    		 case R.id.menu_help:
	    			   new HelpPdfManager(context).showComingSoonToast();
	    		    break;
	    		  
	    		    // Puts menu true, builds a fresh log fragment with the bundle and selects LOG,
	    		    // which moves the pager to page 2 through onTabSelected.
	    		    case R.id.menu_send_new_message:	    			
	    		        if(arguments!=null)
	    		            arguments.putBoolean("menu", true);
	    		      
	    				 messageFragment = new   OrderLogFragment();
	    				 messageFragment.setArguments(arguments);
	    				  ActionBar.Tab tab=actionBar.getTabAt(2);
	    			        actionBar.selectTab(tab);
	    		        break;
	    		        default :
	    	}
	    	return super.onOptionsItemSelected(item);
	    }

	
	 @Override
	    public void onDestroy()
	    {
	    	super.onDestroy();
	    }
	@Override
	public void onTabReselected(Tab arg0, FragmentTransaction arg1) {
		
	}
	/**
	 * Only selection matters: it moves the pager to the tab's index, while reselecting and
	 * unselecting do nothing.
	 */
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction arg1) {
		pager.setCurrentItem(tab.getPosition());
		
	}
	@Override
	public void onTabUnselected(Tab arg0, FragmentTransaction arg1) {
		
	} 
}
