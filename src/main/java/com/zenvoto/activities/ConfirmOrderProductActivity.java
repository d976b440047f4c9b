/*
 * Shows the order about to be placed: today's date, transport, dispatch period and other notes,
 * and a table of the chosen products with their discounts, line amounts and a grand total.
 * Products come from a JSON array in the product preferences. The three text fields are restored
 * from the order preferences and written back there in onPause, so typed values survive leaving
 * the screen. The local database is opened in onCreate, closed in onPause and reopened in
 * onResume; it supplies transport suggestions and the account's default transport. The final menu
 * action starts SaveOrderTask, and back or home returns to product selection.
 */
package com.zenvoto.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.help.HelpPdfManager;
import com.zenvoto.model.OrderRecord;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ConfirmOrderProductActivity extends SherlockActivity {
Context context;
/**
 * prefs and prefsEditor point at the order preferences file, while productPrefs and
 * productPrefsEditor point at the product file; all four are set in onCreate.
 */
SharedPreferences prefs;
SharedPreferences.Editor prefsEditor;
SharedPreferences.Editor productPrefsEditor;
SharedPreferences productPrefs;

LocalDatabase dbHelper;

/**
 * Order header values, filled from preferences in onCreate and then again from the input fields
 * when the order is confirmed.
 */
String transport,orderDate,dispatchPeriod,others;
private TextView dateView;
private AutoCompleteTextView transportView;
private EditText dispatchView,othersView;
private TextView totalAmountView;
   /**
    * Running sum of the unrounded line amounts, increased once for each product row built in
    * onCreate.
    */
   double totalAmount=0;
   /**
    * Decides at the end of onCreate whether the note view is shown or gone; it starts false.
    */
   boolean showNote=false;
// Product Details Object
TableLayout productTable;
TableRow productRow;
View productItemView;
TextView  nameView,rateView,quantityView;
TextView discountView,amountView,noteView;
/**
 * Holds one OrderRecord for each displayed product, in table order.
 */
ArrayList productList;

private void returnToProductSelection()
{
	// CLEAR_TOP brings back an existing SelectProductActivity in the task and drops the activities
	// above it, including this one, instead of stacking a new copy.
	Intent intent= new Intent(this,  SelectProductActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivity(intent);
	overridePendingTransition(R.anim.right_out, R.anim.right_in);
	
}
public void saveOrderDetails()
{
	// onCreate checks the saved flag before it restores these three strings; commit writes them
	// synchronously.
	prefsEditor.putBoolean("saved", true);    
	prefsEditor.putString("orderOthers",othersView.getText().toString());
	prefsEditor.putString("orderTransport",transportView.getText().toString());
	prefsEditor.putString("orderDispatchPeriod",dispatchView.getText().toString());
	
	prefsEditor.commit();
}
@Override
public void onCreate(Bundle savedInstanceState)
{	
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.display_order_product);
	 context=getApplicationContext();
	 prefs=  context.getSharedPreferences(BaseApplication.orderKey,Context.MODE_APPEND);
	 prefsEditor=  context.getSharedPreferences(BaseApplication.orderKey,Context.MODE_APPEND).edit();
	 productPrefsEditor =this.getSharedPreferences(BaseApplication.productKey, Context.MODE_APPEND).edit();
	 productPrefs=this.getSharedPreferences(BaseApplication.productKey, Context.MODE_APPEND);
	 // The database opened here is closed in onPause and reopened in onResume.
	 dbHelper=new LocalDatabase(context);
		dbHelper.open();
	 ActionBar actionBar = getSupportActionBar();  
	 actionBar.setDisplayHomeAsUpEnabled(true);
	 actionBar.setDisplayUseLogoEnabled(true);
	 actionBar.setTitle("Confirm Order");	 
	 dateView=  (TextView)    findViewById(R.id.orderDateTextView);
	 transportView= (AutoCompleteTextView) findViewById(R.id.orderTransportAutoCompletTextView);
	 dispatchView= (EditText) findViewById(R.id.orderDispatchPeriodEditText);
	 othersView= (EditText) findViewById(R.id.orderOthersEditText);
	 totalAmountView= (TextView) findViewById(R.id.displayOrderTotalAmount);
	 noteView=	(TextView)findViewById(R.id.productDetailsNote);
	 // The on-screen date uses dd-MM-yyyy; the saved order gets a separate full timestamp when it
	 // is confirmed.
	 dateView.setText(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
	 // Add Transport Auto Complete 
	 Cursor cursor = dbHelper.searchActiveTransports("");
     String[] from = { LocalDatabase.transportNameColumn};
     int[] to = {R.id.listTextView};
     
     SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.textview_for_listview, cursor, from, to,0);
     transportView.setAdapter(adapter);
     // The converter turns a chosen cursor row into the text placed in the field, and the filter
     // provider returns a new cursor for the typed text; both receive this activity.
     adapter.setCursorToStringConverter(new  ConfirmOrderStringConverter(this));
     adapter.setFilterQueryProvider(new OrderProductFilterProvider(this));
     // Set transport, dispatch period and others from sharedpref
     prefs=getSharedPreferences(BaseApplication.orderKey,Context.MODE_APPEND);
     Boolean saved= prefs.getBoolean("saved", false);
     // Values are restored only after saveOrderDetails has run at least once, for example on an
     // earlier pause.
     if(saved)
     {
    	
    	 transport=prefs.getString("orderTransport","");
    	 dispatchPeriod= prefs.getString("orderDispatchPeriod","");
    	 others=prefs.getString("orderOthers","");
    	 
    	 transportView.setText(transport);
    	 dispatchView.setText(dispatchPeriod);
    	 othersView.setText(others);
    	 //Check for transport
    	 if(transport.equals("")||transport.isEmpty())
    	 {
    		// With no saved transport, the account's transport is looked up by the account id in
    		// the data preferences; a missing id reads as 0.
    		SharedPreferences  accountPrefs =context.getSharedPreferences(BaseApplication.dataKey,Context.MODE_APPEND);
     		 int accountId=accountPrefs.getInt(BaseApplication.accountIdKey, 0x00);
     	 	transport=dbHelper.getAccountTransport(accountId);
     	 		
    	 }
    	 // If the transport is still empty after the fallback, the field is marked Required and
    	 // focused; otherwise the value found is shown and any error is cleared.
    	 if(transport.equals(""))
    	 {
    		transportView.setError("Required");
    		transportView.requestFocus();
    	 }
         else
         {
        	transportView.setText(transport);
        	transportView.setError(null);
         }
     }
     // Add Products List 
    productTable=(TableLayout) this.findViewById(R.id.displayProductList);
	try{
		// A missing key yields "[]", an empty array, so no rows are built, the table keeps its
		// layout children and the total text is left unchanged.
		JSONArray productsArray=	new JSONArray(productPrefs.getString("productArray", "[]"));
	if(productsArray!=null&&productsArray.length()>0)
		{
			productTable.removeAllViews();
			productList=new ArrayList();
			double rate,discount;
			Double quantity=0.0;
			   for(int i=0;i<productsArray.length();i++)
			   {
				    OrderRecord  or=new  OrderRecord();
				   productItemView = getLayoutInflater().inflate(R.layout.list_product_view_display, null);  		
					      // Each element needs prod_id, name, qty, rate, discount and
					      // offer_discount. A missing or wrongly typed key throws JSONException,
					      // which ends the loop, keeps the rows already added, and skips the total
					      // text and the note visibility.
					      JSONObject product=productsArray.getJSONObject(i);
					      	int prod_id=product.getInt("prod_id");
					        String prod_name=product.getString("name");
					       	quantity=product.getDouble("qty");
					       	rate=product.getDouble("rate");
					      	discount=product.getDouble("discount");
					       	 //discount and offer discount added and set in discountview   		
					       	double offerDiscount=product.getDouble("offer_discount");
					       	discount=discount+offerDiscount;
					        // 	Find TextView
					        nameView=	(TextView)productItemView.findViewById(R.id.finalProductName);
					        quantityView=	(TextView)productItemView.findViewById(R.id.finalProductQuantityValue);
					        rateView=	(TextView)productItemView.findViewById(R.id.finalProductRateValue);
					        discountView=	(TextView)productItemView.findViewById(R.id.finalProductDiscountValue);
					        amountView=(TextView)productItemView.findViewById(R.id.finalProductAmountValue);
					        //Set Text
					        nameView.setText(prod_name);
					        quantityView.setText(""+quantity);
					        rateView.setText(""+rate);
					        discountView.setText(""+discount); // sum of discount and offerdiscount
					        	
					        //calculate amount
					      double  productTotalAmount=quantity*rate-(quantity*rate)*(discount/100);
					        // Rounding to 15 significant digits first turns binary noise such as
					        // 0.28999999999999998 into 0.29 before the DOWN cut to two places;
					        // real extra digits are cut, so 12.349 shows 12.34.
					        amountView.setText(""+ new BigDecimal(productTotalAmount, new MathContext(15)).setScale(2, RoundingMode.DOWN));
					        	or.setProductId(prod_id);
					        	or.setProductName(prod_name);
					        	or.setQuantity(quantity);
					        	or.setRate(rate);
					        	or.setDiscount(discount); //discount and offerDiscount are added
					        	
					    //create TableRow    
					      	productRow=new TableRow(context);
					      // Each row id is the array index, so rows are numbered 0 to length-1.
					      productRow.setId(i);
					        productRow.setLayoutParams(new ViewGroup.LayoutParams(
					        		ViewGroup.LayoutParams.MATCH_PARENT,
					                ViewGroup.LayoutParams.WRAP_CONTENT));
					        // calculate net amount
					        totalAmount=totalAmount+productTotalAmount;
					        productRow.addView(productItemView);
					        productTable.addView(productRow);
					        productList.add(or);
			   }					
			    // Calling toString on the fromHtml result drops the bold styling, so the view
			    // receives plain text.
			    String displayAmount=	Html.fromHtml("Total Amount : " + "<b>"+new BigDecimal(totalAmount, new MathContext(15)).setScale(2, RoundingMode.DOWN)+"</b>").toString();
			   
			    totalAmountView.setText(displayAmount);
		}
		
	if(showNote)
	{
			noteView.setVisibility(View.VISIBLE);
	}
	else
		noteView.setVisibility(View.GONE);	
		  
  }
    	    catch (JSONException e)
    	    {
	   	Log.e(BaseApplication.logTag,"JSON err : "+e.getMessage());
    	    }

     
     
}
    
@Override
public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
{
	MenuInflater inflater=getSupportMenuInflater();
    inflater.inflate(R.menu.display_order_product,menu);  	
	return super.onCreateOptionsMenu(menu);
}
   
  @Override
public boolean onKeyDown(int keyCode,KeyEvent event)
  {
	boolean handled=false;
	
	// Back goes to product selection instead of the default finish; other keys return false
	// without calling the superclass.
	switch(keyCode)
	{
	
		case KeyEvent.KEYCODE_BACK:
			returnToProductSelection();
			handled=true;
			break;
			
			default :
	}
	return handled;	  
  }
 @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
    {
    	switch(item.getItemId())
    	{
    		case android.R.id.home:
    			returnToProductSelection();
    		break;
    		
    		
    		case R.id.menu_orderproductFinal:
    			
     				
    			// The header fields are set from the current inputs before SaveOrderTask starts
    			// with this activity; orderDate is a yyyy-MM-dd HH:mm:ss timestamp, unlike the
    			// dd-MM-yyyy date on screen.
    			transport=transportView.getText().toString();
				orderDate=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				dispatchPeriod=dispatchView.getText().toString();
				others=othersView.getText().toString();
     		    new SaveOrderTask(this).execute(); 		    			
    		break;
    		
    		case R.id.menu_help:
    			new HelpPdfManager(context).showComingSoonToast();
    		    break;    
    		    
    	}
    
		// Returns true for any item, listed or not, without calling the superclass.
		return true;
    	
    }
    
    	@Override
    	public void onPause()
    	{
    		super.onPause();
    		   Log.d(BaseApplication.logTag, "Pause");
    		// Saved on each pause so that onCreate can restore the typed values later.
    		saveOrderDetails();
   		 
   		 // Closed only if still open; onResume reopens it so the activity can come back without a
   		 // new onCreate.
   		 if(dbHelper.database.isOpen())
   		  dbHelper.close(); 
    	}
    	@Override
    	public void onResume()
    	{
    		super.onResume();
    		
    		
    		if(!dbHelper.database.isOpen())
				dbHelper.open();
    	}

}
