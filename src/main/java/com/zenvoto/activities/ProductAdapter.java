/*
 * Binds OrderRecord items to list or catalog rows for SelectProductActivity. Each inflated view
 * gets one ProductViewHolder, kept as the view's tag and refilled on every bind; the holder is
 * also tagged onto the row's widgets so the focus, text and click listeners can find it. Prices
 * come from the record's rate and its two percentage discounts, and a quantity already picked is
 * read back from the activity's selectedProducts, so recycled rows show the user's entries.
 */
package com.zenvoto.activities;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.koops.rmeng.customer.R;
import com.zenvoto.model.OrderRecord;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;

class ProductAdapter extends BaseAdapter {

	/**
	 * The same list object the activity fills in searchProducts and empties for a new search.
	 */
	ArrayList items;
	/**
	 * Scratch values for the row being bound, overwritten by each getView call.
	 */
	double selectedQty, rate, discount, offerDiscount, lineTotal;
	final SelectProductActivity activity;
	ProductViewHolder currentRow;
	private LayoutInflater inflater = null;

	public ProductAdapter (SelectProductActivity activity, ArrayList aItems) {
		super();
		this.activity = activity;
		items = aItems;
		inflater = (LayoutInflater) activity.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem (int position) {
		return items.get (position);
	}

	public long getItemId (int position) {
		return position;
	}

	public View getView (int position, View itemView, ViewGroup parent) {
		OrderRecord record;
		// A new view gets its own holder and one QuantityWatcher; recycled views reuse both, so
		// the watcher always acts on whatever product the holder now carries.
		if (itemView == null) {
			itemView = activity.gridView ? inflater.inflate (R.layout.list_product_view_catalog, null) : inflater.inflate (R.layout.list_product_view, null);
			currentRow = new ProductViewHolder (itemView);
			currentRow.quantityInput.addTextChangedListener(new QuantityWatcher (activity, currentRow));
			itemView.setTag (currentRow);
		} else {
			currentRow = ((ProductViewHolder)itemView.getTag());
		}

		record = (OrderRecord) items.get(position);
		currentRow.productId = record.getProductId();
		currentRow.imageUrl = record.getImageUrl();
		currentRow.stock = record.getStock();
		currentRow.rate = record.getRate();
		currentRow.offerDiscount = record.getOfferDiscount();
		currentRow.bundleQuantity = record.getBundleQuantity();
		currentRow.isNew = record.getIsNew();
		currentRow.discount = record.getDiscount();

		currentRow.isNewImage.setVisibility(currentRow.isNew == 1 ? View.VISIBLE : View.GONE);
		// Example: ".../product_image/a.jpg" becomes ".../product_image/medium/a.jpg"; an empty
		// url stays empty.
		currentRow.imageUrl = (currentRow.imageUrl.isEmpty() ? "" : currentRow.imageUrl.replace ("product_image/", "product_image/medium/"));

		// Memory and file caching on, no target width, and the no_image drawable as both fallback
		// and preset bitmap.
		activity.imageLoader.id(currentRow.productImage).image(currentRow.imageUrl, true, true, 0, R.drawable.no_image,
			BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_image), com.androidquery.AQuery.FADE_IN);

		currentRow.productImage.setTag(currentRow);
		// A new listener on each bind captures this position, so a recycled row opens the preview
		// at the item it now shows.
		currentRow.productImage.setOnClickListener (new ProductImageClickListener (this, position));

		if (currentRow.stock > 0){
			if (currentRow.stock > 99999) {
				// Example: 250000.0 shows as "250k+", and a stock of 2500000.0 as "2500k+".
				currentRow.stockText.setText("Stock: " + (long) (currentRow.stock / 1000) + "k+");
			} else {
				currentRow.stockText.setText("Stock: " + String.valueOf (currentRow.stock));
			}
			
			currentRow.stockText.setVisibility(View.VISIBLE);
		} else {
			currentRow.stockText.setVisibility(View.GONE);
		}
			
		String productCode = record.getProductCode();
		// Example: code "A12" and name "Bolt" give "[A12] Bolt"; an empty code or the text "null"
		// gives just "Bolt".
		productCode = (productCode.isEmpty() || productCode.equals("null") ? "" : "[" + productCode + "] ");
		currentRow.nameText.setText(productCode + record.getProductName());

		if (currentRow.bundleQuantity > 0) {
			currentRow.bundleQtyText.setText("Packing Qty: " + currentRow.bundleQuantity);
			currentRow.bundleQtyText.setVisibility(View.VISIBLE);
		} else {
			currentRow.bundleQtyText.setVisibility(View.INVISIBLE);
		}

		currentRow.quantityInput.setTag (currentRow);

		currentRow.quantityInput.setOnFocusChangeListener(new ProductFocusListener (this));
		currentRow.rateText.setTag (currentRow);
		currentRow.discountText.setTag (currentRow);
		currentRow.offerDiscountText.setTag (currentRow);

		// INITIALIZE QUANTITY AMOUNT AND RATES
		selectedQty = 0;
		rate = record.getRate();
		discount = record.getDiscount();
		offerDiscount = record.getOfferDiscount();

		if (offerDiscount > 0){
			currentRow.offerDiscountText.setText(offerDiscount + "% off");
			currentRow.offerDiscountText.setVisibility(View.VISIBLE);
		} else {
			currentRow.offerDiscountText.setVisibility(View.INVISIBLE);
		}

		// CALCULATE RATES AND DISCOUNTS
		if (! activity.hidePrices) {
			currentRow.editTextAboveLayout.setVisibility(View.VISIBLE);
			// Without company offers, a struck-through original rate and the item discount show
			// only when discount is above 0; with offers, the price tag title replaces them.
			if (! activity.hasOffers) {
				currentRow.priceTagTitle.setVisibility(View.GONE);

				if (discount > 0) {
					currentRow.middleLayout.setVisibility(View.VISIBLE);
					currentRow.originalRateText.setVisibility(View.VISIBLE);
					currentRow.originalRateText.setText("Rs." + rate);
					currentRow.originalRateText.setPaintFlags(currentRow.originalRateText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					currentRow.discountText.setVisibility(View.VISIBLE);
					currentRow.discountText.setText("(" + discount + "%)");
				} else {
					currentRow.originalRateText.setVisibility(View.INVISIBLE);
					currentRow.middleLayout.setVisibility(View.INVISIBLE);
					currentRow.discountText.setVisibility(View.INVISIBLE);
				}

			} else {
				currentRow.priceTagTitle.setVisibility(View.VISIBLE);
				currentRow.originalRateText.setVisibility(View.INVISIBLE);
				currentRow.middleLayout.setVisibility(View.INVISIBLE);
				currentRow.discountText.setVisibility(View.INVISIBLE);
			}
		} else {
			currentRow.editTextAboveLayout.setVisibility(View.INVISIBLE);
			currentRow.middleLayout.setVisibility(View.INVISIBLE);
		}

		// Net unit rate truncated to two places. Example: rate 200, discount 10, offer 5 gives 200
		// - 200*15/100 = 170, shown as "170.00"; QuantityWatcher parses this text back as its
		// rate.
		currentRow.rateText.setText("" + new BigDecimal (rate - rate * (discount + offerDiscount) / 100, new MathContext(15)).setScale(2, RoundingMode.DOWN));
		// Setting the quantity text fires this row's QuantityWatcher, which calls saveRow; the
		// holder and rate text are refilled above first so that save applies to this product, and
		// an empty text removes it.
		record = (OrderRecord) activity.selectedProducts.get(currentRow.productId, null);
		
		if (record != null) {
			selectedQty = record.getQuantity();
			currentRow.quantityInput.setText("" + selectedQty);
		} else {
			currentRow.quantityInput.setText("");
		}

		// Example: quantity 3 at the rate above gives 600 - 600*0.15 = 510, shown as "Rs.510.00".
		lineTotal = ((selectedQty * rate) - ((selectedQty * rate)) * ((discount + offerDiscount) / 100));
		currentRow.amountText.setText("Rs." + new BigDecimal(lineTotal, new MathContext(15)).setScale(2, RoundingMode.DOWN));
		return itemView;
	}
}
