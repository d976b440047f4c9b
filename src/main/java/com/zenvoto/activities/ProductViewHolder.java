/*
 * Caches the child views of one product list row so the row can be bound without repeated lookups.
 * It also carries that row's product values, such as id, image URL, rate, stock, discounts, bundle
 * size and new flag.
 */
package com.zenvoto.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koops.rmeng.customer.R;

/**
 *         View Holder for a product list row
 *
 */
class ProductViewHolder {

    /**
     * The constructor sets none of the value fields; they keep their defaults (0 or null) until
     * whoever binds the row fills them.
     */
    int productId;
    ImageView productImage, isNewImage;
    LinearLayout middleLayout, editTextAboveLayout;
    TextView nameText, stockText, discountText, offerDiscountText, rateText, originalRateText, bundleQtyText, amountText, priceTagTitle;
    EditText quantityInput;
    /**
     * Held next to productImage so the row keeps the URL of the image it shows.
     */
    String imageUrl;
    /**
     * Numeric values of the product kept with the row, apart from the text shown in the TextViews.
     */
    double rate, stock, discount, offerDiscount;
    int bundleQuantity, isNew;

    /**
     * Constructor
     * Initialize All VIews
     *
     * @param v : List view row
     */
    public ProductViewHolder(View v) {


        // Every lookup assumes the row was inflated from the layout that declares these ids; an id
        // missing from the row leaves its field null.
        isNewImage = (ImageView) v.findViewById(R.id.productIsNewImageView);
        productImage = (ImageView) v.findViewById(R.id.productImage);
        nameText = (TextView) v.findViewById(R.id.productNameTextView);
        stockText = (TextView) v.findViewById(R.id.productStockTextView);

        quantityInput = (EditText) v.findViewById(R.id.productQuantityValue);

        rateText = (TextView) v.findViewById(R.id.productRateValue);
        discountText = (TextView) v.findViewById(R.id.productDiscountValue);
        offerDiscountText = (TextView) v
                .findViewById(R.id.productOfferDiscountTextViewValue);
        originalRateText = (TextView) v.findViewById(R.id.productOriginalRateValue);

        bundleQtyText = (TextView) v.findViewById(R.id.productBundleQtyView);
        amountText = (TextView) v.findViewById(R.id.productAmountValue);
        priceTagTitle = (TextView) v.findViewById(R.id.productPriceTagTitle);

        // Container layouts are kept so the row's sections can be changed as a whole.
        middleLayout = (LinearLayout) v.findViewById(R.id.productViewMiddle);
        editTextAboveLayout = (LinearLayout) v
                .findViewById(R.id.productEditTextViewAbove);
    }

}
