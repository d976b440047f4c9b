/*
 * A list fragment for the side menu: rows come from the slide_menu_items string array and the
 * slide_menu_icon typed array, plus separate Help and Contact buttons. A list row or the Contact
 * button creates the matching screen fragment and asks the host FragmentChangeActivity to show it.
 * After every click the list adapter is rebuilt, either with the clicked row marked as selected
 * or, after a button, with no row marked.
 */
package com.zenvoto.slidebar;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.koops.rmeng.customer.R;
import com.zenvoto.messages.MenuAdapter;
import com.zenvoto.activities.FragmentChangeActivity;
import com.zenvoto.orders.HistoryFragment;
import com.zenvoto.orders.LogoutFragment;
import com.zenvoto.orders.ContactFragment;
import com.zenvoto.orders.ProfileFragment;
import com.zenvoto.orders.SyncFragment;
import com.zenvoto.orders.OrderListFragment;
import com.zenvoto.orders.AboutFragment;
import com.zenvoto.help.HelpPdfManager;

@SuppressLint("ValidFragment")
public class SlideMenuFragment extends SherlockListFragment implements View.OnClickListener {
	
	String[] menuItems;
	TypedArray menuIcons;
	Fragment currentFragment = null;
	/**
	 * The row to mark as selected when the adapter is first built. It defaults to 0 when the
	 * no-argument constructor is used, which is also what the framework calls when it recreates
	 * the fragment.
	 */
	int position;
	Resources	resources;
	
	public SlideMenuFragment(){
		super();
	}
	
	public SlideMenuFragment(int position){
	   super();
	   this.position = position; 
	}
	
	/**
	 * Does nothing when the fragment is detached or when the host activity is not a
	 * FragmentChangeActivity.
	 */
	private void switchFragment(Fragment fragment) {
		if (getActivity() == null)
			return;
		
		if (getActivity() instanceof FragmentChangeActivity) {
			FragmentChangeActivity fca = (FragmentChangeActivity) getActivity();
			fca.showFragment(fragment);
		}
	}
	
	@SuppressLint("Recycle") @Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		resources = getResources();
		
		menuItems		= resources.getStringArray(R.array.slide_menu_items);
		menuIcons 		= resources.obtainTypedArray(R.array.slide_menu_icon);
		
		// The adapter is built here and not in onCreateView because it needs the activity and the
		// menu arrays loaded just above.
		setListAdapter(new MenuAdapter(getActivity(), R.layout.display_list_items, menuItems, menuIcons, position));
		getListView().setDivider(resources.getDrawable(android.R.drawable.divider_horizontal_dark));
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.buttonHelp:
				HelpPdfManager pdfManager = new HelpPdfManager(getActivity());
				// Help only shows a toast and changes no screen, yet the list selection below is
				// still cleared.
				pdfManager.showComingSoonToast();
			break;
			case R.id.buttonContact:
				currentFragment = new ContactFragment();
				switchFragment(currentFragment);
			break;
		}
		
		// -1 leaves no menu entry selected
		setListAdapter(new MenuAdapter(getActivity(), R.layout.display_list_items, 
									menuItems, menuIcons, -1));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		
		// The inflated layout must contain both buttons; findViewById returns null otherwise, and
		// setting the listener would then throw.
		View v = inflater.inflate(R.layout.slide_bar, container,false);
		Button buttonContact		= (Button) v.findViewById(R.id.buttonContact);
		buttonContact.setOnClickListener(this);
		Button buttonHelp			= (Button) v.findViewById(R.id.buttonHelp);
		buttonHelp.setOnClickListener(this);
		
		return v;
	}
	
	@Override  
	public void onListItemClick(ListView lv, View v, int position, long id) {
		super.onListItemClick(lv, v, position, id);
		setListAdapter(new MenuAdapter(getActivity(), R.layout.display_list_items, 
										menuItems, menuIcons, position));
		switch(position){
			case 0:
				currentFragment = new OrderListFragment();
			break;
			case 1:
				currentFragment = new ProfileFragment();
			break;
			case 2:
				currentFragment = new SyncFragment();
			break;
			case 3:
				currentFragment = new HistoryFragment();
			break;
			case 4:
				currentFragment = new AboutFragment();
			break;
			case 5:
				currentFragment = new LogoutFragment();
			break;
		}
		
		// A row outside 0 to 5 leaves currentFragment unchanged, so the last fragment shown, or
		// null if there was none, is passed on.
		switchFragment(currentFragment);
	}

}
