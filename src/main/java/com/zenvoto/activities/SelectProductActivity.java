/*
 * Lets the user pick products and quantities for an order. onCreate opens the local database,
 * restores earlier picks from the product preferences into selectedProducts, and fills the
 * category spinner; searches then append pages of OrderRecords to the products list that
 * ProductAdapter shows. Quantity edits and focus loss go through saveRow, which updates
 * selectedProducts and commits a saved flag and a count. The go-to-order action writes all picks
 * back as JSON and opens ConfirmOrderProductActivity, while back and home ask before discarding
 * the order.
 */
package com.zenvoto.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.koops.rmeng.customer.R;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.help.HelpPdfManager;
import com.zenvoto.model.OrderLine;
import com.zenvoto.model.OrderRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectProductActivity extends SherlockActivity {

	RelativeLayout parentLayout;
	LinearLayout progressBar;
	/**
	 * When set, onPause saves the holder tagged on its first child.
	 */
	RelativeLayout focusedRow;
	SearchView searchView;
	Spinner categorySpinner;
	GridView productGrid;
	/**
	 * Text filter for searchProducts; empty means no text filter. The query listener and
	 * onNewIntent set it before searching.
	 */
	String searchText = "";
	/**
	 * Keyed by product server id. Holds an OrderRecord only for products with a positive quantity.
	 */
	SparseArray selectedProducts;
	ProductAdapter adapter;
	ArrayList products = new ArrayList();
	/**
	 * The last page fetched; its count, 30 for a full page, tells ProductScrollListener whether
	 * more may follow.
	 */
	Cursor productCursor;
	Context context;
	com.androidquery.AQuery imageLoader;
	SharedPreferences prefs;
	SharedPreferences settingsPrefs;
	/**
	 * Editor over the same productKey file as prefs; saveRow, the go-to-order action and the
	 * cancel dialog all write through it.
	 */
	SharedPreferences.Editor prefsEditor;
	LocalDatabase database;
	int categoryId;
	/**
	 * gridView picks two columns and the catalog row layout; hidePrices and hasOffers steer
	 * ProductAdapter's price display; bundleFilter and categoryId go into every search;
	 * loadingMore blocks a second page load and adds a pause in searchProducts.
	 */
	boolean gridView = false,
			loadingFlag = false,
			hasOffers = false,
			hidePrices = false,
			bundleFilter = false,
			loadingMore = false,
			hasProducts, hasCategories;

	/**
	 * offset counts products already loaded and is where the next page starts.
	 */
	int offset = 0, resultCount = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_product);

		// INITIALIZE TOOLS
		context = getApplicationContext();
		database = new LocalDatabase(context);
		database.open();
		prefsEditor = getSharedPreferences (BaseApplication.productKey, Context.MODE_APPEND).edit();
		prefs = getSharedPreferences(BaseApplication.productKey, Context.MODE_APPEND);
		settingsPrefs = getSharedPreferences (BaseApplication.dataKey, Context.MODE_APPEND);

		hidePrices = settingsPrefs.getBoolean(BaseApplication.priceDisplayKey, false);
		// Any non-zero company discount status turns on offer mode, which hides per-item discount
		// display.
		hasOffers = database.getCompanyDiscountStatus() != 0;
		bundleFilter = database.getSortCategoryWise() != 0;
		
		// DEFINE ALL WIDGETS
		parentLayout = (RelativeLayout) findViewById (R.id.productParentView);
		categorySpinner = (Spinner) findViewById (R.id.categorySpinner);
		productGrid = (GridView) findViewById (R.id.productList);
		progressBar = (LinearLayout) findViewById (R.id.productProgressBar);

		// DETERMINE LIST STYLE AND INITIALIZE ADAPTERS
		int viewCount = gridView ? 2 : 1;
		productGrid.setNumColumns(viewCount);
		// Caps concurrent AQuery network requests at 8 and each bitmap cache at 50 entries.
		com.androidquery.callback.AjaxCallback.setNetworkLimit(8);
		com.androidquery.callback.BitmapAjaxCallback.setIconCacheLimit(50);
		com.androidquery.callback.BitmapAjaxCallback.setCacheLimit(50);
		imageLoader = new com.androidquery.AQuery(context);

		// IF NO CATEGORIES ARE AVAILABLE, NOTIFY USER
		Cursor categoryCursor = database.getActiveCategories();
		Log.d (BaseApplication.logTag, "Cat Rows : " + categoryCursor.getCount());
		if (categoryCursor != null && categoryCursor.getCount() > 0) {
			// The adapter, picks map and spinner are built only when categories exist; otherwise
			// adapter and selectedProducts stay null and the menu hides search, view change and
			// go-to-order.
			adapter = new ProductAdapter(this, products);
			productGrid.setAdapter(adapter);
			hasCategories = true;

			// NOW INITIALIZE SELECTED PRODUCTS DATA ARRAY FROM GLOBAL PREFERENCES
			selectedProducts = new SparseArray();
							
			try {
				// Restores picks written by an earlier go-to-order; with nothing stored the
				// default "[]" yields none. Each entry needs all eight keys, and a missing one
				// ends the loop through the catch, keeping the records read before it.
				JSONArray previousArray = new JSONArray (prefs.getString("productArray",
					(new JSONArray()).toString()));
				for (int i = 0; i < previousArray.length(); i++) {
					OrderRecord record = new OrderRecord();

					record.setProductId(previousArray.getJSONObject(i).getInt("prod_id"));
					record.setProductName(previousArray.getJSONObject(i).getString("name"));
					record.setQuantity(previousArray.getJSONObject(i).getDouble("qty"));
					record.setDiscount(previousArray.getJSONObject(i).getDouble("discount"));
					record.setOfferDiscount(previousArray.getJSONObject(i).getDouble("offer_discount"));
					record.setBundleQuantity(previousArray.getJSONObject(i).getInt("bundle_qty"));
					record.setRate(previousArray.getJSONObject(i).getDouble("rate"));
					record.setStock(previousArray.getJSONObject(i).getDouble("stock"));
					// Keyed by prod_id, so a duplicate id keeps the later entry.
					selectedProducts.put(previousArray.getJSONObject(i).getInt("prod_id"), record);
				}
			} catch (JSONException err) {Log.d (BaseApplication.logTag, "Json Err." + err.getLocalizedMessage());}

			// NOW CREATE CATEGORY SPINNER AND HANDLE FILTER ACCORDINGLY
			ArrayList lines = new ArrayList ();
			// Position 0 is an "All Category" entry with id 0. The other entries carry the
			// category server id.
			OrderLine hintLine = new OrderLine();
			hintLine.setId(0);
			hintLine.setDescription("All Category");
			lines.add(hintLine);

			// Entries after "All Category" follow the cursor order of the active categories.
			for (categoryCursor.moveToFirst(); ! categoryCursor.isAfterLast(); categoryCursor.moveToNext()) {
				OrderLine line = new OrderLine();
				line.setId(categoryCursor.getInt (categoryCursor.getColumnIndex (LocalDatabase.productCategoryServerIdColumn)));
				line.setDescription(categoryCursor.getString (categoryCursor.getColumnIndex (LocalDatabase.productCategoryNameColumn)));
				lines.add(line);
			}

			ProductListAdapter productListAdapter = new ProductListAdapter(this, lines);
			categorySpinner.setAdapter (productListAdapter);
			categorySpinner.setOnItemSelectedListener(new ProductSelectListener (this));
			productGrid.setOnScrollListener(new ProductScrollListener (this));
			// Rebuilds the menu so onPrepareOptionsMenu applies hasCategories.
			supportInvalidateOptionsMenu();
			
			categorySpinner.setVisibility (View.VISIBLE);
			findViewById (R.id.productIfNoAvailable).setVisibility (View.GONE);
			
		} else {
			hasCategories = false;
			supportInvalidateOptionsMenu();
			categorySpinner.setVisibility (View.GONE);
			findViewById (R.id.productIfNoAvailable).setVisibility (View.VISIBLE);
			((TextView) findViewById (R.id.productIfNoAvailable)).setText(getString (R.string.error_no_category));
		}
		categoryCursor.close();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Select Products");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_order_product, menu);

		// INITIALIZE SEARCH VIEW
		searchView = (SearchView) menu.findItem(R.id.menu_all_order_search).getActionView();
		searchView.setInputType (InputType.TYPE_CLASS_TEXT);
		searchView.setQueryHint ("Enter Product Name/Code");
		// Runs before the listener is attached at the end of this method, so clearing the box
		// starts no search.
		searchView.setQuery ("", false);

		SearchManager s = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
		// Ties the view to this activity's searchable configuration, so a submitted query is sent
		// as an ACTION_SEARCH intent.
		searchView.setSearchableInfo (s.getSearchableInfo (getComponentName()));
		searchView.setOnQueryTextListener (new ProductQueryListener (this));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens the cancel dialog instead of finishing; other keys return false and
		// stay with the system.
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				showCancelDialog();
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent (intent);

		if (Intent.ACTION_SEARCH.equals (intent.getAction())) {
			searchText = intent.getStringExtra (SearchManager.QUERY);
			// The query "all" means no text filter.
			searchText = (searchText.equals("all") ? "" : searchText);
			searchView.setQuery(searchText, false);
			// Starts over from the first page, the same way the query listener does.
			offset = 0;
			products.clear();
			searchProducts();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_help:
				(new HelpPdfManager (context)).showComingSoonToast();
				break;
			case R.id.menu_change_view:
				// The adapter is set again so every row inflates anew with the other layout;
				// recycled views would keep their old layout, since getView picks it only for new
				// views.
				gridView = ! gridView;
				supportInvalidateOptionsMenu();
				int viewCount = gridView ? 2 : 1;
				productGrid.setNumColumns(viewCount);
				productGrid.setAdapter(adapter);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				break;
			case R.id.menu_go_to_order:
				Toast toast = Toast.makeText (context, "", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
								

				// saved comes from saveRow and count is the size of selectedProducts at that save,
				// so a count of zero means no product is picked.
				if (prefs.getBoolean("saved", false)) {
					if (prefs.getInt("count", 0) == 0) {
						toast.setText ("No Product Selected");
						toast.show();
					} else {
						JSONArray productArray = new JSONArray();
						JSONObject object = new JSONObject();

						// Writes every pick with the same eight keys onCreate reads back, so
						// returning to this screen restores them.
						for (int i = 0; i < selectedProducts.size(); i++) {
							Log.d (BaseApplication.logTag, "Product ID " + ((OrderRecord) selectedProducts.get(selectedProducts.keyAt (i))).getProductId());
							try {
								object = new JSONObject();
								object.put("prod_id", ((OrderRecord) selectedProducts.get(selectedProducts.keyAt(i))).getProductId());
								object.put("name", ((OrderRecord) selectedProducts.get(selectedProducts.keyAt(i))).getProductName());
								object.put("qty", ((OrderRecord) selectedProducts.get(selectedProducts.keyAt(i))).getQuantity());
								object.put("discount", ((OrderRecord) selectedProducts.get(selectedProducts.keyAt(i))).getDiscount());
								object.put("offer_discount", ((OrderRecord) selectedProducts.get(selectedProducts.keyAt(i))).getOfferDiscount());
								object.put("bundle_qty", ((OrderRecord) selectedProducts.get(selectedProducts.keyAt(i))).getBundleQuantity());
								object.put("rate", ((OrderRecord) selectedProducts.get(selectedProducts.keyAt(i))).getRate());
								object.put("stock", ((OrderRecord) selectedProducts.get(selectedProducts.keyAt(i))).getStock());
								productArray.put (object);

							} catch (JSONException err) {Log.e (BaseApplication.logTag, "Error in converting json : " + err.getLocalizedMessage());}
						}

						Log.d (BaseApplication.logTag, "Sending JSON String : " + productArray.toString());
						prefsEditor.putString("productArray", productArray.toString());
						// commit writes synchronously, so the array is stored before
						// ConfirmOrderProductActivity starts.
						prefsEditor.commit();
						startActivity (new Intent (this, ConfirmOrderProductActivity.class));
						overridePendingTransition(R.anim.left_in, R.anim.left_out);
					}
				} else {
					toast.setText("No Product Selected");
					toast.show();
				}
				break;
			case android.R.id.home:
				showCancelDialog();
				break;
		}
		return true;
	}

	public void onPause() {
		super.onPause();

		// The connection closes on each pause; searchProducts reopens it when needed.
		if (database != null) {
			database.close();
		}

		if (focusedRow != null) {
			saveRow ((ProductViewHolder) focusedRow.getChildAt(0).getTag());
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuItem changeViewItem = menu.findItem(R.id.menu_change_view);
		changeViewItem.setChecked (gridView);
		
		if (gridView) {
			changeViewItem.setIcon (R.drawable.ic_action_collections_view_as_list);
		} else {
			changeViewItem.setIcon (R.drawable.ic_action_collections_view_as_grid);
		}
		
		// All four order items show only when categories exist.
		changeViewItem.setVisible (hasCategories);
		
		menu.findItem (R.id.menu_change_view).setVisible (hasCategories);
		menu.findItem (R.id.menu_all_order_search).setVisible (hasCategories);
		menu.findItem (R.id.menu_go_to_order).setVisible (hasCategories);
		
		return super.onPrepareOptionsMenu(menu);
	}

	public void onStop() {
		super.onStop();

		if (database != null) {
			database.close();
		}
	}
	
	final void searchProducts() {
		// onPause and onStop close the connection, so it is reopened here on demand.
		if (! database.database.isOpen()) {
			database.open();
		}

		Log.d (BaseApplication.logTag, "Searching for : " + searchText);
		// Only the newest page's cursor stays open; the previous one is closed before the next
		// query.
		if (productCursor != null) {
			productCursor.close();
		}
		productCursor = database.searchProducts (categoryId, searchText, bundleFilter, offset);
		Log.d (BaseApplication.logTag, "Count of Product : " + productCursor.getCount());
		
		if (productCursor != null && productCursor.getCount() > 0) {
			productCursor.moveToFirst();
			while (! productCursor.isAfterLast()) {
				OrderRecord record = new OrderRecord();
				
				record.setProductId (productCursor.getInt (productCursor.getColumnIndex (LocalDatabase.productServerIdColumn)));
				record.setProductName (productCursor.getString (productCursor.getColumnIndex (LocalDatabase.productNameColumn)));
				// Null code, image url, description, offer discount and stock become empty text or
				// 0, so ProductAdapter can call isEmpty and compare numbers without null checks.
				record.setProductCode(productCursor.isNull (productCursor.getColumnIndex (LocalDatabase.productCodeColumn)) ? "" : productCursor.getString (productCursor.getColumnIndex (LocalDatabase.productCodeColumn)));
				record.setImageUrl (productCursor.isNull (productCursor.getColumnIndex (LocalDatabase.productImageUrlColumn)) ? "" : productCursor.getString (productCursor.getColumnIndex (LocalDatabase.productImageUrlColumn)));
				// Quantity starts at 0; ProductAdapter takes any picked quantity from
				// selectedProducts instead.
				record.setQuantity(0);
				record.setRate(productCursor.getDouble (productCursor.getColumnIndex (LocalDatabase.productRateColumn)));
				record.setDiscount(productCursor.getDouble (productCursor.getColumnIndex (LocalDatabase.productDiscountColumn)));
				record.setOfferDiscount(productCursor.isNull (productCursor.getColumnIndex (LocalDatabase.productOfferDiscountColumn)) ? 0 : productCursor.getDouble (productCursor.getColumnIndex (LocalDatabase.productOfferDiscountColumn)));
				record.setBundleQuantity(productCursor.getInt (productCursor.getColumnIndex (LocalDatabase.productBundleQuantityColumn)));
				record.setDescription(productCursor.isNull (productCursor.getColumnIndex (LocalDatabase.productDescriptionColumn)) ? "" : productCursor.getString (productCursor.getColumnIndex (LocalDatabase.productDescriptionColumn)));
				record.setStock(productCursor.isNull (productCursor.getColumnIndex (LocalDatabase.productStockColumn)) ? 0 : productCursor.getDouble (productCursor.getColumnIndex (LocalDatabase.productStockColumn)));
				record.setIsNew(productCursor.getInt (productCursor.getColumnIndex (LocalDatabase.productIsNewColumn)));
				
				// Pages accumulate in products; a new search must clear the list and reset offset
				// first.
				products.add (record);

				productCursor.moveToNext();
			}

			hasProducts = true;
		} else {
			hasProducts = false;
		}
		
		// Example: a full page of 30 then a page of 12 leave offset at 42, and the short page
		// stops ProductScrollListener from asking for more.
		offset += productCursor.getCount();
		// With loadingMore set, the calling thread waits a second before the view update is
		// posted.
		if (loadingMore) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ignored) {}
		}

		// Views may be touched only on the UI thread, and the scroll listener runs loadMoreTask on
		// its own thread, so the refresh goes through ProductVisibilityRunnable.
		runOnUiThread (searchResultsUpdater);
	}

	private Runnable searchResultsUpdater = new ProductVisibilityRunnable (this);

	/**
	 * Started on a new thread by ProductScrollListener when the list rests at its end.
	 */
	Runnable loadMoreTask = new ReloadProductsRunnable (this);

	/**
	 * Yes clears the stored picks and returns to FragmentChangeActivity; No only closes the
	 * dialog.
	 */
	private void showCancelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder (this);
		builder.setTitle("Cancel Order");
		builder.setMessage("Are you sure want to Cancel this Order?");
		builder.setIcon (getResources().getDrawable (R.drawable.ic_alerts_and_states_warning));
		builder.setPositiveButton ("Yes", new CancelOrderConfirmListener (this))
			.setNegativeButton ("No", new CancelOrderDismissListener (this));
		builder.create().show();
	}

	/**
	 * Syncs one row into selectedProducts: a positive quantity stores a fresh OrderRecord built
	 * from the holder, while an empty, zero or negative entry removes the product. Example: "2.5"
	 * stores quantity 2.5 and "0" removes it. The stored name is the row's shown text, so it
	 * includes any "[code] " prefix.
	 */
	final void saveRow(ProductViewHolder holder) {
		OrderRecord record = new OrderRecord();
		int productId = holder.productId;
		String imageUrl = holder.imageUrl;
		String productName = holder.nameText.getText().toString();
		double productSaleRate = holder.rate;
		String enteredQty = holder.quantityInput.getText().toString();
		int bundleQty = holder.bundleQuantity;
		double offerDiscountRate = holder.offerDiscount;
		double productDiscountRate = holder.discount;
		double productStockQty = holder.stock;
		
		if (TextUtils.isEmpty (enteredQty) || !(Double.parseDouble (enteredQty) > 0)) {
			// Removing a product that was never picked leaves the map unchanged.
			selectedProducts.remove (productId);
		} else {
			record.setProductId (productId);
			record.setProductName (productName);
			record.setRate (productSaleRate);
			record.setQuantity (Double.parseDouble (enteredQty));
			record.setBundleQuantity (bundleQty);
			record.setDiscount (productDiscountRate);
			record.setOfferDiscount (offerDiscountRate);
			record.setImageUrl (imageUrl);
			record.setStock (productStockQty);
			selectedProducts.put(productId, record);
		}

		// These are the two keys the go-to-order action checks; the pick list itself is written
		// only by that action.
		prefsEditor.putBoolean("saved", true);
		prefsEditor.putInt("count", selectedProducts.size());
		prefsEditor.commit();
	}
}
