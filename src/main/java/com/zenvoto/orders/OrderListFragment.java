/*
 * Shows the account's orders in a paged list, with filters for date range, status and order
 * number, drawing the rows from the local database. Every filter change resets the offset to zero,
 * re-queries through queryOrders, empties the order list and calls updateVisibility.
 * updateVisibility turns the cursor's rows into ItemSummary entries and shows either the list or
 * the empty-state text. Further pages come from LoadMoreTask and RefreshTask, which share the
 * cursor, offset, orders and loadingMore fields with this class. The database is opened when the
 * view is built and closed on destroy.
 */
package com.zenvoto.orders;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.koops.rmeng.customer.R;
import com.zenvoto.activities.SelectProductActivity;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.help.HelpPdfManager;
import com.zenvoto.model.ItemSummary;
import com.zenvoto.messages.OrderListAdapter;
import com.zenvoto.utils.DateFormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class OrderListFragment extends SherlockFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Opened in onCreateView and closed in onDestroy; every query goes through it.
	 */
	LocalDatabase db;
	Context context;
	/**
	 * Cursor of the most recent page. queryOrders closes the old one before replacing it, and
	 * loadOrders reads rows from wherever it currently stands.
	 */
	Cursor cursor;
	LinearLayout progressLayout, dateLayout;	
	EditText fromDateEdit, toDateEdit;
	/**
	 * An empty string means no bound. After a search these hold database-style timestamps rather
	 * than the typed dd-MM-yyyy text.
	 */
	String fromDate = "", toDate = "";
	boolean dateFilterHidden = true;
	TextView noOrdersText, remainingAmountText;
	Button searchButton;
	/**
	 * Index of the chosen status in the dialog's labels; -1 leaves the dialog with nothing
	 * checked.
	 */
	int statusIndex = -1;
	ArrayAdapter adapter;
	String status = "";
	/**
	 * Backs the adapter. New searches clear it, while loading more appends to it.
	 */
	ArrayList orders = new ArrayList();
	ListView listView;	
	SearchView searchView;
	String orderNoFilter = "";
	/**
	 * Set by LoadMoreTask and cleared by RefreshTask, so the scroll listener starts no second load
	 * while one is running.
	 */
	boolean loadingMore = false;	
	double remainingAmount;
	/**
	 * Row offset passed to the search. LoadMoreTask advances it by the row count of the current
	 * page, so after a first page of 20 rows it becomes 20.
	 */
	int offset = 0;
	Runnable loadMoreTask = new LoadMoreTask(this);
    Runnable refreshTask = new RefreshTask(this);

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onClick(View v) {	
		switch(v.getId()){			
			case R.id.orderSearch:								
					fromDate = fromDateEdit.getText().toString();
					toDate = toDateEdit.getText().toString();
				
				// With both fields empty nothing is queried; only a toast appears.
				if(fromDate.isEmpty() && toDate.isEmpty()) {
					Toast.makeText(context, "Atleast one date is required for filter",Toast.LENGTH_LONG).show();
				} else if (!fromDate.isEmpty() && !DateFormatUtils.isValidDate("dd-MM-yyyy", fromDate)){
					fromDateEdit.setError("Date must be in dd-MM-yyyy");
					fromDateEdit.requestFocus();
				} else if (!toDate.isEmpty() && !DateFormatUtils.isValidDate("dd-MM-yyyy", toDate)){
					toDateEdit.setError("Date must be in dd-MM-yyyy");
					toDateEdit.requestFocus();
				} else {				
					// Typed dd-MM-yyyy text is rewritten to yyyy-MM-dd with a time appended. An
					// empty from date stays empty, which leaves the lower bound open.
					fromDate = fromDate.isEmpty() ? "" : DateFormatUtils.convertDate(fromDate, "dd-MM-yyyy", "yyyy-MM-dd").concat(" 00:00:00");						
					// An empty to date becomes the current timestamp, so a search with only a from
					// date runs up to now.
					toDate   = toDate.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) : DateFormatUtils.convertDate(toDate, "dd-MM-yyyy", "yyyy-MM-dd").concat(" 59:59:59");
					
					Log.d(BaseApplication.logTag, "From: " + fromDate + " :  To: "+ toDate);					
					
					// Offset returns to zero before querying so the new filter starts at its first
					// page. orders is cleared after the query and before updateVisibility refills
					// it.
					offset = 0;						
					cursor = queryOrders();
					orders.clear();
					
					updateVisibility();
				}			
				
				break;
				
			// Any other clicked view, here the two date fields, opens a date picker bound to that
			// field.
			default:     
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                DatePickerFragment newFragment = new DatePickerFragment(this, v);
                newFragment.show(transaction, "datePicker");				
				break;
		}	
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		getSherlockActivity().getSupportMenuInflater().inflate(R.menu.menu_all_order, menu);
		searchView = (SearchView) menu.findItem(R.id.menu_all_order_search).getActionView();
		// Numeric input matches OrderQueryListener, which strips everything but digits.
		searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
		searchView.setQueryHint("Enter Order No");
		searchView.setQuery("", true);
		searchView.setOnQueryTextListener(new OrderQueryListener(this));		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getSherlockActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.display_all_orders, container, false);

		// Account id 0 is used when none is stored.
		int accountId = getSherlockActivity().getSharedPreferences(BaseApplication.dataKey, Context.MODE_APPEND).getInt(BaseApplication.accountIdKey, 0);

		noOrdersText = (TextView) view.findViewById(R.id.ordersIfNoAvailable);
		remainingAmountText = (TextView) view.findViewById(R.id.displayRemainingAmount);

        dateLayout = (LinearLayout) view.findViewById(R.id.orderLayoutDate);
        fromDateEdit = (EditText) view.findViewById(R.id.orderFromDateEditText);
        toDateEdit   = (EditText) view.findViewById(R.id.orderToDateEditText);
        searchButton = (Button) view.findViewById(R.id.orderSearch);
		progressLayout = (LinearLayout)view.findViewById(R.id.orderProgressBarLayout);
			
    	db = new LocalDatabase(context);
    	db.open();    	
    	
    	// The outstanding amount for the account decides whether the amount line and the strip are
    	// shown; exactly 0 hides both.
    	remainingAmount = db.getOutstandingAmount(accountId);
    	
		remainingAmountText.setText(String.format(context.getString(R.string.amount), remainingAmount));
		
		if (remainingAmount == 0) {
			remainingAmountText.setVisibility(View.GONE);		
			view.findViewById(R.id.strip).setVisibility(View.GONE);		
		} else {
			view.findViewById(R.id.strip).setVisibility(View.VISIBLE);
		}
	    
	    // First page, with empty filters and offset zero. It must exist before updateVisibility
	    // fills the list.
	    cursor = queryOrders();
	    	
        // Creates a new Adapter to populate the ListView
        adapter = new OrderListAdapter(
                this.getActivity(),
                R.layout.display_all_orders_sub_layout,
                orders);
        
        listView = (ListView)view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);  
        
        updateVisibility();   
	    
        // Listeners are attached after the first load; the scroll listener reads the adapter and
        // cursor, both set above.
        listView.setOnItemClickListener(new OrderClickListener(this));
	    listView.setOnScrollListener(new OrderScrollListener(this));
	    
	    fromDateEdit.setOnClickListener(this);
	    toDateEdit.setOnClickListener(this);
	    
	    searchButton.setOnClickListener(this);
	    
	    fromDateEdit.setOnFocusChangeListener(this);
	    toDateEdit.setOnFocusChangeListener(this);
	    
	    fromDateEdit.addTextChangedListener(this);
	    toDateEdit.addTextChangedListener(this);
		
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setTitle(R.string.title_order);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	    
		return view;
  	}

  	
	@Override
	@SuppressLint("CommitTransaction") 
	public boolean onOptionsItemSelected(MenuItem item) {
		String[] items;		
		SharedPreferences prefs;	
        switch(item.getItemId()) {
        	case R.id.submenu_all_order_filter_by_date:
        		// The same menu item toggles. The first press shows the date fields; the next
        		// hides them, clears both dates and re-queries without a date bound.
        		if(dateFilterHidden) {
        			dateLayout.setVisibility(View.VISIBLE);
        			dateFilterHidden = false;
        		} else {
        			fromDate = ""; toDate = "";
    				fromDateEdit.setText("");
    				toDateEdit.setText("");
        			dateLayout.setVisibility(View.GONE);
        			dateFilterHidden = true;

					offset = 0;
					cursor = queryOrders();
					orders.clear();

					updateVisibility();
        		}	
        		break;

        	case R.id.submenu_all_order_filter_by_status:

                items = new String[]{"Open", "Pending", "Closed", "Cancelled"};

                // Pre-checks the previous choice; StatusChoiceListener applies a pick and
                // re-queries.
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setCancelable(true)
                        .setTitle("Select Order Status")
                        .setSingleChoiceItems(items,
                                statusIndex, new StatusChoiceListener(this, items))
                        .create();

                dialog.show();    			
    			
        		break;
        		
        	case R.id.submenu_all_order_show_all:
        	
        		// Resets every filter and the widgets bound to them, then re-queries from the
        		// first page.
        		status = ""; orderNoFilter = "";
        		fromDate = ""; toDate = "";
	            fromDateEdit.setText(""); toDateEdit.setText("");
	            searchView.onActionViewCollapsed();
	            searchView.setQuery("", false);
	            dateLayout.setVisibility(View.GONE);
	            statusIndex = -1;
	            dateFilterHidden = true;

	            offset = 0;
	            cursor = queryOrders();
	            orders.clear();

	    		updateVisibility();
        		break;
        	
        	case R.id.menu_order_add_new:       	        		
            	prefs = context.getSharedPreferences(BaseApplication.orderKey, Context.MODE_APPEND);

            	// Stored order and product preferences are cleared only when their saved flag is
            	// set, so a new order starts empty.
            	if(prefs.getBoolean("saved",false)){
            		prefs.edit().clear().commit();
            		Log.d(BaseApplication.logTag, "order Pref deleted");
            	}     		        

        		prefs = context.getSharedPreferences(BaseApplication.productKey, Context.MODE_APPEND);
            	
                if(prefs.getBoolean("saved",  false)) {
                	prefs.edit().clear().commit();
                	Log.d(BaseApplication.logTag, "product Pref deleted");
                }    			
        		
    	        // The product list is then set to an empty JSON array, "[]", whether or not it was
    	        // cleared above.
    	        SharedPreferences.Editor products = context.getSharedPreferences(BaseApplication.productKey, Context.MODE_APPEND).edit();    			
    			products.putString("productArray", new JSONArray().toString());
    			products.commit();    			
    			
				startActivity(new Intent(getSherlockActivity(), SelectProductActivity.class));
				getSherlockActivity().overridePendingTransition(R.anim.left_in,R.anim.left_out);        		
        		break;

            case R.id.menu_help:
                new HelpPdfManager(context).showComingSoonToast();
                break;
        }
		return super.onOptionsItemSelected(item);
	}	
	
	/**
	 * Runs the search with the current filters and offset. Closes the cursor held in the field,
	 * stores the new one there and also returns it.
	 */
	final Cursor queryOrders(){
		
		if (cursor != null)
			cursor.close();
		// Status is lowercased, so the label "Open" is searched as "open"; with no status chosen,
		// "" is passed.
		cursor = db.searchOrders(fromDate, toDate, status.toLowerCase(), orderNoFilter, offset);
		
		return cursor;
	}
	
	final void updateVisibility(){
		
		// Only a non-empty cursor loads rows and notifies the adapter. Otherwise the list is
		// hidden and the empty-state text is shown.
		if((cursor != null) && (cursor.getCount() > 0)) {
			
			loadOrders();
			adapter.notifyDataSetChanged();
			
			listView.setVisibility(View.VISIBLE);
			noOrdersText.setVisibility(View.GONE);		    	
    	} else {
    		listView.setVisibility(View.GONE);
    		noOrdersText.setVisibility(View.VISIBLE);
    	}
	}
	
	/**
	 * Appends one ItemSummary for each remaining cursor row. It starts from the cursor's current
	 * position, so it needs a fresh cursor and runs once per cursor.
	 */
	final void loadOrders() {	
		ItemSummary order;
		int serverOrderId;		
		int localOrderId;
		Double amount;
		Log.i(BaseApplication.logTag, "ORDER CURSOR ROWS: " + cursor.getCount());
		while(cursor.moveToNext()) {		
            order = new ItemSummary();
            
            // A null server id becomes 0, which marks an order that exists only locally.
            if (cursor.isNull(cursor.getColumnIndex(LocalDatabase.orderServerIdColumn))) {
            	serverOrderId = 0;		                
            } else {
            	serverOrderId = cursor.getInt(cursor.getColumnIndex(LocalDatabase.orderServerIdColumn));		                
            }
            
        	localOrderId = cursor.getInt(cursor.getColumnIndex(LocalDatabase.orderIdColumn));        	
			// Totals are computed per row: by local id with false when there is no server id,
			// otherwise by server id with true.
			amount  = serverOrderId == 0 ? this.db.calculateOrderTotal(Integer.toString(localOrderId), false) : this.db.calculateOrderTotal(Integer.toString(serverOrderId), true);	                
            
            order.setOrderId(serverOrderId);
            order.setMobileOrderId(cursor.getInt(cursor.getColumnIndex(LocalDatabase.orderIdColumn)));
            order.setDate(DateFormatUtils.formatDate(cursor.getString(cursor.getColumnIndex(LocalDatabase.orderDateColumn))));
            order.setStatus(cursor.getString(cursor.getColumnIndex(LocalDatabase.orderStatusColumn)));
            order.setAmount(amount);            
            orders.add(order);
		}	
	}	

	@Override
	public void onDestroy(){
		super.onDestroy();
		if (cursor != null)
			cursor.close();
		// Closes the database only while its connection is still open.
		if((this.db!=null) && this.db.database.isOpen())
			db.close();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	    // Gaining focus also opens the picker, so a date field reached by focus rather than by a
	    // click still shows it.
	    if(hasFocus) {
	    	FragmentTransaction transaction = getFragmentManager().beginTransaction();
	    	DatePickerFragment newFragment = new DatePickerFragment(this, v);
	    	newFragment.show(transaction, "fromDate");
	    }
	}

	@Override
	public void afterTextChanged(Editable s) {		

        // Search stays enabled while either date field holds text; its handler fills in the
        // missing bound.
        if(fromDateEdit.getText().toString().isEmpty() && toDateEdit.getText().toString().isEmpty()) {
        	searchButton.setEnabled(false);
        } else {
        	searchButton.setEnabled(true);
        }        
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {


		
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
	}
}
