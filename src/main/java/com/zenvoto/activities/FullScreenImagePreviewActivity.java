/*
 * Shows the images of a list of OrderRecord items in a swipeable pager, opening at the index
 * passed in the position extra. The action bar title shows that item's product name, with its
 * product code in brackets in front when it has one. Prev and next menu entries move the pager one
 * page either side of currentPosition. onPrepareOptionsMenu reads the same field to hide prev on
 * the first page and next on the last; the depth transformer and the page change listener both
 * receive this activity.
 */
package com.zenvoto.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.imageloader.ImageLoader;
import com.koops.rmeng.customer.R;
import com.zenvoto.messages.ImagePagerAdapter;
import com.zenvoto.model.OrderRecord;

import java.util.ArrayList;

public class FullScreenImagePreviewActivity extends SherlockActivity {

	private ViewPager pager;
	private ImagePagerAdapter pagerAdapter;
	ArrayList items;	
	ActionBar actionBar;
	  ImageLoader imageLoader;
	int currentPosition=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);
		imageLoader=new ImageLoader(getApplicationContext());
		
		
		
		 pager = (ViewPager) findViewById(R.id.pager);
		  // Defaults to 0, the first item, when no position is passed.
		  currentPosition=getIntent().getIntExtra("position",0);	
	    // Expects a serializable list of OrderRecord; its size sets the last index used when
	    // hiding next.
	    items=(ArrayList<OrderRecord>)getIntent().getSerializableExtra("items");

	   
		pagerAdapter = new ImagePagerAdapter(FullScreenImagePreviewActivity.this, items);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(currentPosition);
		 actionBar = getSupportActionBar();  
		 actionBar.setDisplayHomeAsUpEnabled(true);
		 actionBar.setDisplayUseLogoEnabled(true);
		
		
		 Log.d("oops","CURRENT : "+currentPosition);
			
		 // Title example: code "A12" and name "Bolt" give "[A12] Bolt", while an empty code gives
		 // just "Bolt".
		 String  productCode=((OrderRecord)items.get(currentPosition)).getProductCode();
			if(productCode.isEmpty())
			{
				productCode="";
			}
			else
			 productCode="["+productCode+"] "; // Put the product code within brackets

		 
		 
		 
		actionBar.setTitle(productCode+((OrderRecord)items.get(currentPosition)).getProductName());
		
		
		// Passing true draws pages in reverse order, so the transformer can stack them.
		pager.setPageTransformer(true, new DepthPageTransformer(this));
		pager.setOnPageChangeListener(new ImagePageChangeListener(this));
	
	}

	
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 MenuInflater mi = getSupportMenuInflater();
		 mi.inflate(R.menu.image_next_prev, menu);
		 return super.onCreateOptionsMenu(menu);
	 }

	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item)
	    {
	    	switch(item.getItemId())
	    	{
	    		
	    	case android.R.id.home:
	    		finish();
	    		break;
	    		
	    		case R.id.prev:
	    			// Each step is relative to currentPosition, the same field that the menu
	    			// visibility reads.
	    			pager.setCurrentItem(currentPosition-1);
	    			 Log.d("oops","PREV : "+currentPosition);
	    			 break;
	    		case R.id.next:
	    			pager.setCurrentItem(currentPosition+1);
	    			 Log.d("oops","NEXT : "+currentPosition); 
	    		break;	    	
	    	}
	    
			return super.onOptionsItemSelected(item);
	    	
	    }
	
	
	
	
	 @Override
	    public boolean onPrepareOptionsMenu(Menu menu) {
	    	Log.d("oops","PREPARE MENU : "+currentPosition);
	       // With 3 items, position 0 hides prev and position 2 hides next; a single item hides
	       // both.
	       menu.findItem(R.id.prev).setVisible(currentPosition==0?false:true);
	        menu.findItem(R.id.next).setVisible(currentPosition==items.size()-1?false:true);

	    	return super.onPrepareOptionsMenu(menu);
	    }

}
