/*
 * Keeps a local SQLite copy of many record types: products, categories, images, accounts, orders
 * and their lines, deliveries, logs, messages, attachments, news, staff, transports, users,
 * devices and company settings. It also answers the queries run against that copy. open() must run
 * before any other method, since they all go through the database field it sets. JSON arrays are
 * loaded by the import methods, which insert each array in one transaction through a single
 * compiled statement; single rows go through insert and update methods, and queries hand back
 * Cursors or plain values. Several inserts turn a serverId of 0 and a null utp into NULLs, which
 * is exactly what the getUnsynced and ToSync queries select, and the sync update methods later
 * fill those columns in by local _id. The tables table keeps a last_id and utp per table name,
 * written by updateTableSync and returned as JSON by getTablesSyncStatus.
 */
package com.zenvoto.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zenvoto.config.BaseApplication;
import com.zenvoto.utils.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one helper and one SQLiteDatabase. The public static strings below are concatenated into
 * SQL text, so changing one changes every statement built from it. Table names such as product or
 * ordertab, and the column names written out inside some raw queries (getOrderLogs,
 * getOrderProductsPending, getProductSalesReport, updateTableSync, existsByServerId), are literals
 * and do not follow a renamed constant.
 */
public class LocalDatabase {

	/**
	 * Used only by open(), which hands it to the helper. insertOrderLog takes its own Context
	 * parameter, which shadows this field inside that method.
	 */
	public final Context context;

	/**
	 * Stays null until open() runs. Every query, insert, update and import below dereferences it
	 * without a check, so calling any of them first throws NullPointerException.
	 */
	public SQLiteDatabase database;
	/**
	 * Each open() call creates a new helper in this field, so close() closes only the most
	 * recently created one. Calling close() before any open() dereferences null.
	 */
	public DatabaseHelper dbHelper;

	/**
	 * Only stores the context; no database work happens until open().
	 */
	public LocalDatabase(final Context c) {
		context = c;
	}

	/**
	 * JSON key from which every import method reads each object's row id. That id is bound at
	 * position 1, which in each import is the table's server_id column. It is never a local _id.
	 */
	public static String idColumn = "id";
	public static String midColumn = "mid";

	// User Table Columns

	public static String usersIdColumn = android.provider.BaseColumns._ID;
	/**
	 * The users table columns. Constants built from BaseColumns._ID, such as usersIdColumn, name
	 * the local _id column. The server_id constants hold the id that arrives as the id key in JSON
	 * or as a serverId or id argument.
	 */
	public static String usersServerIdColumn = "server_id";
	public static String usersAccountIdColumn = "account_id";
	public static String usernameColumn = "username";
	public static String passwordColumn = "password";
	public static String usersUtpColumn = "utp";
	public static String usersStatusColumn = "status";

	// Company Table Columns

	public static String companyIdColumn = android.provider.BaseColumns._ID;
	/**
	 * Company columns. The single-value getters lower in the class (getCompanyName,
	 * getSortCategoryWise, getCompanyDiscountStatus) read only the first company row a query
	 * returns, and each supplies its own fallback for a NULL value or an empty table.
	 */
	public static String companyServerIdColumn = "server_id";
	public static String companyNameColumn = "name";
	public static String companyLogoColumn = "logo";
	public static String companyAddressColumn = "address";
	public static String companyCityColumn = "city";
	public static String companyStateColumn = "state";
	public static String companyCountryColumn = "country";
	public static String companyPincodeColumn = "pincode";
	public static String companyMobileColumn = "mobile";
	public static String companyPhoneColumn = "phone";
	/**
	 * Held as an integer. importCompanies binds 0 when the JSON value is null or absent, and
	 * getCompanyDiscountStatus reads 0 back for NULL or when the company table is empty.
	 */
	public static String companyDiscountStatusColumn = "discount_status_customer";
	public static String companyStatusColumn = "status";
	/**
	 * Same handling as the discount flag: importCompanies binds 0 for null or absent values, and
	 * getSortCategoryWise returns 0 for NULL or no company row.
	 */
	public static String companySortCategoryWiseColumn = "sort_category_wise";

	// Account Table Columns

	public static String accountIdColumn = android.provider.BaseColumns._ID;
	/**
	 * Account rows are looked up by server_id in updateAccount, getAccountTransport and
	 * getOutstandingAmount. getOrderDetails joins them to ordertab.account_id on the same column,
	 * so an order shows there only when its account row is present.
	 */
	public static String accountServerIdColumn = "server_id";
	public static String accountUserIdColumn = "user_id";
	public static String accountGroupIdColumn = "account_group_id";
	public static String accountImageColumn = "image";
	public static String accountNameColumn = "name";
	public static String accountAddressColumn = "address";
	public static String accountZipColumn = "zip";
	public static String accountAreaIdColumn = "area_id";
	public static String accountEmailColumn = "email";
	public static String accountPhoneColumn = "phone";
	public static String accountFaxColumn = "fax";
	public static String accountWebsiteColumn = "website";
	public static String accountPanColumn = "pan";
	public static String accountCstColumn = "cst";
	public static String accountTinColumn = "tin";
	public static String accountEccColumn = "ecc";
	public static String accountIescColumn = "iesc";
	public static String accountTransportColumn = "transport";
	public static String accountOtherColumn = "other";

	/**
	 * Written as a double by importAccounts, insertAccount and updateAccount, and read with
	 * getDouble by getOutstandingAmount, which falls back to 0.00.
	 */
	public static String accountOutstandingColumn = "outstanding";

	public static String accountItpColumn = "itp";
	public static String accountUtpColumn = "utp";
	public static String accountMitpColumn = "mitp";
	public static String accountStatusColumn = "status";

	// Account Device Table Columns

	public static String accountDeviceIdColumn = android.provider.BaseColumns._ID;
	/**
	 * Device rows are updated by server_id, but getDeviceStatus looks them up by device_id, a
	 * separate text column.
	 */
	public static String accountDeviceServerIdColumn = "server_id";
	public static String accountDeviceAccountIdColumn = "account_id";
	public static String deviceNameColumn = "device_name";
	public static String deviceIdColumn = "device_id";
	public static String lastActiveColumn = "last_active";

	public static String accountDeviceItpColumn = "itp";
	public static String accountDeviceUtpColumn = "utp";
	public static String accountDeviceStatusColumn = "status";

	// Message Table Columns

	public static String messageIdColumn = android.provider.BaseColumns._ID;
	/**
	 * A message can point at an order through order_id or through m_order_id.
	 * getUnsyncedMessagesToSend treats a row with both NULL as belonging to no order. seen, status
	 * and the ids are plain integers here.
	 */
	public static String messageServerIdColumn = "server_id";
	public static String messageSubColumn = "sub";
	public static String messageTextColumn = "message";
	public static String messageDateColumn = "date";
	public static String messageOrderIdColumn = "order_id";
	public static String messageMOrderIdColumn = "m_order_id";
	public static String messageSenderColumn = "sender";
	public static String messageReceiverColumn = "receiver";
	public static String messageSendByColumn = "send_by";
	public static String messageSeenColumn = "seen";

	public static String messageItpColumn = "itp";
	public static String messageMitpColumn = "mitp";
	public static String messageUtpColumn = "utp";
	public static String messageStatusColumn = "status";

	// Message Attachment Table Columns

	public static String attachmentIdColumn = android.provider.BaseColumns._ID;
	/**
	 * An attachment refers to its message in two ways. message_id is matched against
	 * message.server_id, and m_message_id against message._id, as the joins in getOrderLogs show.
	 * m_url is written only by insertMessageAttachment.
	 */
	public static String attachmentServerIdColumn = "server_id";
	public static String attachmentMessageIdColumn = "message_id";
	public static String attachmentMMessageIdColumn = "m_message_id";
	public static String attachmentDateColumn = "date";
	public static String attachmentNameColumn = "name";
	public static String attachmentUrlColumn = "url";
	public static String attachmentMUrlColumn = "m_url";

	public static String attachmentItpColumn = "itp";
	public static String attachmentMitpColumn = "mitp";
	public static String attachmentUtpColumn = "utp";
	public static String attachmentStatusColumn = "status";
	/**
	 * Written by insertMessageAttachment and changed later by updateAttachmentStatus, both matched
	 * by local _id where an update is involved.
	 */
	public static String attachmentIsNewColumn = "is_new";

	// News Table Columns

	public static String newsIdColumn = android.provider.BaseColumns._ID;
	/**
	 * News rows are updated by server_id. getTodayNews filters them on news_from, news_to and
	 * status and sorts them by utp.
	 */
	public static String newsServerIdColumn = "server_id";
	public static String newsTitleColumn = "title";
	public static String newsTextColumn = "text";
	public static String newsFromColumn = "news_from";
	public static String newsToColumn = "news_to";
	public static String newsByColumn = "news_by";

	public static String newsItpColumn = "itp";
	public static String newsMitpColumn = "mitp";
	public static String newsUtpColumn = "utp";
	public static String newsStatusColumn = "status";

	// News Attachment Table Columns

	public static String newsAttachmentIdColumn = android.provider.BaseColumns._ID;
	public static String newsAttachmentServerIdColumn = "server_id";
	/**
	 * Matched with = against the newsId argument in getUnsyncedNewsAttachments, and written as
	 * NULL by insertNewsAttachment when newsId is 0.
	 */
	public static String newsAttachmentNewsIdColumn = "news_id";
	public static String newsAttachmentDateColumn = "date";
	public static String newsAttachmentNameColumn = "name";
	public static String newsAttachmentUrlColumn = "url";

	public static String newsAttachmentItpColumn = "itp";
	public static String newsAttachmentMitpColumn = "mitp";
	public static String newsAttachmentUtpColumn = "utp";
	public static String newsAttachmentStatusColumn = "status";

	// Staff Table Columns

	public static String staffIdColumn = android.provider.BaseColumns._ID;
	/**
	 * Staff rows are only imported and read here; getStaffName looks a name up by server_id.
	 */
	public static String staffServerIdColumn = "server_id";
	public static String staffNameColumn = "name";
	public static String staffEmailColumn = "email";

	public static String staffStatusColumn = "status";
	public static String staffUtpColumn = "utp";

	// Order Table Columns

	public static String orderIdColumn = android.provider.BaseColumns._ID;
	/**
	 * Orders live in a table named ordertab. A row with NULL server_id and NULL utp is returned by
	 * getUnsyncedOrders, and updateOrderTabSync fills both in by local _id. searchOrders uses mitp
	 * only as its second sort key.
	 */
	public static String orderServerIdColumn = "server_id";
	public static String orderAccountIdColumn = "account_id";
	public static String orderByColumn = "order_by";
	public static String orderStatusColumn = "order_status";
	public static String orderDateColumn = "order_date";
	public static String orderExpectedDeliveryColumn = "expected_delivery";
	public static String orderTransportColumn = "transport";
	public static String orderOthersColumn = "others";
	public static String orderSeenColumn = "seen";

	public static String orderItpColumn = "itp";
	public static String orderMitpColumn = "mitp";
	public static String orderUtpColumn = "utp";

	// Order Product Table Columns

	public static String orderProductIdColumn = android.provider.BaseColumns._ID;
	/**
	 * Order lines refer to their order through order_id or m_order_id, and to product.server_id
	 * through product_id. product_id is the join key in getOrderProductsPending and
	 * getProductSalesReport.
	 */
	public static String orderProductServerIdColumn = "server_id";
	public static String orderProductOrderIdColumn = "order_id";
	public static String orderProductMOrderIdColumn = "m_order_id";
	public static String orderProductProductIdColumn = "product_id";
	public static String orderProductQuantityColumn = "quantity";
	public static String orderProductRateColumn = "rate";
	public static String orderProductDiscountColumn = "discount";

	public static String orderProductItpColumn = "itp";
	public static String orderProductMitpColumn = "mitp";
	public static String orderProductUtpColumn = "utp";
	public static String orderProductStatusColumn = "status";

	// Order Log Table Columns

	public static String orderLogIdColumn = android.provider.BaseColumns._ID;
	/**
	 * Order logs, like messages, carry both order_id and m_order_id, and both message_id and
	 * m_message_id. getOrderLogs chooses between the message links row by row.
	 */
	public static String orderLogServerIdColumn = "server_id";
	public static String orderLogOrderIdColumn = "order_id";
	public static String orderLogMOrderIdColumn = "m_order_id";
	public static String orderLogMessageIdColumn = "message_id";
	public static String orderLogMMessageIdColumn = "m_message_id";
	public static String orderLogDateColumn = "date";
	public static String orderLogLogColumn = "log";
	public static String orderLogLogByColumn = "log_by";
	public static String orderLogLogTypeColumn = "log_type";

	public static String orderLogItpColumn = "itp";
	public static String orderLogMitpColumn = "mitp";
	public static String orderLogUtpColumn = "utp";
	public static String orderLogStatusColumn = "status";

	// Order Delivery table columns

	public static String orderDeliveryIdColumn = android.provider.BaseColumns._ID;
	/**
	 * Delivery rows keep the order's id in order_id. getOrderDeliveriesWithTotals groups and joins
	 * on this table's server_id.
	 */
	public static String orderDeliveryServerIdColumn = "server_id";
	public static String orderDeliveryOrderIdColumn = "order_id";
	public static String orderDeliveryMOrderIdColumn = "m_order_id";
	public static String orderDeliveryDateColumn = "date";
	public static String invoiceIdColumn = "invoice_id";
	public static String invoiceDateColumn = "invoice_date";
	public static String invoiceAmountColumn = "invoice_amount";
	public static String orderDeliveryTransportColumn = "transport";
	public static String lrNoColumn = "lr_no";
	public static String lrDateColumn = "lr_date";
	public static String driverNameColumn = "driver_name";
	public static String driverPhoneNoColumn = "driver_phone_no";
	public static String freightAmountColumn = "freight_amount";
	public static String noOfCartoonColumn = "no_of_cartoon";

	public static String orderDeliveryItpColumn = "itp";
	public static String orderDeliveryMitpColumn = "mitp";
	public static String orderDeliveryUtpColumn = "utp";
	public static String orderDeliveryStatusColumn = "status";

	// Order Delivery Product table columns

	public static String deliveryProductIdColumn = android.provider.BaseColumns._ID;
	public static String deliveryProductServerIdColumn = "server_id";
	/**
	 * Holds the delivery's server_id: getOrderDeliveriesWithTotals joins it to
	 * order_delivery.server_id, and getPendingOrderDeliveryProducts matches it against its
	 * deliveryId argument.
	 */
	public static String deliveryProductDeliveryIdColumn = "order_delivery_id";
	public static String deliveryProductProductIdColumn = "product_id";
	public static String deliveryProductQuantityColumn = "quantity";
	/**
	 * The column is named price, but importOrderDeliveryProducts fills it from the JSON key rate.
	 * The insert and update methods take a price argument instead.
	 */
	public static String deliveryProductPriceColumn = "price";
	public static String deliveryProductDiscountColumn = "discount";

	public static String deliveryProductItpColumn = "itp";
	public static String deliveryProductMitpColumn = "mitp";
	public static String deliveryProductUtpColumn = "utp";
	public static String deliveryProductStatusColumn = "status";

	// Product Table Columns

	public static String productIdColumn = android.provider.BaseColumns._ID;
	/**
	 * Products join to categories through product_to_category on server ids, and to images through
	 * product_image.product_id. searchProducts lists only products whose status is 0.
	 */
	public static String productServerIdColumn = "server_id";
	public static String productNameColumn = "name";
	public static String productCodeColumn = "code";
	public static String productDescriptionColumn = "description";
	public static String productPriorityColumn = "priority";
	public static String productRateColumn = "rate";
	public static String productDiscountColumn = "discount";
	public static String productStockColumn = "stock";

	public static String productBundleQuantityColumn = "bundle_quantity";
	public static String productOfferDiscountColumn = "offer_discount";

	public static String productItpColumn = "itp";
	public static String productUtpColumn = "utp";
	public static String productStatusColumn = "status";
	public static String productIsNewColumn = "is_new";

	// Product Category table columns

	public static String productCategoryIdColumn = android.provider.BaseColumns._ID;
	public static String productCategoryServerIdColumn = "server_id";
	public static String productCategoryNameColumn = "name";

	public static String productCategoryItpColumn = "itp";
	public static String productCategoryUtpColumn = "utp";
	public static String productCategoryStatusColumn = "status";
	public static String productCategoryPriorityColumn = "priority";

	// Product Image table columns

	public static String productImageIdColumn = android.provider.BaseColumns._ID;
	public static String productImageServerIdColumn = "server_id";
	public static String productImageProductIdColumn = "product_id";
	public static String productImageUrlColumn = "url";
	/**
	 * searchProducts takes an image url only from rows where this column equals 1.
	 */
	public static String productImageBitColumn = "bit";

	public static String productImageItpColumn = "itp";
	public static String productImageUtpColumn = "utp";

	// Product to category Table Columns and table

	public static String productToCategoryIdColumn = android.provider.BaseColumns._ID;
	public static String productToCategoryServerIdColumn = "server_id";
	public static String productToCategoryProductIdColumn = "product_id";
	/**
	 * Matches product_category.server_id in the category joins in searchProducts. The categoryId
	 * argument there is compared against this column.
	 */
	public static String productToCategoryCategoryIdColumn = "category_id";

	public static String productToCategoryItpColumn = "itp";
	public static String productToCategoryUtpColumn = "utp";
	public static String productToCategoryStatusColumn = "status";

	// Transport columns and tables

	public static String transportIdColumn = android.provider.BaseColumns._ID;
	/**
	 * Transports are read by server_id in getTransportName and searched by name in
	 * searchActiveTransports, which keeps only status 0 rows.
	 */
	public static String transportServerIdColumn = "server_id";
	public static String transportNameColumn = "name";
	public static String transportEmailColumn = "email";
	public static String transportAddressColumn = "address";
	public static String transportAreaIdColumn = "area_id";
	public static String transportPincodeColumn = "pincode";
	public static String transportPhoneColumn = "phone";
	public static String transportMobileColumn = "mobile";

	public static String transportItpColumn = "itp";
	public static String transportUtpColumn = "utp";
	public static String transportStatusColumn = "status";

	/**
	 * Depends on open() having set dbHelper. The database field keeps its reference after this
	 * call.
	 */
	public void close() {
		dbHelper.close();

	}

	/**
	 * Synchronized so concurrent open() calls do not interleave creating the helper and fetching
	 * the database. Each call replaces both fields, and returning this lets a caller chain open()
	 * onto the constructor.
	 */
	public synchronized LocalDatabase open() {
		dbHelper = new DatabaseHelper(this, context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Inserts one product row per JSON object, all inside one transaction. Each object needs an
	 * integer id, which is bound to server_id; the other keys may be absent or JSON null, and then
	 * their column gets SQL NULL. Every value except is_new is bound as text, so a JSON number
	 * 12.5 is stored from the string "12.5" subject to the column's affinity. A bad object is
	 * skipped, while a SQL error on any row rolls back the whole batch.
	 */
	public void importProducts(final JSONArray jsonProducts) {
		// The column order here fixes the bind positions below, 1 for server_id up to 14 for
		// is_new. Adding a column means adding both a placeholder and a bind at the matching
		// position.
		String insert = "INSERT INTO " + "product" + "(" + productServerIdColumn
				+ "," + productNameColumn + "," + productCodeColumn + ","
				+ productDescriptionColumn + "," + productPriorityColumn + ","
				+ productRateColumn + "," + productDiscountColumn + ","
				+ productStockColumn + "," + productItpColumn + ","
				+ productUtpColumn + "," + productStatusColumn + ","
				+ productOfferDiscountColumn + ","
				+ productBundleQuantityColumn + "," + productIsNewColumn
				+ ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

		try {

			// Begun before the loop so every row lands in one transaction. endTransaction in
			// finally commits only if setTransactionSuccessful was reached first.
			database.beginTransaction();
			// Compiled once and reused for every object; only the bound values change between
			// executes.
			SQLiteStatement statement = database.compileStatement(insert);
			for (int i = 0; i < jsonProducts.length(); i++) {

				// Resets every parameter to NULL, so no value from the previous object can reach
				// this one's insert.
				statement.clearBindings();

				// A JSONException anywhere in this block, such as an absent or non-numeric id,
				// stops this object before execute. The loop then continues with the next one.
				try {
					// getInt also accepts numeric text and truncates a fractional number, so an id
					// of 12.9 binds 12; an absent id throws JSONException.
					statement.bindLong(1, jsonProducts.getJSONObject(i).getInt(
							idColumn));
					// isNull is true both for a JSON null and for an absent key. Either case binds
					// SQL NULL instead of throwing, which is why this check comes before
					// getString.
					if (jsonProducts.getJSONObject(i).isNull(productNameColumn)) {
						statement.bindNull(2);
					} else {
						statement
								.bindString(
										2,
										jsonProducts.getJSONObject(i).getString(
												productNameColumn));
					}

					if (jsonProducts.getJSONObject(i).isNull(productCodeColumn)) {
						statement.bindNull(3);
					} else {
						statement.bindString(3, jsonProducts.getJSONObject(i)
								.getString(productCodeColumn));
					}

					if (jsonProducts.getJSONObject(i).isNull(
							productDescriptionColumn)) {
						statement.bindNull(4);
					} else {
						statement.bindString(4, jsonProducts.getJSONObject(i)
								.getString(productDescriptionColumn));
					}

					if (jsonProducts.getJSONObject(i).isNull(
							productPriorityColumn)) {
						statement.bindNull(5);
					} else {
						statement.bindString(5, jsonProducts.getJSONObject(i)
								.getString(productPriorityColumn));
					}

					if (jsonProducts.getJSONObject(i).isNull(productRateColumn)) {
						statement.bindNull(6);
					} else {
						statement.bindString(6, jsonProducts.getJSONObject(i)
								.getString(productRateColumn));
					}

					if (jsonProducts.getJSONObject(i).isNull(
							productDiscountColumn)) {
						statement.bindNull(7);
					} else {
						statement.bindString(7, jsonProducts.getJSONObject(i)
								.getString(productDiscountColumn));
					}

					if (jsonProducts.getJSONObject(i).isNull(productStockColumn)) {
						statement.bindNull(8);
					} else {
						statement.bindString(8, jsonProducts.getJSONObject(i)
								.getString(productStockColumn));
					}

					if (jsonProducts.getJSONObject(i).isNull(productItpColumn)) {
						statement.bindNull(9);
					} else {
						statement.bindString(9, jsonProducts.getJSONObject(i)
								.getString(productItpColumn));
					}

					if (jsonProducts.getJSONObject(i).isNull(productUtpColumn)) {
						statement.bindNull(10);
					} else {
						statement.bindString(10, jsonProducts.getJSONObject(i)
								.getString(productUtpColumn));
					}

					if (jsonProducts.getJSONObject(i).isNull(productStatusColumn)) {
						statement.bindNull(11);
					} else {
						statement.bindString(11, jsonProducts.getJSONObject(i)
								.getString(productStatusColumn));
					}

					if (jsonProducts.getJSONObject(i).isNull(
							productOfferDiscountColumn)) {
						statement.bindNull(12);
					} else {
						statement.bindString(12, jsonProducts.getJSONObject(i)
								.getString(productOfferDiscountColumn));
					}

					if (jsonProducts.getJSONObject(i).isNull(
							productBundleQuantityColumn)) {
						statement.bindNull(13);
					} else {
						statement.bindString(13, jsonProducts.getJSONObject(i)
								.getString(productBundleQuantityColumn));
					}

					// The only long binding in this import. A non-numeric is_new throws
					// JSONException, so that product is skipped rather than stored with NULL.
					if (jsonProducts.getJSONObject(i).isNull(productIsNewColumn)) {
						statement.bindNull(14);
					} else {
						statement.bindLong(14, jsonProducts.getJSONObject(i)
								.getInt(productIsNewColumn));
					}

					// An SQLException from execute is not a JSONException. It escapes the inner
					// catch, skips setTransactionSuccessful, and so rolls back every product
					// inserted earlier in this call.
					statement.execute();
				} catch (JSONException e) {
					// The skipped object is only logged; the caller gets no count and no exception
					// back.
					Log.e(BaseApplication.logTag, "Product Table : "
							+ e.getLocalizedMessage());
				}
			}
			// Reached only when the loop completes without a non-JSON exception; without it,
			// endTransaction discards all the inserts.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			// Catches failures outside the per-object handling, for example an SQLException from
			// execute or an exception while compiling. The method still returns normally, so the
			// caller cannot tell that the batch was dropped.
			Log.d(BaseApplication.logTag,
					"Product Table : " + e.getLocalizedMessage());
		} finally {
			// In finally so the transaction is always ended, committing or rolling back depending
			// on whether setTransactionSuccessful ran.
			database.endTransaction();
		}
	}

	/**
	 * Uses the same batch pattern as importProducts for product_image rows. id and product_id are
	 * read without an isNull check, so an object lacking either is skipped; url, bit, itp and utp
	 * may be null. bit is bound as text here, while insertProductImage writes an int.
	 */
	public void importProductImages(final JSONArray jsonImages) {
		String insert = "INSERT INTO " + "product_image" + "("
				+ productImageServerIdColumn + ","
				+ productImageProductIdColumn + "," + productImageUrlColumn
				+ "," + productImageBitColumn + "," + productImageItpColumn
				+ "," + productImageUtpColumn + ") VALUES (?,?,?,?,?,?);";

		try {
			database.beginTransaction();

			SQLiteStatement statement = database.compileStatement(insert);
			for (int i = 0; i < jsonImages.length(); i++) {

				statement.clearBindings();

				try {
					statement.bindLong(1, jsonImages.getJSONObject(i).getInt(
							idColumn));
					// product_id is required and bound as text; it must equal a product's
					// server_id for searchProducts to find the image.
					statement.bindString(2, jsonImages.getJSONObject(i)
							.getString(productImageProductIdColumn));
					if (jsonImages.getJSONObject(i).isNull(productImageUrlColumn)) {
						statement.bindNull(3);
					} else {
						statement.bindString(3, jsonImages.getJSONObject(i)
								.getString(productImageUrlColumn));
					}

					if (jsonImages.getJSONObject(i).isNull(productImageBitColumn)) {
						statement.bindNull(4);
					} else {
						statement.bindString(4, jsonImages.getJSONObject(i)
								.getString(productImageBitColumn));
					}

					if (jsonImages.getJSONObject(i).isNull(productImageItpColumn)) {
						statement.bindNull(5);
					} else {
						statement.bindString(5, jsonImages.getJSONObject(i)
								.getString(productImageItpColumn));
					}

					if (jsonImages.getJSONObject(i).isNull(productImageUtpColumn)) {
						statement.bindNull(6);
					} else {
						statement.bindString(6, jsonImages.getJSONObject(i)
								.getString(productImageUtpColumn));
					}

					statement.execute();
				} catch (JSONException e) {
					Log.e(BaseApplication.logTag, "Product Image Table : "
							+ e.getLocalizedMessage());
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(BaseApplication.logTag,
					"Product Image Table : " + e.getLocalizedMessage());
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Batch import of product_category rows with the same per-object and rollback rules as
	 * importProducts. Only priority is bound as a number, and a null or absent priority becomes 0
	 * rather than NULL.
	 */
	public void importProductCategories(final JSONArray jsonProductCategories) {
		String insert = "INSERT INTO " + "product_category" + "("
				+ productCategoryServerIdColumn + ","
				+ productCategoryNameColumn + "," + productCategoryItpColumn
				+ "," + productCategoryUtpColumn + ","
				+ productCategoryStatusColumn + ","
				+ productCategoryPriorityColumn + ") VALUES (?,?,?,?,?,?);";

		try {

			SQLiteStatement statement = database.compileStatement(insert);
			database.beginTransaction();
			for (int i = 0; i < jsonProductCategories.length(); i++) {

				statement.clearBindings();

				try {
					statement
							.bindLong(1, jsonProductCategories.getJSONObject(i)
									.getInt(idColumn));
					if (jsonProductCategories.getJSONObject(i).isNull(
							productCategoryNameColumn)) {
						statement.bindNull(2);
					} else {
						statement.bindString(2, jsonProductCategories
								.getJSONObject(i).getString(
										productCategoryNameColumn));
					}

					if (jsonProductCategories.getJSONObject(i).isNull(
							productCategoryItpColumn)) {
						statement.bindNull(3);
					} else {
						statement.bindString(3, jsonProductCategories
								.getJSONObject(i).getString(
										productCategoryItpColumn));
					}

					if (jsonProductCategories.getJSONObject(i).isNull(
							productCategoryUtpColumn)) {
						statement.bindNull(4);
					} else {
						statement.bindString(4, jsonProductCategories
								.getJSONObject(i).getString(
										productCategoryUtpColumn));
					}

					if (jsonProductCategories.getJSONObject(i).isNull(
							productCategoryStatusColumn)) {
						statement.bindNull(5);
					} else {
						statement.bindString(5, jsonProductCategories
								.getJSONObject(i).getString(
										productCategoryStatusColumn));
					}

					if (jsonProductCategories.getJSONObject(i).isNull(
							productCategoryPriorityColumn)) {
						// The default of 0 places such a category ahead of any with a positive
						// priority when searchProducts sorts by category priority in ascending
						// order.
						statement.bindLong(6, 0);
					} else {
						statement
								.bindLong(
										6,
										jsonProductCategories.getJSONObject(i)
												.getLong(
														productCategoryPriorityColumn));
					}

					statement.execute();
				} catch (JSONException e) {
					Log.e(BaseApplication.logTag, "Product Category Table : "
							+ e.getLocalizedMessage());
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(BaseApplication.logTag,
					"Product Category Table : " + e.getLocalizedMessage());
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Batch import of product_to_category links. All six values are read without isNull checks, so
	 * an object lacking any of them, or holding a non-numeric id, throws JSONException and is
	 * skipped; this import has no NULL path.
	 */
	public void importProductToCategories(final JSONArray jsonProductToCategories) {
		String insert = "INSERT INTO " + "product_to_category" + "("
				+ productToCategoryServerIdColumn + ","
				+ productToCategoryProductIdColumn + ","
				+ productToCategoryCategoryIdColumn + ","
				+ productToCategoryItpColumn + "," + productToCategoryUtpColumn
				+ "," + productToCategoryStatusColumn
				+ ") VALUES (?,?,?,?,?,?);";

		try {
			database.beginTransaction();

			SQLiteStatement statement = database.compileStatement(insert);
			for (int i = 0; i < jsonProductToCategories.length(); i++) {

				statement.clearBindings();

				try {
					statement
							.bindLong(1, jsonProductToCategories.getJSONObject(i)
									.getInt(idColumn));
					// product_id and category_id are bound as text. searchProducts compares them
					// with product.server_id and product_category.server_id.
					statement.bindString(2, jsonProductToCategories
							.getJSONObject(i).getString(
									productToCategoryProductIdColumn));
					statement.bindString(3, jsonProductToCategories
							.getJSONObject(i).getString(
									productToCategoryCategoryIdColumn));
					statement.bindString(4, jsonProductToCategories
							.getJSONObject(i)
							.getString(productToCategoryItpColumn));
					statement.bindString(5, jsonProductToCategories
							.getJSONObject(i)
							.getString(productToCategoryUtpColumn));
					statement.bindString(6, jsonProductToCategories
							.getJSONObject(i).getString(
									productToCategoryStatusColumn));

					statement.execute();
				} catch (JSONException e) {
					Log.e(BaseApplication.logTag, "Product TO Category Table : "
							+ e.getLocalizedMessage());
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(BaseApplication.logTag,
					"Product TO Category Table : " + e.getLocalizedMessage());
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Batch import of message_attachment rows. m_message_id, m_url, status and is_new are left out
	 * of the column list, so imported rows get whatever defaults the table defines for them.
	 */
	public void importMessageAttachments(final JSONArray jsonMessageAttachments) {
		String insert = "INSERT INTO " + "message_attachment" + "("
				+ attachmentServerIdColumn + "," + attachmentMessageIdColumn
				+ "," + attachmentDateColumn + "," + attachmentNameColumn + ","
				+ attachmentUrlColumn + "," + attachmentItpColumn + ","
				+ attachmentUtpColumn + ") " + "VALUES (?,?,?,?,?,?,?);";

		try {

			database.beginTransaction();

			SQLiteStatement statement = database.compileStatement(insert);
			for (int i = 0; i < jsonMessageAttachments.length(); i++) {

				statement.clearBindings();

				try {
					statement.bindLong(1, jsonMessageAttachments
							.getJSONObject(i).getInt(idColumn));
					// message_id is required. It is matched against message.server_id in
					// getOrderLogs and getMessageAttachments(id, true).
					statement.bindString(2, jsonMessageAttachments
							.getJSONObject(i).getString(
									attachmentMessageIdColumn));

					if (jsonMessageAttachments.getJSONObject(i).isNull(
							attachmentDateColumn)) {
						statement.bindNull(3);
					} else {
						statement.bindString(3, jsonMessageAttachments
								.getJSONObject(i).getString(
										attachmentDateColumn));
					}

					if (jsonMessageAttachments.getJSONObject(i).isNull(
							attachmentNameColumn)) {
						statement.bindNull(4);
					} else {
						statement.bindString(4, jsonMessageAttachments
								.getJSONObject(i).getString(
										attachmentNameColumn));
					}

					if (jsonMessageAttachments.getJSONObject(i).isNull(
							attachmentUrlColumn)) {
						statement.bindNull(5);
					} else {
						statement.bindString(5, jsonMessageAttachments
								.getJSONObject(i).getString(
										attachmentUrlColumn));
					}

					if (jsonMessageAttachments.getJSONObject(i).isNull(
							attachmentItpColumn)) {
						statement.bindNull(6);
					} else {
						statement.bindString(6, jsonMessageAttachments
								.getJSONObject(i).getString(
										attachmentItpColumn));
					}

					if (jsonMessageAttachments.getJSONObject(i).isNull(
							attachmentUtpColumn)) {
						statement.bindNull(7);
					} else {
						statement.bindString(7, jsonMessageAttachments
								.getJSONObject(i).getString(
										attachmentUtpColumn));
					}

					statement.execute();
				} catch (JSONException e) {
					Log.e(BaseApplication.logTag,
							"Message Attachment Table : "
									+ e.getLocalizedMessage());
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(BaseApplication.logTag,
					"Message Attachment Table : " + e.getLocalizedMessage());
		} finally {
			database.endTransaction();

		}

	}

	/**
	 * Batch import of message rows. m_order_id and mitp are not written, so an imported message is
	 * linked to an order only through order_id. seen has no isNull check and is therefore
	 * required.
	 */
	public void importMessages(final JSONArray jsonMessages) {

		String insert = "INSERT INTO " + "message" + "("
				+ messageServerIdColumn + "," + messageSubColumn + ","
				+ messageTextColumn + "," + messageDateColumn + ","
				+ messageOrderIdColumn + "," + messageSenderColumn + ","
				+ messageReceiverColumn + "," + messageSendByColumn + ","
				+ messageItpColumn + "," + messageStatusColumn + ","
				+ messageUtpColumn + "," + messageSeenColumn + ")"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?);";
		try {
			database.beginTransaction();
			SQLiteStatement statement = database.compileStatement(insert);
			for (int i = 0; i < jsonMessages.length(); i++) {

				statement.clearBindings();
				try {
					statement.bindLong(1, jsonMessages.getJSONObject(i).getInt(
							idColumn));
					if (jsonMessages.getJSONObject(i).isNull(messageSubColumn)) {
						statement.bindNull(2);
					} else {
						statement.bindString(2, jsonMessages.getJSONObject(i)
								.getString(messageSubColumn));
					}

					if (jsonMessages.getJSONObject(i).isNull(
							messageTextColumn)) {
						statement.bindNull(3);
					} else {
						statement.bindString(3, jsonMessages.getJSONObject(i)
								.getString(messageTextColumn));
					}

					if (jsonMessages.getJSONObject(i).isNull(
							messageDateColumn)) {
						statement.bindNull(4);
					} else {
						statement.bindString(4, jsonMessages.getJSONObject(i)
								.getString(messageDateColumn));
					}

					if (jsonMessages.getJSONObject(i).isNull(
							messageOrderIdColumn)) {
						statement.bindNull(5);
					} else {
						statement.bindString(5, jsonMessages.getJSONObject(i)
								.getString(messageOrderIdColumn));
					}

					if (jsonMessages.getJSONObject(i).isNull(
							messageSenderColumn)) {
						statement.bindNull(6);
					} else {
						statement.bindString(6, jsonMessages.getJSONObject(i)
								.getString(messageSenderColumn));
					}

					if (jsonMessages.getJSONObject(i).isNull(
							messageReceiverColumn)) {
						statement.bindNull(7);
					} else {
						statement.bindString(7, jsonMessages.getJSONObject(i)
								.getString(messageReceiverColumn));
					}

					if (jsonMessages.getJSONObject(i).isNull(
							messageSendByColumn)) {
						statement.bindNull(8);
					} else {
						statement.bindString(8, jsonMessages.getJSONObject(i)
								.getString(messageSendByColumn));
					}

					if (jsonMessages.getJSONObject(i).isNull(messageItpColumn)) {
						statement.bindNull(9);
					} else {
						statement.bindString(9, jsonMessages.getJSONObject(i)
								.getString(messageItpColumn));
					}

					if (jsonMessages.getJSONObject(i).isNull(
							messageStatusColumn)) {
						statement.bindNull(10);
					} else {
						statement.bindString(10, jsonMessages.getJSONObject(i)
								.getString(messageStatusColumn));
					}

					if (jsonMessages.getJSONObject(i).isNull(messageUtpColumn)) {
						statement.bindNull(11);
					} else {
						statement.bindString(11, jsonMessages.getJSONObject(i)
								.getString(messageUtpColumn));
					}

					// Bound as text; a JSON number 1 is bound as "1". An absent seen key skips the
					// whole message.
					statement.bindString(12,
							jsonMessages.getJSONObject(i)
									.getString(messageSeenColumn));

					statement.execute();
				} catch (JSONException e) {
					Log.e(BaseApplication.logTag, "Message Table : "
							+ e.getLocalizedMessage());
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(BaseApplication.logTag,
					"Message Table : " + e.getLocalizedMessage());
		} finally {
			database.endTransaction();

		}
	}

	/**
	 * Batch import of news_attachment rows. id and news_id are required, and every other field may
	 * be absent or null.
	 */
	public void importNewsAttachments(final JSONArray jsonNewsAttachments) {
		String insert = "INSERT INTO " + "news_attachment" + "("
				+ newsAttachmentServerIdColumn + ","
				+ newsAttachmentNewsIdColumn + "," + newsAttachmentDateColumn
				+ "," + newsAttachmentNameColumn + ","
				+ newsAttachmentUrlColumn + "," + newsAttachmentItpColumn + ","
				+ newsAttachmentUtpColumn + "," + newsAttachmentStatusColumn
				+ ")" + " VALUES (?,?,?,?,?,?,?,?);";

		try {

			database.beginTransaction();

			SQLiteStatement statement = database.compileStatement(insert);
			for (int i = 0; i < jsonNewsAttachments.length(); i++) {

				statement.clearBindings();

				try {
					statement.bindLong(1, jsonNewsAttachments.getJSONObject(i)
							.getInt(idColumn));

					statement.bindString(2, jsonNewsAttachments
							.getJSONObject(i).getString(
									newsAttachmentNewsIdColumn));

					if (jsonNewsAttachments.getJSONObject(i).isNull(
							newsAttachmentDateColumn)) {
						statement.bindNull(3);
					} else {
						statement.bindString(3, jsonNewsAttachments
								.getJSONObject(i).getString(
										newsAttachmentDateColumn));
					}

					if (jsonNewsAttachments.getJSONObject(i).isNull(
							newsAttachmentNameColumn)) {
						statement.bindNull(4);
					} else {
						statement.bindString(4, jsonNewsAttachments
								.getJSONObject(i).getString(
										newsAttachmentNameColumn));
					}

					if (jsonNewsAttachments.getJSONObject(i).isNull(
							newsAttachmentUrlColumn)) {
						statement.bindNull(5);
					} else {
						statement.bindString(5, jsonNewsAttachments
								.getJSONObject(i).getString(
										newsAttachmentUrlColumn));
					}

					if (jsonNewsAttachments.getJSONObject(i).isNull(
							newsAttachmentItpColumn)) {
						statement.bindNull(6);
					} else {
						statement.bindString(6, jsonNewsAttachments
								.getJSONObject(i).getString(
										newsAttachmentItpColumn));
					}

					if (jsonNewsAttachments.getJSONObject(i).isNull(
							newsAttachmentUtpColumn)) {
						statement.bindNull(7);
					} else {
						statement.bindString(7, jsonNewsAttachments
								.getJSONObject(i).getString(
										newsAttachmentUtpColumn));
					}

					if (jsonNewsAttachments.getJSONObject(i).isNull(
							newsAttachmentStatusColumn)) {
						statement.bindNull(8);
					} else {
						statement.bindString(8, jsonNewsAttachments
								.getJSONObject(i).getString(
										newsAttachmentStatusColumn));
					}

					statement.execute();
				} catch (JSONException e) {
					Log.e(BaseApplication.logTag,
							"News Attachment Table : "
									+ e.getLocalizedMessage());
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(BaseApplication.logTag,
					"News Attachment Table : " + e.getLocalizedMessage());
		} finally {
			database.endTransaction();

		}
	}

	/**
	 * Batch import of news rows in which every field except id may be absent or null. getTodayNews
	 * treats a NULL news_from or news_to as an open bound.
	 */
	public void importNews(final JSONArray jsonNews) {
		String insert = "INSERT INTO " + "news" + "(" + newsServerIdColumn
				+ "," + newsTitleColumn + "," + newsTextColumn + ","
				+ newsFromColumn + "," + newsToColumn + "," + newsByColumn
				+ "," + newsItpColumn + "," + newsUtpColumn + ","
				+ newsStatusColumn + ")" + " VALUES (?,?,?,?,?,?,?,?,?);";

		try {

			database.beginTransaction();

			SQLiteStatement statement = database.compileStatement(insert);
			for (int i = 0; i < jsonNews.length(); i++) {

				statement.clearBindings();

				try {
					statement.bindLong(1, jsonNews.getJSONObject(i).getInt(
							idColumn));

					if (jsonNews.getJSONObject(i).isNull(newsTitleColumn)) {
						statement.bindNull(2);
					} else {
						statement.bindString(2, jsonNews.getJSONObject(i)
								.getString(newsTitleColumn));
					}

					if (jsonNews.getJSONObject(i).isNull(newsTextColumn)) {
						statement.bindNull(3);
					} else {
						statement.bindString(3, jsonNews.getJSONObject(i)
								.getString(newsTextColumn));
					}

					if (jsonNews.getJSONObject(i).isNull(newsFromColumn)) {
						statement.bindNull(4);
					} else {
						statement.bindString(4, jsonNews.getJSONObject(i)
								.getString(newsFromColumn));
					}

					if (jsonNews.getJSONObject(i).isNull(newsToColumn)) {
						statement.bindNull(5);
					} else {
						statement.bindString(5, jsonNews.getJSONObject(i)
								.getString(newsToColumn));
					}

					if (jsonNews.getJSONObject(i).isNull(newsByColumn)) {
						statement.bindNull(6);
					} else {
						statement.bindString(6, jsonNews.getJSONObject(i)
								.getString(newsByColumn));
					}

					if (jsonNews.getJSONObject(i).isNull(newsItpColumn)) {
						statement.bindNull(7);
					} else {
						statement.bindString(7, jsonNews.getJSONObject(i)
								.getString(newsItpColumn));
					}

					if (jsonNews.getJSONObject(i).isNull(newsUtpColumn)) {
						statement.bindNull(8);
					} else {
						statement.bindString(8, jsonNews.getJSONObject(i)
								.getString(newsUtpColumn));
					}

					if (jsonNews.getJSONObject(i).isNull(newsStatusColumn)) {
						statement.bindNull(9);
					} else {
						statement.bindString(9, jsonNews.getJSONObject(i)
								.getString(newsStatusColumn));
					}

					statement.execute();
				} catch (JSONException e) {
					Log.e(BaseApplication.logTag, "News Table : "
							+ e.getLocalizedMessage());
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(BaseApplication.logTag,
					"News Table : " + e.getLocalizedMessage());
		} finally {
			database.endTransaction();

		}
	}

	/**
	 * Batch import of the company table. The last three values are bound as longs, with 0 for null
	 * or absent, so discount_status_customer, sort_category_wise and status are never NULL after
	 * an import. A non-numeric value makes getLong throw and skips the company.
	 */
	public void importCompanies(final JSONArray jsonCompanies) {
		String insert = "INSERT INTO " + "company" + "(" + companyServerIdColumn
				+ "," + companyNameColumn + "," + companyLogoColumn + ","
				+ companyAddressColumn + "," + companyCityColumn + ","
				+ companyStateColumn + "," + companyCountryColumn + ","
				+ companyPincodeColumn + "," + companyMobileColumn + ","
				+ companyPhoneColumn + "," + companyDiscountStatusColumn + ","
				+ companySortCategoryWiseColumn + "," + companyStatusColumn
				+ ")" + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?);";

		try {
			database.beginTransaction();

			SQLiteStatement statement = database.compileStatement(insert);
			for (int i = 0; i < jsonCompanies.length(); i++) {

				statement.clearBindings();

				try {
					statement.bindLong(1, jsonCompanies.getJSONObject(i).getInt(
							idColumn));

					if (jsonCompanies.getJSONObject(i).isNull(companyNameColumn)) {
						statement.bindNull(2);
					} else {
						statement.bindString(2, jsonCompanies.getJSONObject(i)
								.getString(companyNameColumn));
					}

					if (jsonCompanies.getJSONObject(i).isNull(companyLogoColumn)) {
						statement.bindNull(3);
					} else {
						statement.bindString(3, jsonCompanies.getJSONObject(i)
								.getString(companyLogoColumn));
					}

					if (jsonCompanies.getJSONObject(i).isNull(
							companyAddressColumn)) {
						statement.bindNull(4);
					} else {
						statement.bindString(4, jsonCompanies.getJSONObject(i)
								.getString(companyAddressColumn));
					}

					if (jsonCompanies.getJSONObject(i).isNull(companyCityColumn)) {
						statement.bindNull(5);
					} else {
						statement.bindString(5, jsonCompanies.getJSONObject(i)
								.getString(companyCityColumn));
					}

					if (jsonCompanies.getJSONObject(i)
							.isNull(companyStateColumn)) {
						statement.bindNull(6);
					} else {
						statement.bindString(6, jsonCompanies.getJSONObject(i)
								.getString(companyStateColumn));
					}

					if (jsonCompanies.getJSONObject(i).isNull(
							companyCountryColumn)) {
						statement.bindNull(7);
					} else {
						statement.bindString(7, jsonCompanies.getJSONObject(i)
								.getString(companyCountryColumn));
					}

					if (jsonCompanies.getJSONObject(i).isNull(
							companyPincodeColumn)) {
						statement.bindNull(8);
					} else {
						statement.bindString(8, jsonCompanies.getJSONObject(i)
								.getString(companyPincodeColumn));
					}

					if (jsonCompanies.getJSONObject(i).isNull(companyMobileColumn)) {
						statement.bindNull(9);
					} else {
						statement.bindString(9, jsonCompanies.getJSONObject(i)
								.getString(companyMobileColumn));
					}

					if (jsonCompanies.getJSONObject(i).isNull(companyPhoneColumn)) {
						statement.bindNull(10);
					} else {
						statement.bindString(10, jsonCompanies.getJSONObject(i)
								.getString(companyPhoneColumn));
					}

					if (jsonCompanies.getJSONObject(i).isNull(
							companyDiscountStatusColumn)) {
						// 0 stands in for a null flag, so the getters cannot tell an imported null
						// from a stored 0.
						statement.bindLong(11, 0);
					} else {
						statement.bindLong(11, jsonCompanies.getJSONObject(i)
								.getLong(companyDiscountStatusColumn));
					}

					if (jsonCompanies.getJSONObject(i).isNull(
							companySortCategoryWiseColumn)) {
						statement.bindLong(12, 0);
					} else {
						statement.bindLong(12, jsonCompanies.getJSONObject(i)
								.getLong(companySortCategoryWiseColumn));
					}

					if (jsonCompanies.getJSONObject(i)
							.isNull(companyStatusColumn)) {
						statement.bindLong(13, 0);
					} else {
						statement.bindLong(13, jsonCompanies.getJSONObject(i)
								.getLong(companyStatusColumn));
					}

					statement.execute();
				} catch (JSONException e) {
					Log.e(BaseApplication.logTag, "COMPANY Table : "
							+ e.getLocalizedMessage());
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(BaseApplication.logTag,
					"TABLE_Company: " + e.getLocalizedMessage());
		} finally {
			database.endTransaction();
		}

	}

	/**
	 * Batch import of accounts. id and user_id go through getInt, and account_group_id and name
	 * through getString, all without isNull checks, so all four are required. outstanding is the
	 * only value in the imports bound as a double.
	 */
	public void importAccounts(final JSONArray jsonAccounts) {
		String insert = "INSERT INTO " + "account" + "(" + accountServerIdColumn
				+ "," + accountUserIdColumn + "," + accountGroupIdColumn + ","
				+ accountImageColumn + "," + accountNameColumn + ","
				+ accountAddressColumn + "," + accountZipColumn + ","
				+ accountAreaIdColumn + "," + accountEmailColumn + ","
				+ accountPhoneColumn + "," + accountFaxColumn + ","
				+ accountWebsiteColumn + "," + accountPanColumn + ","
				+ accountCstColumn + "," + accountTinColumn + ","
				+ accountEccColumn + "," + accountIescColumn + ","
				+ accountOtherColumn + "," + accountItpColumn + ","
				+ accountUtpColumn + "," + accountTransportColumn + ","
				+ accountStatusColumn + "," + accountOutstandingColumn + ")"
				+ " VALUES "
				+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

		try {
			database.beginTransaction();

			SQLiteStatement statement = database.compileStatement(insert);
			for (int i = 0; i < jsonAccounts.length(); i++) {

				statement.clearBindings();

				try {
					statement
							.bindLong(1, jsonAccounts.getJSONObject(i).getInt(
									idColumn));
					// user_id is bound as a long; numeric text is accepted by getInt, and any
					// other text throws and skips the account.
					statement.bindLong(2, jsonAccounts.getJSONObject(i).getInt(
							accountUserIdColumn));
					statement.bindString(3, jsonAccounts.getJSONObject(i)
							.getString(accountGroupIdColumn));

					if (jsonAccounts.getJSONObject(i).isNull(accountImageColumn)) {
						statement.bindNull(4);
					} else {
						statement.bindString(4, jsonAccounts.getJSONObject(i)
								.getString(accountImageColumn));
					}

					// name is required; an account without it is skipped, which keeps
					// getAccountName from seeing a NULL coming from this import.
					statement.bindString(5,
							jsonAccounts.getJSONObject(i)
									.getString(accountNameColumn));

					if (jsonAccounts.getJSONObject(i).isNull(
							accountAddressColumn)) {
						statement.bindNull(6);
					} else {
						statement.bindString(6, jsonAccounts.getJSONObject(i)
								.getString(accountAddressColumn));
					}

					if (jsonAccounts.getJSONObject(i).isNull(accountZipColumn)) {
						statement.bindNull(7);
					} else {
						statement.bindString(7, jsonAccounts.getJSONObject(i)
								.getString(accountZipColumn));
					}

					if (jsonAccounts.getJSONObject(i).isNull(accountAreaIdColumn)) {
						statement.bindNull(8);
					} else {
						statement.bindString(8, jsonAccounts.getJSONObject(i)
								.getString(accountAreaIdColumn));
					}

					if (jsonAccounts.getJSONObject(i).isNull(accountEmailColumn)) {
						statement.bindNull(9);
					} else {
						statement.bindString(9, jsonAccounts.getJSONObject(i)
								.getString(accountEmailColumn));
					}

					if (jsonAccounts.getJSONObject(i).isNull(accountPhoneColumn)) {
						statement.bindNull(10);
					} else {
						statement.bindString(10, jsonAccounts.getJSONObject(i)
								.getString(accountPhoneColumn));
					}

					if (jsonAccounts.getJSONObject(i).isNull(accountFaxColumn)) {
						statement.bindNull(11);
					} else {
						statement.bindString(11, jsonAccounts.getJSONObject(i)
								.getString(accountFaxColumn));
					}

					if (jsonAccounts.getJSONObject(i).isNull(
							accountWebsiteColumn)) {
						statement.bindNull(12);
					} else {
						statement.bindString(12, jsonAccounts.getJSONObject(i)
								.getString(accountWebsiteColumn));
					}

					if (jsonAccounts.getJSONObject(i).isNull(accountPanColumn)) {
						statement.bindNull(13);
					} else {
						statement.bindString(13, jsonAccounts.getJSONObject(i)
								.getString(accountPanColumn));
					}

					if (jsonAccounts.getJSONObject(i).isNull(accountCstColumn)) {
						statement.bindNull(14);
					} else {
						statement.bindString(14, jsonAccounts.getJSONObject(i)
								.getString(accountCstColumn));
					}

					if (jsonAccounts.getJSONObject(i).isNull(accountTinColumn)) {
						statement.bindNull(15);
					} else {
						statement.bindString(15, jsonAccounts.getJSONObject(i)
								.getString(accountTinColumn));
					}

					if (jsonAccounts.getJSONObject(i).isNull(accountEccColumn)) {
						statement.bindNull(16);
					} else {
						statement.bindString(16, jsonAccounts.getJSONObject(i)
								.getString(accountEccColumn));
					}

					if (jsonAccounts.getJSONObject(i).isNull(accountIescColumn)) {
						statement.bindNull(17);
					} else {
						statement.bindString(17, jsonAccounts.getJSONObject(i)
								.getString(accountIescColumn));
					}

					if (jsonAccounts.getJSONObject(i).isNull(accountOtherColumn)) {
						statement.bindNull(18);
					} else {
						statement.bindString(18, jsonAccounts.getJSONObject(i)
								.getString(accountOtherColumn));
					}

					if (jsonAccounts.getJSONObject(i).isNull(accountItpColumn)) {
						statement.bindNull(19);
					} else {
						statement.bindString(19, jsonAccounts.getJSONObject(i)
								.getString(accountItpColumn));
					}

					if (jsonAccounts.getJSONObject(i).isNull(accountUtpColumn)) {
						statement.bindNull(20);
					} else {
						statement.bindString(20, jsonAccounts.getJSONObject(i)
								.getString(accountUtpColumn));
					}

					if (jsonAccounts.getJSONObject(i).isNull(
							accountTransportColumn)) {
						statement.bindNull(21);
					} else {
						statement.bindString(21, jsonAccounts.getJSONObject(i)
								.getString(accountTransportColumn));
					}

					if (jsonAccounts.getJSONObject(i).isNull(accountStatusColumn)) {
						statement.bindNull(22);
					} else {
						statement.bindString(22, jsonAccounts.getJSONObject(i)
								.getString(accountStatusColumn));
					}

					if (jsonAccounts.getJSONObject(i).isNull(
							accountOutstandingColumn)) {
						statement.bindNull(23);
					} else {
						// Stored as the full double, as insertAccount and updateAccount do.
						statement.bindDouble(23, jsonAccounts.getJSONObject(i)
								.getDouble(accountOutstandingColumn));
					}

					statement.execute();
				} catch (JSONException e) {
					Log.e(BaseApplication.logTag, "Account Table : "
							+ e.getLocalizedMessage());
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(BaseApplication.logTag,
					"Account Table : " + e.getLocalizedMessage());
		} finally {
			database.endTransaction();

		}
	}

	/**
	 * Batch import of staff rows in which only id is required. name may be null, and getStaffName
	 * then returns an empty string.
	 */
	public void importStaff(final JSONArray jsonstaffs) {
		String insert = "INSERT INTO " + "staff" + "(" + staffServerIdColumn
				+ "," + staffNameColumn + "," + staffEmailColumn + ","
				+ staffUtpColumn + "," + staffStatusColumn + ")"
				+ " VALUES (?,?,?,?,?);";

		try {
			database.beginTransaction();

			SQLiteStatement statement = database.compileStatement(insert);
			for (int i = 0; i < jsonstaffs.length(); i++) {

				statement.clearBindings();

				try {
					statement
							.bindLong(1, jsonstaffs.getJSONObject(i).getInt(
									idColumn));

					if (jsonstaffs.getJSONObject(i).isNull(staffNameColumn)) {
						statement.bindNull(2);
					} else {
						statement.bindString(2, jsonstaffs.getJSONObject(i)
								.getString(staffNameColumn));
					}

					if (jsonstaffs.getJSONObject(i).isNull(staffEmailColumn)) {
						statement.bindNull(3);
					} else {
						statement.bindString(3, jsonstaffs.getJSONObject(i)
								.getString(staffEmailColumn));
					}

					if (jsonstaffs.getJSONObject(i).isNull(staffUtpColumn)) {
						statement.bindNull(4);
					} else {
						statement.bindString(4, jsonstaffs.getJSONObject(i)
								.getString(staffUtpColumn));
					}

					if (jsonstaffs.getJSONObject(i).isNull(staffStatusColumn)) {
						statement.bindNull(5);
					} else {
						statement.bindString(5, jsonstaffs.getJSONObject(i)
								.getString(staffStatusColumn));
					}

					statement.execute();
				} catch (JSONException e) {
					Log.e(BaseApplication.logTag,
							"STAFF Table : " + e.getLocalizedMessage());
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(BaseApplication.logTag,
					"STAFF Table : " + e.getLocalizedMessage());
		} finally {
			database.endTransaction();

		}
	}

	/**
	 * Batch import of order lines. order_id and product_id are required. quantity, rate and
	 * discount are bound as text here but written as doubles by insertOrderProduct and
	 * updateOrderProduct, so their storage class depends on the path and the column's affinity;
	 * calculateOrderTotal reads them as text and parses either form.
	 */
	public void importOrderProducts(final JSONArray jsonOrderProducts) {

		String insert = "INSERT INTO " + "order_product" + "("
				+ orderProductServerIdColumn + "," + orderProductOrderIdColumn
				+ "," + orderProductProductIdColumn + ","
				+ orderProductQuantityColumn + "," + orderProductRateColumn
				+ "," + orderProductDiscountColumn + "," + orderProductItpColumn
				+ "," + orderProductUtpColumn + "," + orderProductStatusColumn
				+ ") " + "VALUES (?,?,?,?,?,?,?,?,?);";

		try {

			database.beginTransaction();
			SQLiteStatement statement = database.compileStatement(insert);
			for (int i = 0; i < jsonOrderProducts.length(); i++) {

				statement.clearBindings();

				try {
					statement.bindLong(1, jsonOrderProducts.getJSONObject(i)
							.getInt(idColumn));
					// order_id is required and bound as text; it holds the order's server id,
					// which getProductSalesReport joins to ordertab.server_id.
					statement.bindString(2, jsonOrderProducts.getJSONObject(i)
							.getString(orderProductOrderIdColumn));
					statement.bindString(3, jsonOrderProducts.getJSONObject(i)
							.getString(orderProductProductIdColumn));

					if (jsonOrderProducts.getJSONObject(i).isNull(
							orderProductQuantityColumn)) {
						statement.bindNull(4);
					} else {
						statement.bindString(4, jsonOrderProducts
								.getJSONObject(i).getString(
										orderProductQuantityColumn));
					}

					if (jsonOrderProducts.getJSONObject(i).isNull(
							orderProductRateColumn)) {
						statement.bindNull(5);
					} else {
						statement.bindString(5, jsonOrderProducts
								.getJSONObject(i).getString(
										orderProductRateColumn));
					}

					if (jsonOrderProducts.getJSONObject(i).isNull(
							orderProductDiscountColumn)) {
						statement.bindNull(6);
					} else {
						statement.bindString(6, jsonOrderProducts
								.getJSONObject(i).getString(
										orderProductDiscountColumn));
					}

					if (jsonOrderProducts.getJSONObject(i).isNull(
							orderProductItpColumn)) {
						statement.bindNull(7);
					} else {
						statement.bindString(7, jsonOrderProducts
								.getJSONObject(i).getString(
										orderProductItpColumn));
					}

					if (jsonOrderProducts.getJSONObject(i).isNull(
							orderProductUtpColumn)) {
						statement.bindNull(8);
					} else {
						statement.bindString(8, jsonOrderProducts
								.getJSONObject(i).getString(
										orderProductUtpColumn));
					}

					if (jsonOrderProducts.getJSONObject(i).isNull(
							orderProductStatusColumn)) {
						statement.bindNull(9);
					} else {
						statement.bindString(9, jsonOrderProducts
								.getJSONObject(i).getString(
										orderProductStatusColumn));
					}

					statement.execute();
				} catch (JSONException e) {
					Log.e(BaseApplication.logTag,
							"Order Product Table : " + e.getLocalizedMessage());
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(BaseApplication.logTag,
					"Order Product Table : " + e.getLocalizedMessage());
		} finally {
			database.endTransaction();

		}
	}

	/**
	 * Batch import of delivery lines. id, order_delivery_id and product_id are required; quantity,
	 * price (from rate), discount, itp, utp and status may be null.
	 */
	public void importOrderDeliveryProducts(final JSONArray jsonDeliveryProducts) {
		String insert = "INSERT INTO " + "order_delivery_product" + "("
				+ deliveryProductServerIdColumn + ","
				+ deliveryProductDeliveryIdColumn + ","
				+ deliveryProductProductIdColumn + ","
				+ deliveryProductQuantityColumn + ","
				+ deliveryProductPriceColumn + ","
				+ deliveryProductDiscountColumn + "," + deliveryProductItpColumn
				+ "," + deliveryProductUtpColumn + ","
				+ deliveryProductStatusColumn + ")"
				+ " VALUES (?,?,?,?,?,?,?,?,?);";

		try {

			database.beginTransaction();
			SQLiteStatement statement = database.compileStatement(insert);
			for (int i = 0; i < jsonDeliveryProducts.length(); i++) {

				statement.clearBindings();

				try {
					statement.bindLong(1, jsonDeliveryProducts.getJSONObject(i)
							.getInt(idColumn));
					statement.bindString(2, jsonDeliveryProducts.getJSONObject(i)
							.getString(deliveryProductDeliveryIdColumn));
					statement.bindString(3, jsonDeliveryProducts.getJSONObject(i)
							.getString(deliveryProductProductIdColumn));

					if (jsonDeliveryProducts.getJSONObject(i).isNull(
							deliveryProductQuantityColumn)) {
						statement.bindNull(4);
					} else {
						statement.bindString(4, jsonDeliveryProducts
								.getJSONObject(i).getString(
										deliveryProductQuantityColumn));
					}

					// The key is the literal rate, not deliveryProductPriceColumn, so renaming the
					// price constant does not change which JSON key is read.
					if (jsonDeliveryProducts.getJSONObject(i).isNull("rate")) {
						statement.bindNull(5);
					} else {
						statement.bindString(5, jsonDeliveryProducts
								.getJSONObject(i).getString("rate"));
					}

					if (jsonDeliveryProducts.getJSONObject(i).isNull(
							deliveryProductDiscountColumn)) {
						statement.bindNull(6);
					} else {
						statement.bindString(6, jsonDeliveryProducts
								.getJSONObject(i).getString(
										deliveryProductDiscountColumn));
					}

					if (jsonDeliveryProducts.getJSONObject(i).isNull(
							deliveryProductItpColumn)) {
						statement.bindNull(7);
					} else {
						statement.bindString(7, jsonDeliveryProducts
								.getJSONObject(i).getString(
										deliveryProductItpColumn));
					}

					if (jsonDeliveryProducts.getJSONObject(i).isNull(
							deliveryProductUtpColumn)) {
						statement.bindNull(8);
					} else {
						statement.bindString(8, jsonDeliveryProducts
								.getJSONObject(i).getString(
										deliveryProductUtpColumn));
					}

					if (jsonDeliveryProducts.getJSONObject(i).isNull(
							deliveryProductStatusColumn)) {
						statement.bindNull(9);
					} else {
						statement.bindString(9, jsonDeliveryProducts
								.getJSONObject(i).getString(
										deliveryProductStatusColumn));
					}

					statement.execute();
				} catch (JSONException e) {
					Log.e(BaseApplication.logTag,
							"Order Product Table : " + e.getLocalizedMessage());
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(BaseApplication.logTag,
					"Order Product Table : " + e.getLocalizedMessage());
		} finally {
			database.endTransaction();

		}
	}

	/**
	 * Batch import of orders into ordertab. account_id and seen are required, and mitp is not
	 * written, so searchOrders' second sort key holds the table default for imported orders.
	 */
	public void importOrders(final JSONArray jsonOrders) {
		String insert = "INSERT INTO " + "ordertab" + "("
				+ orderServerIdColumn + "," + orderAccountIdColumn + ","
				+ orderByColumn + "," + orderStatusColumn + ","
				+ orderDateColumn + "," + orderExpectedDeliveryColumn + ","
				+ orderTransportColumn + "," + orderOthersColumn + ","
				+ orderItpColumn + "," + orderUtpColumn + "," + orderSeenColumn
				+ ") " + "VALUES (?,?,?,?,?,?,?,?,?,?,?);";

		try {

			database.beginTransaction();

			SQLiteStatement statement = database.compileStatement(insert);
			for (int i = 0; i < jsonOrders.length(); i++) {

				statement.clearBindings();

				try {
					statement.bindLong(1, jsonOrders.getJSONObject(i).getInt(
							idColumn));
					// account_id is required; getOrderDetails only returns orders whose account_id
					// matches an account server_id.
					statement.bindString(2, jsonOrders.getJSONObject(i)
							.getString(orderAccountIdColumn));

					if (jsonOrders.getJSONObject(i).isNull(orderByColumn)) {
						statement.bindNull(3);
					} else {
						statement.bindString(3, jsonOrders.getJSONObject(i)
								.getString(orderByColumn));
					}

					if (jsonOrders.getJSONObject(i).isNull(orderStatusColumn)) {
						statement.bindNull(4);
					} else {
						statement.bindString(4, jsonOrders.getJSONObject(i)
								.getString(orderStatusColumn));
					}

					if (jsonOrders.getJSONObject(i).isNull(orderDateColumn)) {
						statement.bindNull(5);
					} else {
						statement.bindString(5, jsonOrders.getJSONObject(i)
								.getString(orderDateColumn));
					}

					if (jsonOrders.getJSONObject(i).isNull(
							orderExpectedDeliveryColumn)) {
						statement.bindNull(6);
					} else {
						statement.bindString(6, jsonOrders.getJSONObject(i)
								.getString(orderExpectedDeliveryColumn));
					}

					if (jsonOrders.getJSONObject(i).isNull(orderTransportColumn)) {
						statement.bindNull(7);
					} else {
						statement.bindString(7, jsonOrders.getJSONObject(i)
								.getString(orderTransportColumn));
					}

					if (jsonOrders.getJSONObject(i).isNull(orderOthersColumn)) {
						statement.bindNull(8);
					} else {
						statement.bindString(8, jsonOrders.getJSONObject(i)
								.getString(orderOthersColumn));
					}

					if (jsonOrders.getJSONObject(i).isNull(orderItpColumn)) {
						statement.bindNull(9);
					} else {
						statement.bindString(9, jsonOrders.getJSONObject(i)
								.getString(orderItpColumn));
					}

					if (jsonOrders.getJSONObject(i).isNull(orderUtpColumn)) {
						statement.bindNull(10);
					} else {
						statement.bindString(10, jsonOrders.getJSONObject(i)
								.getString(orderUtpColumn));
					}

					// seen is read without an isNull check and bound as text.
					statement.bindString(11, jsonOrders.getJSONObject(i)
							.getString(orderSeenColumn));

					statement.execute();
				} catch (JSONException e) {
					Log.e(BaseApplication.logTag,
							"Order Table : " + e.getLocalizedMessage());
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(BaseApplication.logTag,
					"Order : " + e.getLocalizedMessage());
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Batch import of order logs. order_id is required, and m_order_id and m_message_id are not
	 * written, so getOrderLogs finds imported logs through order_id and reaches their messages
	 * through message_id.
	 */
	public void importOrderLogs(final JSONArray jsonOrderLogs) {
		String insert = "INSERT INTO " + "order_log" + "("
				+ orderLogServerIdColumn + "," + orderLogOrderIdColumn + ","
				+ orderLogDateColumn + "," + orderLogLogColumn + ","
				+ orderLogLogByColumn + "," + orderLogStatusColumn + ","
				+ orderLogItpColumn + "," + orderLogUtpColumn + ","
				+ orderLogMessageIdColumn + "," + orderLogLogTypeColumn + ")"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?);";

		try {
			database.beginTransaction();

			SQLiteStatement statement = database.compileStatement(insert);
			for (int i = 0; i < jsonOrderLogs.length(); i++) {

				statement.clearBindings();

				try {
					statement.bindLong(1, jsonOrderLogs.getJSONObject(i)
							.getInt(idColumn));
					// order_id is required, which is also what lets getOrderLogsToSync-style
					// filters on order_id apply to imported logs.
					statement.bindString(2, jsonOrderLogs.getJSONObject(i)
							.getString(orderLogOrderIdColumn));

					if (jsonOrderLogs.getJSONObject(i).isNull(orderLogDateColumn)) {
						statement.bindNull(3);
					} else {
						statement.bindString(3, jsonOrderLogs.getJSONObject(i)
								.getString(orderLogDateColumn));
					}

					if (jsonOrderLogs.getJSONObject(i).isNull(orderLogLogColumn)) {
						statement.bindNull(4);
					} else {
						statement.bindString(4, jsonOrderLogs.getJSONObject(i)
								.getString(orderLogLogColumn));
					}

					if (jsonOrderLogs.getJSONObject(i).isNull(
							orderLogLogByColumn)) {
						statement.bindNull(5);
					} else {
						statement.bindString(5, jsonOrderLogs.getJSONObject(i)
								.getString(orderLogLogByColumn));
					}

					if (jsonOrderLogs.getJSONObject(i).isNull(
							orderLogStatusColumn)) {
						statement.bindNull(6);
					} else {
						statement.bindString(6, jsonOrderLogs.getJSONObject(i)
								.getString(orderLogStatusColumn));
					}

					if (jsonOrderLogs.getJSONObject(i).isNull(orderLogItpColumn)) {
						statement.bindNull(7);
					} else {
						statement.bindString(7, jsonOrderLogs.getJSONObject(i)
								.getString(orderLogItpColumn));
					}

					if (jsonOrderLogs.getJSONObject(i).isNull(orderLogUtpColumn)) {
						statement.bindNull(8);
					} else {
						statement.bindString(8, jsonOrderLogs.getJSONObject(i)
								.getString(orderLogUtpColumn));
					}

					if (jsonOrderLogs.getJSONObject(i).isNull(
							orderLogMessageIdColumn)) {
						statement.bindNull(9);
					} else {
						statement.bindString(9, jsonOrderLogs.getJSONObject(i)
								.getString(orderLogMessageIdColumn));
					}

					if (jsonOrderLogs.getJSONObject(i).isNull(
							orderLogLogTypeColumn)) {
						statement.bindNull(10);
					} else {
						statement.bindString(10, jsonOrderLogs.getJSONObject(i)
								.getString(orderLogLogTypeColumn));
					}

					statement.execute();
				} catch (JSONException e) {
					Log.e(BaseApplication.logTag,
							"Order Log Table : " + e.getLocalizedMessage());
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(BaseApplication.logTag,
					"Order Log Table : " + e.getLocalizedMessage());
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Batch import of deliveries. id and order_id are required and the other fourteen values may
	 * be null. The invoice and freight amounts are bound as text, while insertOrderDelivery writes
	 * doubles.
	 */
	public void importOrderDeliveries(final JSONArray jsonOrderDeliveries) {
		String insert = "INSERT INTO " + "order_delivery" + "("
				+ orderDeliveryServerIdColumn + ","
				+ orderDeliveryOrderIdColumn + "," + orderDeliveryDateColumn
				+ "," + invoiceIdColumn + "," + invoiceDateColumn + ","
				+ invoiceAmountColumn + "," + orderDeliveryTransportColumn
				+ "," + lrNoColumn + "," + lrDateColumn + ","
				+ driverNameColumn + "," + driverPhoneNoColumn + ","
				+ freightAmountColumn + "," + noOfCartoonColumn + ","
				+ orderDeliveryItpColumn + "," + orderDeliveryUtpColumn + ","
				+ orderDeliveryStatusColumn + ")"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

		try {

			database.beginTransaction();

			SQLiteStatement statement = database.compileStatement(insert);
			for (int i = 0; i < jsonOrderDeliveries.length(); i++) {

				statement.clearBindings();

				try {
					statement.bindLong(1, jsonOrderDeliveries.getJSONObject(i)
							.getInt(idColumn));
					// The order's id goes into order_id; m_order_id is not part of this insert.
					statement.bindString(2, jsonOrderDeliveries
							.getJSONObject(i).getString(
									orderDeliveryOrderIdColumn));

					if (jsonOrderDeliveries.getJSONObject(i).isNull(
							orderDeliveryDateColumn)) {
						statement.bindNull(3);
					} else {
						statement
								.bindString(
										3,
										jsonOrderDeliveries.getJSONObject(i)
												.getString(
														orderDeliveryDateColumn));
					}

					if (jsonOrderDeliveries.getJSONObject(i).isNull(
							invoiceIdColumn)) {
						statement.bindNull(4);
					} else {
						statement.bindString(4, jsonOrderDeliveries
								.getJSONObject(i).getString(invoiceIdColumn));
					}

					if (jsonOrderDeliveries.getJSONObject(i).isNull(
							invoiceDateColumn)) {
						statement.bindNull(5);
					} else {
						statement
								.bindString(
										5,
										jsonOrderDeliveries.getJSONObject(i)
												.getString(invoiceDateColumn));
					}

					if (jsonOrderDeliveries.getJSONObject(i).isNull(
							invoiceAmountColumn)) {
						// invoice_amount is bound as text, for example "1250.50" for the JSON
						// number 1250.5 only if the JSON held that exact text; a number is bound
						// in its own text form.
						statement.bindNull(6);
					} else {
						statement
								.bindString(
										6,
										jsonOrderDeliveries.getJSONObject(i)
												.getString(invoiceAmountColumn));
					}

					if (jsonOrderDeliveries.getJSONObject(i).isNull(
							orderDeliveryTransportColumn)) {
						statement.bindNull(7);
					} else {
						statement.bindString(7, jsonOrderDeliveries
								.getJSONObject(i).getString(
										orderDeliveryTransportColumn));
					}

					if (jsonOrderDeliveries.getJSONObject(i).isNull(lrNoColumn)) {
						statement.bindNull(8);
					} else {
						statement.bindString(8, jsonOrderDeliveries
								.getJSONObject(i).getString(lrNoColumn));
					}

					if (jsonOrderDeliveries.getJSONObject(i)
							.isNull(lrDateColumn)) {
						statement.bindNull(9);
					} else {
						statement.bindString(9, jsonOrderDeliveries
								.getJSONObject(i).getString(lrDateColumn));
					}

					if (jsonOrderDeliveries.getJSONObject(i).isNull(
							driverNameColumn)) {
						statement.bindNull(10);
					} else {
						statement.bindString(10, jsonOrderDeliveries
								.getJSONObject(i).getString(driverNameColumn));
					}

					if (jsonOrderDeliveries.getJSONObject(i).isNull(
							driverPhoneNoColumn)) {
						statement.bindNull(11);
					} else {
						statement.bindString(11, jsonOrderDeliveries
								.getJSONObject(i)
								.getString(driverPhoneNoColumn));
					}

					if (jsonOrderDeliveries.getJSONObject(i).isNull(
							freightAmountColumn)) {
						statement.bindNull(12);
					} else {
						statement.bindString(12, jsonOrderDeliveries
								.getJSONObject(i).getString(freightAmountColumn));
					}

					if (jsonOrderDeliveries.getJSONObject(i).isNull(
							noOfCartoonColumn)) {
						statement.bindNull(13);
					} else {
						statement.bindString(13, jsonOrderDeliveries
								.getJSONObject(i).getString(noOfCartoonColumn));
					}

					if (jsonOrderDeliveries.getJSONObject(i).isNull(
							orderDeliveryItpColumn)) {
						statement.bindNull(14);
					} else {
						statement.bindString(14, jsonOrderDeliveries
								.getJSONObject(i)
								.getString(orderDeliveryItpColumn));
					}

					if (jsonOrderDeliveries.getJSONObject(i).isNull(
							orderDeliveryUtpColumn)) {
						statement.bindNull(15);
					} else {
						statement.bindString(15, jsonOrderDeliveries
								.getJSONObject(i)
								.getString(orderDeliveryUtpColumn));
					}

					if (jsonOrderDeliveries.getJSONObject(i).isNull(
							orderDeliveryStatusColumn)) {
						statement.bindNull(16);
					} else {
						statement.bindString(16, jsonOrderDeliveries
								.getJSONObject(i).getString(
										orderDeliveryStatusColumn));
					}

					statement.execute();
				} catch (JSONException e) {
					Log.e(BaseApplication.logTag, "Order Delivery Table : "
							+ e.getLocalizedMessage());
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(BaseApplication.logTag,
					"Order Delivery Table : " + e.getLocalizedMessage());
		} finally {
			database.endTransaction();

		}
	}

	/**
	 * Batch import of transports. status is bound as a long, and the other fields except id may be
	 * null. Per-object JSON failures here are logged at debug level instead of error level as in
	 * the other imports.
	 */
	public void importTransports(final JSONArray jsonTransports) {
		String insert = "INSERT INTO " + "transport" + "("
				+ transportServerIdColumn + "," + transportNameColumn + ","
				+ transportEmailColumn + "," + transportAddressColumn + ","
				+ transportPhoneColumn + "," + transportMobileColumn + ","
				+ transportAreaIdColumn + "," + transportPincodeColumn + ","
				+ transportItpColumn + "," + transportUtpColumn + ","
				+ transportStatusColumn + ")"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?);";
		try {
			database.beginTransaction();
			SQLiteStatement statement = database.compileStatement(insert);
			for (int i = 0; i < jsonTransports.length(); i++) {
				statement.clearBindings();
				try {
					statement.bindLong(1, jsonTransports.getJSONObject(i)
							.getInt(idColumn));

					if (jsonTransports.getJSONObject(i)
							.isNull(transportNameColumn)) {
						statement.bindNull(2);
					} else {
						statement.bindString(2, jsonTransports.getJSONObject(i)
								.getString(transportNameColumn));
					}

					if (jsonTransports.getJSONObject(i).isNull(
							transportEmailColumn)) {
						statement.bindNull(3);
					} else {
						statement.bindString(3, jsonTransports.getJSONObject(i)
								.getString(transportEmailColumn));
					}

					if (jsonTransports.getJSONObject(i).isNull(
							transportAddressColumn)) {
						statement.bindNull(4);
					} else {
						statement.bindString(4, jsonTransports.getJSONObject(i)
								.getString(transportAddressColumn));
					}

					if (jsonTransports.getJSONObject(i).isNull(
							transportPhoneColumn)) {
						statement.bindNull(5);
					} else {
						statement.bindString(5, jsonTransports.getJSONObject(i)
								.getString(transportPhoneColumn));
					}

					if (jsonTransports.getJSONObject(i).isNull(
							transportMobileColumn)) {
						statement.bindNull(6);
					} else {
						statement.bindString(6, jsonTransports.getJSONObject(i)
								.getString(transportMobileColumn));
					}

					if (jsonTransports.getJSONObject(i).isNull(
							transportAreaIdColumn)) {
						statement.bindNull(7);
					} else {
						statement.bindString(7, jsonTransports.getJSONObject(i)
								.getString(transportAreaIdColumn));
					}

					if (jsonTransports.getJSONObject(i).isNull(
							transportPincodeColumn)) {
						statement.bindNull(8);
					} else {
						statement.bindString(8, jsonTransports.getJSONObject(i)
								.getString(transportPincodeColumn));
					}

					if (jsonTransports.getJSONObject(i).isNull(
							transportItpColumn)) {
						statement.bindNull(9);
					} else {
						statement.bindString(9, jsonTransports.getJSONObject(i)
								.getString(transportItpColumn));
					}

					if (jsonTransports.getJSONObject(i).isNull(
							transportUtpColumn)) {
						statement.bindNull(10);
					} else {
						statement.bindString(10, jsonTransports.getJSONObject(i)
								.getString(transportUtpColumn));
					}

					if (jsonTransports.getJSONObject(i).isNull(
							transportStatusColumn)) {
						statement.bindNull(11);
					} else {
						// status stays numeric so searchActiveTransports' status=0 test matches; a
						// non-numeric status skips the transport.
						statement.bindLong(11, jsonTransports.getJSONObject(i)
								.getInt(transportStatusColumn));
					}

					statement.execute();
				} catch (JSONException e) {
					// Same skip-and-continue behaviour as the other imports, logged with Log.d.
					Log.d(BaseApplication.logTag,
							"Transport Insert : " + e.getLocalizedMessage());
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(BaseApplication.logTag,
					"TABLE_TRANSPORT : " + e.getLocalizedMessage());
		} finally {
			database.endTransaction();

		}
	}

	/**
	 * Returns categories whose status is 0, all columns, sorted by name without regard to case, so
	 * apple sorts before Banana. The caller closes the cursor.
	 */
	public Cursor getActiveCategories() {
		return database.query("product_category", null, productCategoryStatusColumn
				+ "=" + 0, null, null, null, productCategoryNameColumn + " COLLATE NOCASE ");
	}

	/**
	 * Returns one page of up to 30 status 0 products, optionally filtered by name or code text and
	 * by category. Four query variants cover search text given or empty and categoryId set or 0.
	 * isCatAll adds a product_category join so rows sort by category priority first. Each row
	 * carries one url from a product_image row with bit 1, or NULL when there is none.
	 */
	public Cursor searchProducts(int categoryId, String search,
								 boolean isCatAll, int offset) {
		Log.i(BaseApplication.logTag, "IN Query : " + categoryId + " : " + search
				+ " : " + isCatAll + " : " + offset);
		String joinString = "";
		// The default order is product priority ascending; the isCatAll branches put category
		// priority in front of it.
		String orderString = "p." + productPriorityColumn;
		// SQLite LIMIT a,b skips a rows and returns at most b, so offset 60 yields rows 61 to 90
		// of the ordered result.
		String limitString = " LIMIT " + offset + ",30";
		Cursor c;
		// A non-empty search selects the two LIKE branches; an empty string lists products without
		// a text filter.
		if (!(search.equals(null)) && !(search.isEmpty())) {
			// search text is bound as an argument, not spliced into the SQL
			String searchPattern = "%" + search + "%";
			// The pattern puts % on both sides, making it a substring test: bolt becomes %bolt%
			// and matches a name or code containing Bolt, since LIKE ignores ASCII case by
			// default. A % or _ typed into search also acts as a wildcard.
			if (categoryId != 0) {
				if (isCatAll) {
					// Joins categories through the ptc alias that the main query below already
					// defines, so this fragment works only inside the categoryId branches.
					joinString = " INNER JOIN product_category pc ON pc."
							+ productCategoryServerIdColumn + "=ptc."
							+ productToCategoryCategoryIdColumn;
					// All products of a lower category priority come before those of the next
					// category, and product priority orders them within each category.
					orderString = "pc." + productCategoryPriorityColumn + ", "
							+ orderString;
				}

				// Binds the pattern twice, for name and for code, then categoryId as text. These
				// three values must stay in the same order as the three ? marks in the SQL.
				c = database.rawQuery("SELECT " + "p." + productIdColumn + ", "
						+ "p." + productServerIdColumn + ", " + "p."
						+ productNameColumn + ", " + "p." + productCodeColumn
						+ ", " + "p." + productDescriptionColumn + ", " + "p."
						+ productRateColumn + ", " + "p." + productDiscountColumn
						+ ", " + "p." + productBundleQuantityColumn + ", " + "p."
						+ productStockColumn + ", " + "p."
						+ productOfferDiscountColumn + ", " + "p."
						+ productIsNewColumn + ", "
						+ "(SELECT pi."
						+ productImageUrlColumn + " FROM product_image pi"
						+ " "
						+ " WHERE pi."
						+ productImageBitColumn
						+ "="
						+ 1
						+ " AND pi."
						+ productImageProductIdColumn
						+ "="
						+ "p."
						+ productServerIdColumn
						+ " ) url"
						+ "  FROM product p "
						+ " INNER JOIN product_to_category ptc ON p."
						+ productServerIdColumn
						+ "=ptc."
						+ productToCategoryProductIdColumn
						+ " AND ptc.status="
						+ 0
						+ " "
						+ joinString
						+ " WHERE"
						+ " p."
						+ productStatusColumn
						+ "="
						+ 0
						+ " AND (p."
						+ productNameColumn
						+ " LIKE ? OR p."
						+ productCodeColumn
						+ " LIKE ?) AND "
						+ "ptc."
						+ productToCategoryCategoryIdColumn
						+ "=?"
						+ " ORDER BY "
						+ orderString
						+ " "
						+ limitString, new String[]{searchPattern, searchPattern, categoryId + ""});
			} else {
				// With no category filter the base query has no ptc join, so isCatAll supplies
				// both the ptc and pc joins. Each status 0 link yields a row, so a product in two
				// categories appears once per category.
				if (isCatAll) {
					joinString = " INNER JOIN product_to_category ptc ON p."
							+ productServerIdColumn + "=ptc."
							+ productToCategoryProductIdColumn + " AND ptc.status="
							+ 0 + " "
							+ " INNER JOIN product_category pc ON pc."
							+ productCategoryServerIdColumn + "=ptc."
							+ productToCategoryCategoryIdColumn;
					// Same ordering as the category branch: category priority, then product
					// priority.
					orderString = "pc." + productCategoryPriorityColumn + ","
							+ orderString;
				}
				// This variant's column list starts at server_id and does not include p._id,
				// unlike the other three. getColumnIndex("_id") returns -1 on this cursor.
				c = database.rawQuery("SELECT " + "p."
						+ productServerIdColumn + ", " + "p." + productNameColumn
						+ ", " + "p." + productCodeColumn + ", " + "p."
						+ productDescriptionColumn + ", " + "p."
						+ productRateColumn + ", " + "p."
						+ productDiscountColumn + ", " + "p."
						+ productBundleQuantityColumn + ", " + "p."
						+ productStockColumn + ", " + "p."
						+ productOfferDiscountColumn + ", " + "p."
						+ productIsNewColumn + ", (SELECT pi."
						+ productImageUrlColumn + " " + "FROM product_image pi "
						+ "WHERE pi." + productImageBitColumn + "=" + 1
						+ " AND pi." + productImageProductIdColumn + "=" + "p."
						+ productServerIdColumn + " ) url" + "  FROM product p "
						+ joinString + " WHERE p." + productStatusColumn + "="
						+ 0 + " AND (p." + productNameColumn + " LIKE ? OR p."
						+ productCodeColumn + " LIKE ?) ORDER BY " + orderString + " "
						+ limitString, new String[]{searchPattern, searchPattern});
			}
		} else {
			// With a category but no text, products are limited to that category's status 0 links.
			if (categoryId != 0) {
				if (isCatAll) {
					joinString = " INNER JOIN product_category pc ON pc."
							+ productCategoryServerIdColumn + "=ptc."
							+ productToCategoryCategoryIdColumn;
					orderString = "pc." + productCategoryPriorityColumn + ", "
							+ orderString;
				}

				// Here code comes before name in the column list, so callers should read columns
				// by name rather than by position.
				c = database
						.rawQuery("SELECT p." + productIdColumn + ", " + "p."
										+ productServerIdColumn + ", " + "p."
										+ productCodeColumn + ", " + "p."
										+ productNameColumn + ", " + "p."
										+ productDescriptionColumn + ", " + "p."
										+ productRateColumn + ", " + "p."
										+ productDiscountColumn + ", " + "p."
										+ productBundleQuantityColumn + ", "
										+ "p." + productStockColumn + ", "
										+ "p." + productOfferDiscountColumn
										+ ", " + "p." + productIsNewColumn
										+ ", "
										+ "(SELECT "
										+ " pi."
										+ productImageUrlColumn
										+ " FROM product_image pi  WHERE pi."
										+ productImageBitColumn + "=" + 1
										+ " AND pi."
										+ productImageProductIdColumn + "="
										+ "p." + productServerIdColumn
										+ ") url" + "  FROM product p "
										+ " INNER JOIN product_to_category ptc ON p."
										+ productServerIdColumn
										+ "="
										+ "ptc."
										+ productToCategoryProductIdColumn
										+ " AND ptc.status="
										+ 0
										+ " "
										+ joinString
										+ " WHERE p."
										+ productStatusColumn
										+ "="
										+ 0
										+ " AND ptc."
										+ productToCategoryCategoryIdColumn
										+ "=? ORDER BY "
										+ orderString + " "
										+ limitString,
								new String[]{categoryId + ""});

			} else {
				// With neither text nor category, isCatAll again supplies its own link and
				// category joins.
				if (isCatAll) {
					joinString = " INNER JOIN product_to_category ptc ON p."
							+ productServerIdColumn + "=ptc."
							+ productToCategoryProductIdColumn + " AND ptc.status="
							+ 0 + " "
							+ " INNER JOIN product_category pc ON pc."
							+ productCategoryServerIdColumn + "=ptc."
							+ productToCategoryCategoryIdColumn;
					orderString = "pc." + productCategoryPriorityColumn + ","
							+ orderString;
				}
				// Lists all status 0 products. With isCatAll they are grouped through their
				// category links; without it each appears once.
				c = database.rawQuery("SELECT " + "p." + productIdColumn + ", "
						+ "p." + productServerIdColumn + ", " + "p."
						+ productNameColumn + ", " + "p." + productCodeColumn
						+ ", " + "p." + productDescriptionColumn + ", " + "p."
						+ productRateColumn + ", " + "p." + productDiscountColumn
						+ ", " + "p." + productBundleQuantityColumn + ", " + "p."
						+ productStockColumn + ", " + "p."
						+ productOfferDiscountColumn + ", " + "p."
						+ productIsNewColumn + ", "
						+ "(SELECT pi." + productImageUrlColumn
						+ " FROM product_image pi " + "WHERE pi."
						+ productImageBitColumn + "=" + 1
						+ " AND pi." + productImageProductIdColumn + "=" + "p."
						+ productServerIdColumn + " ) url "
						+ " FROM product p "
						+ joinString
						+ " WHERE "
						+ "p." + productStatusColumn + "=" + 0
						+ " " + " ORDER BY "
						+ orderString + " " + limitString, null);
			}
		}
		// The caller owns the returned cursor and must close it.
		return c;
	}

	/**
	 * Writes a single product with server_id set to id, storing the numeric fields as numbers. No
	 * existence check is made, so calling it for an id already present adds a second row unless
	 * the schema forbids it.
	 */
	public long insertProduct(final int id, final String name,
							  final String code, final String description, final int priority,
							  final double rate, final double discount, final int bundleQuant,
							  final double stock, final double offerDiscount, final String itp,
							  final String utp, final int status, final int isNew) {

		ContentValues product = new ContentValues();
		product.put(productServerIdColumn, id);
		product.put(productNameColumn, name);
		product.put(productCodeColumn, code);
		product.put(productDescriptionColumn, description);
		product.put(productPriorityColumn, priority);
		product.put(productRateColumn, rate);
		product.put(productDiscountColumn, discount);
		product.put(productBundleQuantityColumn, bundleQuant);
		product.put(productStockColumn, stock);
		product.put(productOfferDiscountColumn, offerDiscount);
		product.put(productItpColumn, itp);
		product.put(productUtpColumn, utp);
		product.put(productStatusColumn, status);
		product.put(productIsNewColumn, isNew);
		// insert returns the new _id, or -1 when SQLite rejects the row; this form reports the
		// failure through the return value, not an exception.
		return database.insert("product", null, product);
	}

	/**
	 * Rewrites every product column except server_id on the row whose server_id equals id. It
	 * returns the number of rows changed, 0 when no such product exists; existsByServerId can tell
	 * the two cases apart beforehand.
	 */
	public long updateProduct(final int id, final String name,
							  final String code, final String description, final int priority,
							  final double rate, final double discount, final int bundleQuant,
							  final double stock, final double offerDiscount, final String itp,
							  final String utp, final int status, final int isNew) {

		ContentValues product = new ContentValues();
		product.put(productNameColumn, name);
		product.put(productCodeColumn, code);
		product.put(productDescriptionColumn, description);
		product.put(productPriorityColumn, priority);
		product.put(productRateColumn, rate);
		product.put(productDiscountColumn, discount);
		product.put(productBundleQuantityColumn, bundleQuant);
		product.put(productStockColumn, stock);
		product.put(productOfferDiscountColumn, offerDiscount);
		product.put(productItpColumn, itp);
		product.put(productUtpColumn, utp);
		product.put(productStatusColumn, status);
		product.put(productIsNewColumn, isNew);
		// Only server_id locates the row, so the local _id is unaffected.
		return database.update("product", product, productServerIdColumn
				+ " =? ", new String[]{Integer.toString(id)});
	}

	/**
	 * Adds one category with server_id id and the given priority, which is written as given, 0
	 * included.
	 */
	public long insertProductCategoryRow(final int id, final String name,
										 final String itp, final String utp, final int status, final int priority) {

		ContentValues productCategory = new ContentValues();
		productCategory.put(productCategoryServerIdColumn, id);
		productCategory.put(productCategoryNameColumn, name);
		productCategory.put(productCategoryItpColumn, itp);
		productCategory.put(productCategoryUtpColumn, utp);
		productCategory.put(productCategoryStatusColumn, status);
		productCategory.put(productCategoryPriorityColumn, priority);

		return database.insert("product_category", null, productCategory);
	}

	/**
	 * Updates the category whose server_id equals id; it returns 0 when none does.
	 */
	public long updateProductCategory(final int id, final String name,
									  final String itp, final String utp, final int status, final int priority) {

		ContentValues productCategory = new ContentValues();
		productCategory.put(productCategoryNameColumn, name);
		productCategory.put(productCategoryItpColumn, itp);
		productCategory.put(productCategoryUtpColumn, utp);
		productCategory.put(productCategoryStatusColumn, status);
		productCategory.put(productCategoryPriorityColumn, priority);

		return database.update("product_category", productCategory,
				productCategoryServerIdColumn + " =? ",
				new String[]{Integer.toString(id)});
	}

	/**
	 * Adds one image row. bit is written as an int, and searchProducts uses only rows where it is
	 * 1.
	 */
	public long insertProductImage(final int id, final int productId,
								   final String url, final int bit, final String itp, final String utp) {

		ContentValues productImage = new ContentValues();
		productImage.put(productImageServerIdColumn, id);
		productImage.put(productImageProductIdColumn, productId);
		productImage.put(productImageUrlColumn, url);
		productImage.put(productImageBitColumn, bit);
		productImage.put(productImageItpColumn, itp);
		productImage.put(productImageUtpColumn, utp);

		return database.insert("product_image", null, productImage);
	}

	/**
	 * Unlike updateProduct, this also rewrites product_id, so an update can move an image to
	 * another product. It is matched by server_id.
	 */
	public long updateProductImage(final int id, final int productId,
								   final String url, final int bit, final String itp, final String utp) {

		ContentValues productImage = new ContentValues();
		productImage.put(productImageProductIdColumn, productId);
		productImage.put(productImageUrlColumn, url);
		productImage.put(productImageBitColumn, bit);
		productImage.put(productImageItpColumn, itp);
		productImage.put(productImageUtpColumn, utp);

		return database.update("product_image", productImage,
				productImageServerIdColumn + " =? ",
				new String[]{Integer.toString(id)});
	}

	/**
	 * Adds a product-category link with server_id id. status is written as given, and
	 * searchProducts only follows links whose status is 0.
	 */
	public long insertProductToCategory(final int id, final int productId,
										final int categoryId, final String itp, final String utp,
										final int status) {

		ContentValues productToCategory = new ContentValues();

		productToCategory.put(productToCategoryServerIdColumn, id);
		productToCategory.put(productToCategoryProductIdColumn, productId);
		productToCategory.put(productToCategoryCategoryIdColumn, categoryId);
		productToCategory.put(productToCategoryItpColumn, itp);
		productToCategory.put(productToCategoryUtpColumn, utp);
		productToCategory.put(productToCategoryStatusColumn, status);

		return database.insert("product_to_category", null, productToCategory);
	}

	/**
	 * Rewrites both ends of the link and its status for the row whose server_id equals id.
	 */
	public long updateProductToCategory(final int id, final int productId,
										final int categoryId, final String itp, final String utp,
										final int status) {

		ContentValues productToCategory = new ContentValues();

		productToCategory.put(productToCategoryProductIdColumn, productId);
		productToCategory.put(productToCategoryCategoryIdColumn, categoryId);
		productToCategory.put(productToCategoryItpColumn, itp);
		productToCategory.put(productToCategoryUtpColumn, utp);
		productToCategory.put(productToCategoryStatusColumn, status);

		return database.update("product_to_category", productToCategory,
				productToCategoryServerIdColumn + " =? ",
				new String[]{Integer.toString(id)});
	}

	/**
	 * Counts every message row through a compiled count(*) statement.
	 */
	public int countMessages() {
		SQLiteStatement s = database.compileStatement("select count(*) from "
				+ "message");
		// simpleQueryForLong returns the single count value; the cast to int truncates counts
		// above Integer.MAX_VALUE.
		return (int) s.simpleQueryForLong();
	}

	/**
	 * Returns a page of 25 messages, highest _id first; offset 25 gives the 26th to 50th from the
	 * top.
	 */
	public Cursor getMessagesPage(int offset) {
		String qry = "SELECT * FROM " + "message" + " ORDER BY "
				+ messageIdColumn + " DESC LIMIT " + offset + "," + 25;
		return database.rawQuery(qry, null);
	}

	/**
	 * Returns the message with _id messageId only while both its server_id and utp are NULL, as
	 * insertMessage leaves them when given serverId 0 and a null utp. Once updateMessageSync sets
	 * server_id, the row no longer matches.
	 */
	public Cursor getUnsyncedMessages(int messageId) {
		return database.query("message", null, messageServerIdColumn
				+ " IS NULL AND " +messageUtpColumn + " IS NULL AND " + messageIdColumn + "=?",
				new String[]{Integer.toString(messageId)}, null, null, null, null);
	}

	/**
	 * Messages with NULL server_id and NULL utp that are linked to no order through either
	 * order_id or m_order_id. Messages tied to an order are excluded.
	 */
	public Cursor getUnsyncedMessagesToSend() {
		return database.query("message", null, messageServerIdColumn
				+ " IS NULL AND " +messageUtpColumn + " IS NULL AND " + messageOrderIdColumn + " IS NULL AND "
				+ messageMOrderIdColumn + " IS NULL ", null, null, null, null, null);
	}

	/**
	 * Attachments of the message whose _id is messageId, matched through m_message_id, that still
	 * have neither server_id nor utp.
	 */
	public Cursor getUnsyncedMessageAttachments(int messageId) {
		return database
				.query(
						"message_attachment",
						null,
						attachmentServerIdColumn + " IS NULL AND " +attachmentUtpColumn
								+ " IS NULL AND " + attachmentMMessageIdColumn
								+ "=?",
						new String[]{Integer.toString(messageId)}, null, null, null, null);
	}

	/**
	 * Selects by news_id and status 0 only; server_id and utp are not part of the filter.
	 */
	public Cursor getUnsyncedNewsAttachments(int newsId) {
		return database
				.query(
						"news_attachment",
						null,
						newsAttachmentNewsIdColumn
								+ "=? AND "
								+ newsAttachmentStatusColumn
								+ "="
								+ 0,
						new String[]{Integer.toString(newsId)}, null, null, null, null);
	}

	/**
	 * Records server_id, date and utp on the local message with _id messageId. Because server_id
	 * is set from an int, the row drops out of getUnsyncedMessages and getUnsyncedMessagesToSend
	 * afterwards.
	 */
	public long updateMessageSync(int messageId, int serverId, int orderId, String date, String utp) {

		ContentValues message = new ContentValues();
		message.put(messageServerIdColumn, serverId);
		message.put(messageDateColumn, date);
		message.put(messageUtpColumn, utp);
		// 0 is treated as no order: orderId 57 sets order_id to 57, while orderId 0 leaves the
		// stored value, NULL included, unchanged.
		if (orderId != 0) {
			message.put(messageOrderIdColumn, orderId);
		}

		return database.update("message", message,
				messageIdColumn + " =? ", new String[]{Integer
						.toString(messageId)});
	}

	/**
	 * Same as updateMessageSync except that order_id is never touched. Matched by local _id.
	 */
	public long updateMessageDetails(int messageId, int serverId, String date, String utp) {

		ContentValues message = new ContentValues();
		message.put(messageServerIdColumn, serverId);
		message.put(messageDateColumn, date);
		message.put(messageUtpColumn, utp);

		return database.update("message", message,
				messageIdColumn + " =? ", new String[]{Integer
						.toString(messageId)});
	}

	/**
	 * Finds the attachment by its server_id and rewrites message_id, date, name, url, itp and utp.
	 * server_id itself and the m_message_id and m_url columns keep their values.
	 */
	public long updateMessageAttachmentServerIds(int serverId, int messageId,
												 String date, String name, String url, String itp, String utp) {
		ContentValues attachment = new ContentValues();
		attachment.put(attachmentMessageIdColumn, messageId);
		attachment.put(attachmentDateColumn, date);
		attachment.put(attachmentNameColumn, name);
		attachment.put(attachmentUrlColumn, url);
		attachment.put(attachmentItpColumn, itp);
		attachment.put(attachmentUtpColumn, utp);

		return database.update("message_attachment", attachment,
				attachmentServerIdColumn + " =? ", new String[]{Integer
						.toString(serverId)});
	}

	/**
	 * Matched by local _id. It writes server_id, message_id, date and utp, after which
	 * getUnsyncedMessageAttachments no longer returns the row.
	 */
	public long updateMessageAttachmentSync(int attachmentId,
												   int serverId, int messageId, String name, String date,
												   String utp) {
		ContentValues attachment = new ContentValues();
		attachment.put(attachmentServerIdColumn, serverId);
		attachment.put(attachmentMessageIdColumn, messageId);
		attachment.put(attachmentDateColumn, date);
		attachment.put(attachmentUtpColumn, utp);

		return database.update("message_attachment", attachment,
				attachmentIdColumn + " =? ", new String[]{Integer
						.toString(attachmentId)});
	}

	/**
	 * Adds one message. Every id argument of 0 is stored as NULL, so 0 means none here, and a null
	 * utp is stored as NULL. A call with serverId 0 and utp null produces a row that
	 * getUnsyncedMessages returns, and getUnsyncedMessagesToSend too when both order ids are 0.
	 * Returns the new _id or -1.
	 */
	public long insertMessage(int serverId, String sub, String msg,
							  String date, int orderId, int mOrderId, int sender, int recvr, int sendBy,
							  int seen, String itp, String utp, int status) {

		ContentValues message = new ContentValues();
		// Storing NULL rather than 0 is what the server_id IS NULL filters rely on to find
		// messages that have no server row yet.
		if (serverId == 0) {
			message.putNull(messageServerIdColumn);
		} else {
			message.put(messageServerIdColumn, serverId);
		}
		message.put(messageSubColumn, sub);
		message.put(messageTextColumn, msg);
		message.put(messageDateColumn, date);
		if (orderId == 0) {
			message.putNull(messageOrderIdColumn);
		} else {
			message.put(messageOrderIdColumn, orderId);
		}

		if (mOrderId == 0) {
			message.putNull(messageMOrderIdColumn);
		} else {
			message.put(messageMOrderIdColumn, mOrderId);
		}

		if (sender == 0) {
			message.putNull(messageSenderColumn);
		} else {
			message.put(messageSenderColumn, sender);
		}

		if (recvr == 0) {
			message.putNull(messageReceiverColumn);
		} else {
			message.put(messageReceiverColumn, recvr);
		}

		if (sendBy == 0) {
			message.putNull(messageSendByColumn);
		} else {
			message.put(messageSendByColumn, sendBy);
		}
		// seen, itp and status are written as given, with no 0-to-NULL conversion.
		message.put(messageSeenColumn, seen);
		message.put(messageItpColumn, itp);
		message.put(messageStatusColumn, status);
		if (utp == null) {
			message.putNull(messageUtpColumn);
		} else {
			message.put(messageUtpColumn, utp);
		}

		return database.insert("message", null, message);
	}

	/**
	 * The ids are written as given, so 0 stays 0 here instead of becoming NULL.
	 */
	public long updateMessage(int serverId, String sub, String msg, String date,
							  int orderId, int sender, int recvr, int sendBy, int seen,
							  String itp, String utp, int status) {

		// Sets every listed field, but m_order_id is not part of the update, so a local order link
		// stays as it was.
		ContentValues message = new ContentValues();
		message.put(messageSubColumn, sub);
		message.put(messageTextColumn, msg);
		message.put(messageDateColumn, date);
		message.put(messageOrderIdColumn, orderId);
		message.put(messageSenderColumn, sender);
		message.put(messageReceiverColumn, recvr);
		message.put(messageSendByColumn, sendBy);
		message.put(messageSeenColumn, seen);

		message.put(messageItpColumn, itp);
		message.put(messageStatusColumn, status);
		message.put(messageUtpColumn, utp);

		// Only server_id locates the row, so a message without a server_id cannot be changed here;
		// such rows are reached by _id through updateMessageSync or updateMessageDetails.
		return database.update("message", message, messageServerIdColumn
				+ " =? ", new String[]{Integer.toString(serverId)});
	}

	/**
	 * Adds one message attachment. serverId and messageId of 0 become NULL, and a null utp stays
	 * NULL. A row with NULL server_id and utp is returned by getUnsyncedMessageAttachments for its
	 * mMessageId.
	 */
	public long insertMessageAttachment(int serverId, int messageId,
										int mMessageId, String date, String name, String url, String murl,
										String itp, String utp, int status, int isNew) {

		ContentValues attachment = new ContentValues();
		if (serverId == 0) {
			attachment.putNull(attachmentServerIdColumn);
		} else {
			attachment.put(attachmentServerIdColumn, serverId);
		}
		if (messageId == 0) {
			attachment.putNull(attachmentMessageIdColumn);
		} else {
			attachment.put(attachmentMessageIdColumn, messageId);
		}
		// m_message_id is written as given, so 0 is stored as 0, unlike message_id on the lines
		// above.
		attachment.put(attachmentMMessageIdColumn, mMessageId);
		attachment.put(attachmentDateColumn, date);
		attachment.put(attachmentNameColumn, name);
		attachment.put(attachmentUrlColumn, url);
		attachment.put(attachmentMUrlColumn, murl);

		attachment.put(attachmentItpColumn, itp);
		attachment.put(attachmentStatusColumn, status);
		attachment.put(attachmentIsNewColumn, isNew);

		if (utp == null) {
			attachment.putNull(attachmentUtpColumn);
		} else {
			attachment.put(attachmentUtpColumn, utp);
		}

		return database.insert("message_attachment", null, attachment);
	}

	/**
	 * Adds one news attachment. serverId and newsId of 0 become NULL, and a null utp stays NULL.
	 * status is written as given, and getUnsyncedNewsAttachments picks rows where it is 0.
	 */
	public long insertNewsAttachment(int serverId, int newsId, String date,
									 String name, String url, String itp, String utp, int status) {

		ContentValues attachment = new ContentValues();
		if (serverId == 0) {
			attachment.putNull(newsAttachmentServerIdColumn);
		} else {
			attachment.put(newsAttachmentServerIdColumn, serverId);
		}
		if (newsId == 0) {
			attachment.putNull(newsAttachmentNewsIdColumn);
		} else {
			attachment.put(newsAttachmentNewsIdColumn, newsId);
		}
		attachment.put(newsAttachmentDateColumn, date);
		attachment.put(newsAttachmentNameColumn, name);
		attachment.put(newsAttachmentUrlColumn, url);

		attachment.put(newsAttachmentItpColumn, itp);

		if (utp == null) {
			attachment.putNull(newsAttachmentUtpColumn);
		} else {
			attachment.put(newsAttachmentUtpColumn, utp);
		}

		attachment.put(newsAttachmentStatusColumn, status);

		return database.insert("news_attachment", null, attachment);
	}

	/**
	 * Matched by server_id and rewrites news_id and every other field; a row whose server_id is
	 * NULL cannot be reached here.
	 */
	public long updateNewsAttachment(int attachmentServerId, int newsId,
									 String date, String name, String url, String itp, String utp, int status) {

		ContentValues attachment = new ContentValues();
		attachment.put(newsAttachmentNewsIdColumn, newsId);
		attachment.put(newsAttachmentDateColumn, date);
		attachment.put(newsAttachmentNameColumn, name);
		attachment.put(newsAttachmentUrlColumn, url);
		attachment.put(newsAttachmentItpColumn, itp);
		attachment.put(newsAttachmentUtpColumn, utp);
		attachment.put(newsAttachmentStatusColumn, status);

		return database.update("news_attachment", attachment,
				newsAttachmentServerIdColumn + " =? ", new String[]{Integer
						.toString(attachmentServerId)});
	}

	/**
	 * Changes status and is_new on one message attachment, located by local _id.
	 */
	public long updateAttachmentStatus(int attachmentId, int status, int isNew) {
		ContentValues attachment = new ContentValues();
		attachment.put(attachmentStatusColumn, status);
		attachment.put(attachmentIsNewColumn, isNew);
		return database.update("message_attachment", attachment,
				attachmentIdColumn + " =? ", new String[]{Integer
						.toString(attachmentId)});
	}

	/**
	 * Records sync progress for one table in the tables table, choosing the row by table_name. A
	 * lastId of 0 writes NULL, which getTablesSyncStatus then reports as an empty string.
	 * lastTimestamp is written into utp as given.
	 */
	public long updateTableSync(String tableName, int lastId,
								String lastTimestamp) {

		ContentValues table = new ContentValues();
		// 0 is treated as having no last id, so NULL is stored rather than 0.
		if (lastId == 0) {
			table.putNull("last_id");
		} else {
			table.put("last_id", lastId);
		}
		table.put("utp", lastTimestamp);

		// table_name is compared exactly; a name with no row changes nothing and the method
		// returns 0.
		return database.update("tables", table, "table_name" + "=?",
				new String[]{tableName});
	}

	/**
	 * DatabaseUtils builds a count query over tableName with the server_id filter. tableName must
	 * name a table that has a server_id column. The result is true when at least one row has that
	 * value.
	 */
	public boolean existsByServerId(String tableName, int serverId) {
		return DatabaseUtils.queryNumEntries(database, tableName,
				"server_id=?", new String[]{Integer.toString(serverId)}) > 0;
	}

	/**
	 * Builds one JSON object per row of the tables table, with name, utp and last_id, and uses
	 * empty strings for NULLs. For example, a row with table_name product, utp NULL and last_id 42
	 * becomes {"name":"product","utp":"","last_id":"42"}; last_id comes out as text because it is
	 * read with getString.
	 */
	public JSONArray getTablesSyncStatus() {
		Cursor c = database.query("tables", null, null, null, null, null, null);
		JSONObject tableStatus = new JSONObject();
		JSONArray tables = new JSONArray();

		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				try {

					// Columns are looked up by name for each row, so their order in the table does
					// not matter.
					tableStatus.put("name", c.getString(c
							.getColumnIndex("table_name")));
					tableStatus
							.put("utp", c.isNull(c.getColumnIndex("utp")) ? ""
									: c.getString(c.getColumnIndex("utp")));
					tableStatus
							.put("last_id",
									c.isNull(c.getColumnIndex("last_id")) ? ""
											: c.getString(c
											.getColumnIndex("last_id")));
					// The array keeps a reference to tableStatus, so the next line must start a
					// new object; refilling this one would change the entry just added.
					tables.put(tableStatus);
					// A fresh object for the next row, keeping entries independent.
					tableStatus = new JSONObject();

				} catch (JSONException e) {

					// The partly filled object is not added, and it is reused for the next row,
					// whose puts overwrite the same three keys.
					Log.e(BaseApplication.logTag, "Error in JSON MAKING OF TABLE "
							+ e.getLocalizedMessage());
				}
			}
		}

		// The cursor is closed here because only the JSON array leaves the method.
		c.close();
		Log.i(BaseApplication.logTag, "JSON OF TABLE : " + tables);
		return tables;
	}

	/**
	 * Adds a user with the given server id, account, credentials, status and utp, all written as
	 * given.
	 */
	public long insertUser(int id, int accountId, String username,
						   String password, int status, String utp) {

		ContentValues user = new ContentValues();
		user.put(usersServerIdColumn, id);
		user.put(usersAccountIdColumn, accountId);
		user.put(usernameColumn, username);
		user.put(passwordColumn, password);
		user.put(usersStatusColumn, status);
		user.put(usersUtpColumn, utp);

		return database.insert("users", null, user);
	}

	/**
	 * Updates the user whose server_id equals serverId and returns the count of rows changed, 0
	 * when none match.
	 */
	public int updateUserByServerId(int serverId, int accountId,
									String username, String password, int status, String utp) {

		ContentValues user = new ContentValues();
		user.put(usersAccountIdColumn, accountId);
		user.put(usernameColumn, username);
		user.put(passwordColumn, password);
		user.put(usersStatusColumn, status);
		user.put(usersUtpColumn, utp);

		return database.update("users", user, usersServerIdColumn + " =? ",
				new String[]{Integer.toString(serverId)});
	}

	/**
	 * An exact match with SQLite's default binary collation, so the comparison is case-sensitive.
	 * The caller closes the cursor.
	 */
	public Cursor getUserByName(String username) {
		return database.query("users", null, usernameColumn + "=?",
				new String[]{username}, null, null, null);
	}

	/**
	 * Every row whose username equals username is renamed to newUsername and gets password.
	 * Returns the number changed, 0 when the old name is not present.
	 */
	public long updateUserCredentials(String username, String newUsername,
									  String password) {

		ContentValues user = new ContentValues();
		user.put(usernameColumn, newUsername);
		user.put(passwordColumn, password);

		return database.update("users", user, usernameColumn + " =? ",
				new String[]{username});
	}

	/**
	 * Rewrites every account field except server_id on the row whose server_id equals serverId.
	 * groupId and areaId are written as ints, while the import stores those two as text.
	 */
	public long updateAccount(int serverId, int userId, int groupId,
							  String image, String name, String address, String zip, int areaId,
							  String email, String phone, String fax, String website, String pan,
							  String cst, String tin, String ecc, String iesc, String transport,
							  String other, double outstanding, String itp, String utp, int status) {

		ContentValues account = new ContentValues();
		account.put(accountUserIdColumn, userId);
		account.put(accountGroupIdColumn, groupId);
		account.put(accountImageColumn, image);
		account.put(accountNameColumn, name);
		account.put(accountAddressColumn, address);
		account.put(accountZipColumn, zip);
		account.put(accountAreaIdColumn, areaId);
		account.put(accountEmailColumn, email);
		account.put(accountPhoneColumn, phone);
		account.put(accountFaxColumn, fax);
		account.put(accountWebsiteColumn, website);
		account.put(accountPanColumn, pan);
		account.put(accountCstColumn, cst);
		account.put(accountTinColumn, tin);
		account.put(accountEccColumn, ecc);
		account.put(accountIescColumn, iesc);
		account.put(accountTransportColumn, transport);
		account.put(accountOtherColumn, other);
		account.put(accountOutstandingColumn, outstanding);
		account.put(accountItpColumn, itp);
		account.put(accountUtpColumn, utp);
		account.put(accountStatusColumn, status);

		return database.update("account", account, accountServerIdColumn
				+ " =? ", new String[]{Integer.toString(serverId)});
	}

	/**
	 * outstanding is stored as a full double here, as on the import path.
	 */
	public long insertAccount(int serverId, int userId, int groupId,
							  String image, String name, String address, String zip, int areaId,
							  String email, String phone, String fax, String website, String pan,
							  String cst, String tin, String ecc, String iesc, String transport,
							  String other, double outstanding, String itp, String utp, int status) {

		// serverId is written as given, so 0 is stored as 0 rather than NULL, unlike in
		// insertMessage or insertOrderTab.
		ContentValues account = new ContentValues();
		account.put(accountServerIdColumn, serverId);
		account.put(accountUserIdColumn, userId);
		account.put(accountGroupIdColumn, groupId);
		account.put(accountImageColumn, image);
		account.put(accountNameColumn, name);
		account.put(accountAddressColumn, address);
		account.put(accountZipColumn, zip);
		account.put(accountAreaIdColumn, areaId);
		account.put(accountEmailColumn, email);
		account.put(accountPhoneColumn, phone);
		account.put(accountFaxColumn, fax);
		account.put(accountWebsiteColumn, website);
		account.put(accountPanColumn, pan);
		account.put(accountCstColumn, cst);
		account.put(accountTinColumn, tin);
		account.put(accountEccColumn, ecc);
		account.put(accountIescColumn, iesc);
		account.put(accountTransportColumn, transport);
		account.put(accountOtherColumn, other);
		account.put(accountOutstandingColumn, outstanding);
		account.put(accountItpColumn, itp);
		account.put(accountUtpColumn, utp);
		account.put(accountStatusColumn, status);

		return database.insert("account", null, account);
	}

	/**
	 * Adds a transport with server_id serverId; areaId and status are written as ints.
	 */
	public long insertTransport(int serverId, String name, String email,
								String address, int areaId, String pincode, String phone,
								String mobile, String itp, String utp, int status) {

		ContentValues transport = new ContentValues();
		transport.put(transportServerIdColumn, serverId);
		transport.put(transportNameColumn, name);
		transport.put(transportEmailColumn, email);
		transport.put(transportAddressColumn, address);
		transport.put(transportAreaIdColumn, areaId);
		transport.put(transportPhoneColumn, phone);
		transport.put(transportMobileColumn, mobile);
		transport.put(transportPincodeColumn, pincode);
		transport.put(transportStatusColumn, status);
		transport.put(transportItpColumn, itp);
		transport.put(transportUtpColumn, utp);

		return database.insert("transport", null, transport);
	}

	/**
	 * Updates the transport whose server_id equals serverId and returns the number changed.
	 */
	public long updateTransport(int serverId, String name, String email,
								String address, int areaId, String pincode, String phone,
								String mobile, String itp, String utp, int status) {

		ContentValues transport = new ContentValues();
		transport.put(transportNameColumn, name);
		transport.put(transportEmailColumn, email);
		transport.put(transportAddressColumn, address);
		transport.put(transportAreaIdColumn, areaId);
		transport.put(transportPincodeColumn, pincode);
		transport.put(transportPhoneColumn, phone);
		transport.put(transportMobileColumn, mobile);
		transport.put(transportStatusColumn, status);
		transport.put(transportUtpColumn, utp);

		return database.update("transport", transport, transportServerIdColumn
				+ " =? ", new String[]{Integer.toString(serverId)});
	}

	/**
	 * id is bound as given. Returns the name of the first matching transport, or an empty string
	 * when no row matches or the name is NULL.
	 */
	public String getTransportName(String id) {

		Cursor c = database.query("transport", new String[]{transportNameColumn},
				transportServerIdColumn + "=?", new String[]{id}, null, null, null);

		if (c.moveToFirst()) {
			return (c.isNull(c.getColumnIndex(transportNameColumn)) ? "" : c
					.getString(c.getColumnIndex(transportNameColumn)));
		} else {
			return "";
		}
	}

	/**
	 * Adds one news item. serverId 0 becomes NULL, and a null utp stays NULL.
	 */
	public long insertNews(int serverId, String title, String text,
						   String from, String to, String by, String itp, String utp, int status) {

		ContentValues news = new ContentValues();
		if (serverId == 0) {
			news.putNull(newsServerIdColumn);
		} else {
			news.put(newsServerIdColumn, serverId);
		}

		news.put(newsTitleColumn, title);
		news.put(newsTextColumn, text);
		news.put(newsFromColumn, from);
		news.put(newsToColumn, to);
		news.put(newsByColumn, by);
		news.put(newsItpColumn, itp);
		news.put(newsStatusColumn, status);
		if (utp == null) {
			news.putNull(newsUtpColumn);
		} else {
			news.put(newsUtpColumn, utp);
		}

		return database.insert("news", null, news);
	}

	/**
	 * Updates the news item whose server_id equals serverId; every other column is rewritten, utp
	 * included, even when null.
	 */
	public long updateNews(int serverId, String title, String text,
						   String from, String to, String by, String itp, String utp, int status) {

		ContentValues news = new ContentValues();

		news.put(newsTitleColumn, title);
		news.put(newsTextColumn, text);
		news.put(newsFromColumn, from);
		news.put(newsToColumn, to);
		news.put(newsByColumn, by);
		news.put(newsItpColumn, itp);
		news.put(newsUtpColumn, utp);
		news.put(newsStatusColumn, status);

		return database.update("news", news, newsServerIdColumn + " =? ",
				new String[]{Integer.toString(serverId)});
	}

	/**
	 * Suppresses lint's warning about SimpleDateFormat without an explicit Locale; both formatters
	 * below use the default locale.
	 */
	@SuppressLint("SimpleDateFormat")
	public Cursor getTodayNews() {
		// Uses the device's default time zone. news_to is compared with local midnight, so an item
		// stays listed through its last day; news_from with the current time, so an item is listed
		// from its start time on its first day.
		String quotedDate = (new SimpleDateFormat("yyyy-MM-dd")).format(
				new Date()).concat(" 00:00:00");
		String quotedNow = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
		// These are text comparisons. They order correctly only when news_from and news_to use the
		// same zero-padded layout.
		String qry = "SELECT * " + " FROM " + "news" + " WHERE " + " ("
				+ newsToColumn + ">='" + quotedDate + "' OR " + newsToColumn
				+ " IS NULL" + ") AND (" + newsFromColumn + "<='" + quotedNow
				+ "' OR " + newsFromColumn + " IS NULL" + ") AND "
				+ newsStatusColumn + "=" + 0 + " ORDER BY " + newsUtpColumn
				+ " DESC ";

		// Returns status 0 news whose window includes the current time, with a NULL bound on
		// either side counted as open, newest utp first. The caller closes the cursor.
		return database.rawQuery(qry, null);
	}

	/**
	 * Updates the company whose server_id equals serverId. The two flags and status are written as
	 * ints, the same values the first-row getters read back.
	 */
	public long updateCompany(int serverId, String name, String logo,
							  String address, String city, String state, String country,
							  String pincode, String mobile, String phone, int discountStaus, int catWise,
							  int status) {

		ContentValues company = new ContentValues();
		company.put(companyNameColumn, name);
		company.put(companyLogoColumn, logo);
		company.put(companyAddressColumn, address);
		company.put(companyCityColumn, city);
		company.put(companyStateColumn, state);
		company.put(companyCountryColumn, country);
		company.put(companyPincodeColumn, pincode);
		company.put(companyMobileColumn, mobile);
		company.put(companyPhoneColumn, phone);
		company.put(companyDiscountStatusColumn, discountStaus);
		company.put(companySortCategoryWiseColumn, catWise);
		company.put(companyStatusColumn, status);

		return database.update("company", company, companyServerIdColumn
				+ " =? ", new String[]{Integer.toString(serverId)});
	}

	/**
	 * Returns every company row and column, unordered; the caller closes the cursor.
	 */
	public Cursor getCompanies() {
		return database.query("company", null, null, null, null, null,
				null);
	}

	/**
	 * Reads the sort_category_wise flag from the first company row.
	 */
	public int getSortCategoryWise() {
		Cursor c = database.query("company",
				new String[]{companySortCategoryWiseColumn}, null, null, null,
				null, null);
		int cat = 0;
		// With no company row, or a NULL value, cat stays 0.
		if (c.moveToNext()) {
			cat = (c.isNull(c.getColumnIndex(companySortCategoryWiseColumn)) ? 0
					: c.getInt(c
					.getColumnIndex(companySortCategoryWiseColumn)));
		}
		c.close();
		return cat;
	}

	/**
	 * Matched by server_id; the same value is written back into server_id. Returns 0 when the
	 * device is not stored yet, and insertAccountDevice writes the same fields as a new row.
	 */
	public long updateAccountDevice(int serverId, int accountId,
									String name, String id, String lastActive, String itp, String utp, int status) {

		ContentValues device = new ContentValues();
		device.put(accountDeviceServerIdColumn, serverId);
		device.put(accountDeviceAccountIdColumn, accountId);
		device.put(deviceNameColumn, name);
		device.put(deviceIdColumn, id);
		device.put(lastActiveColumn, lastActive);
		device.put(accountDeviceItpColumn, itp);
		device.put(accountDeviceUtpColumn, utp);
		device.put(accountDeviceStatusColumn, status);

		return database.update("account_device", device,
				accountDeviceServerIdColumn + " =? ", new String[]{Integer
						.toString(serverId)});
	}

	/**
	 * Adds one device row with every field written as given, serverId 0 included.
	 */
	public long insertAccountDevice(int serverId, int accountId, String name,
									String id, String lastActive, String itp, String utp, int status) {

		ContentValues device = new ContentValues();
		device.put(accountDeviceServerIdColumn, serverId);
		device.put(accountDeviceAccountIdColumn, accountId);
		device.put(deviceNameColumn, name);
		device.put(deviceIdColumn, id);
		device.put(lastActiveColumn, lastActive);
		device.put(accountDeviceItpColumn, itp);
		device.put(accountDeviceUtpColumn, utp);
		device.put(accountDeviceStatusColumn, status);

		return database.insert("account_device", null, device);
	}

	/**
	 * Looks a device up by device_id, not server_id, and returns the status of the first match.
	 */
	public int getDeviceStatus(String id) {
		int status = -1;
		Cursor mCursor = database.query("account_device", null, deviceIdColumn
				+ "=?", new String[]{id}, null, null, null);
		// With no matching row the count is 0 and -1 is returned, so a caller can tell an absent
		// device from a stored status unless -1 itself was stored.
		if (mCursor != null && mCursor.getCount() > 0) {

			mCursor.moveToFirst();

			// Get column indexes from mCursor
			status = mCursor.getInt(mCursor
					.getColumnIndex(accountDeviceStatusColumn));
		}
		return status;
	}

	/**
	 * Matched by the line's local _id. It fills server_id, sets order_id to the order's server id,
	 * and sets utp, so getUnsyncedOrderProducts stops returning the line.
	 */
	public long updateOrderProductLink(int orderProductId, int serverId,
									   int orderServerId, String utp) {
		ContentValues entry = new ContentValues();
		entry.put(orderProductServerIdColumn, serverId);
		entry.put(orderProductOrderIdColumn, orderServerId);
		entry.put(orderProductUtpColumn, utp);
		return database.update("order_product", entry,
				orderProductIdColumn + " =? ", new String[]{Integer
						.toString(orderProductId)});
	}

	/**
	 * Matched by server_id; m_order_id is not part of the update. Quantity, rate and discount are
	 * written as doubles.
	 */
	public long updateOrderProduct(int serverId, int orderId, int productId,
								   double quantity, double rate, double discount, String itp,
								   String utp, int status) {
		ContentValues entry = new ContentValues();

		entry.put(orderProductOrderIdColumn, orderId);
		entry.put(orderProductProductIdColumn, productId);
		entry.put(orderProductQuantityColumn, quantity);
		entry.put(orderProductRateColumn, rate);
		entry.put(orderProductDiscountColumn, discount);
		entry.put(orderProductItpColumn, itp);
		entry.put(orderProductUtpColumn, utp);
		entry.put(orderProductStatusColumn, status);

		return database.update("order_product", entry,
				orderProductServerIdColumn + " =? ", new String[]{Integer
						.toString(serverId)});
	}

    /**
     * Adds one delivery line. serverId 0 becomes NULL and a null utp stays NULL; orderDeliveryId
     * is written to order_delivery_id as given.
     */
    public long insertOrderDeliveryProduct(int serverId, int orderDeliveryId,
                                           int productId, double quantity, double price, double discount,
                                           String itp, String utp, int status) {
        ContentValues entry = new ContentValues();
        if (serverId == 0) {
            entry.putNull(deliveryProductServerIdColumn);
        } else {
            entry.put(deliveryProductServerIdColumn, serverId);
        }
        entry.put(deliveryProductDeliveryIdColumn, orderDeliveryId);
        entry.put(deliveryProductProductIdColumn, productId);
        entry.put(deliveryProductQuantityColumn, quantity);
        entry.put(deliveryProductPriceColumn, price);
        entry.put(deliveryProductDiscountColumn, discount);
        entry.put(deliveryProductItpColumn, itp);
        entry.put(deliveryProductStatusColumn, status);
        if (utp == null) {
            entry.putNull(deliveryProductUtpColumn);
        } else {
            entry.put(deliveryProductUtpColumn, utp);
        }

        return database.insert("order_delivery_product", null, entry);
    }

    /**
     * Matched by server_id; every field except server_id is rewritten, utp included.
     */
    public long updateOrderDeliveryProduct(int serverId, int orderDeliveryId,
                                           int productId, double quantity, double price, double discount,
                                           String itp, String utp, int status) {
        ContentValues entry = new ContentValues();
        entry.put(deliveryProductDeliveryIdColumn, orderDeliveryId);
        entry.put(deliveryProductProductIdColumn, productId);
        entry.put(deliveryProductQuantityColumn, quantity);
        entry.put(deliveryProductPriceColumn, price);
        entry.put(deliveryProductDiscountColumn, discount);
        entry.put(deliveryProductItpColumn, itp);
        entry.put(deliveryProductUtpColumn, utp);
        entry.put(deliveryProductStatusColumn, status);

        return database.update("order_delivery_product", entry,
                deliveryProductServerIdColumn + " =? ", new String[]{Integer
                        .toString(serverId)});
    }

	/**
	 * Adds one order line. serverId 0 becomes NULL and a null utp stays NULL, so a line made with
	 * those values is returned by getUnsyncedOrderProducts for its mOrderId. orderId and mOrderId
	 * are both written as given, 0 included.
	 */
	public long insertOrderProduct(int serverId, int orderId, int mOrderId,
								   int productId, double quantity, double rate, double discount,
								   String itp, String utp, int status) {
		ContentValues entry = new ContentValues();
		if (serverId == 0) {
			entry.putNull(orderProductServerIdColumn);
		} else {
			entry.put(orderProductServerIdColumn, serverId);
		}
		entry.put(orderProductOrderIdColumn, orderId);
		entry.put(orderProductMOrderIdColumn, mOrderId);
		entry.put(orderProductProductIdColumn, productId);
		entry.put(orderProductQuantityColumn, quantity);
		entry.put(orderProductRateColumn, rate);
		entry.put(orderProductDiscountColumn, discount);
		entry.put(orderProductItpColumn, itp);
		entry.put(orderProductStatusColumn, status);
		if (utp == null) {
			entry.putNull(orderProductUtpColumn);
		} else {
			entry.put(orderProductUtpColumn, utp);
		}

		return database.insert("order_product", null, entry);
	}

	/**
	 * Lines of the order matched through m_order_id that have neither server_id nor utp.
	 * updateOrderProductLink removes a line from this set.
	 */
	public Cursor getUnsyncedOrderProducts(int orderId) {
		return database
				.query(
						"order_product",
						null,
						orderProductServerIdColumn
								+ " IS NULL AND "
								+ orderProductUtpColumn
								+ " IS NULL"
								+ " AND " + orderProductMOrderIdColumn + "=?",
						new String[]{Integer.toString(orderId)}, null, null, null,
						null);
	}

    /**
     * Lines of one delivery whose status is 0, with deliveryId compared against order_delivery_id.
     */
    public Cursor getPendingOrderDeliveryProducts(int deliveryId) {
        return database.query("order_delivery_product", null,
                deliveryProductDeliveryIdColumn + "=? AND " + deliveryProductStatusColumn + "=0", new String[] {Integer.toString(deliveryId)}, null, null, null);
    }

	/**
	 * Adds one delivery. serverId 0 becomes NULL, and a null utp stays NULL. The amounts are
	 * written as doubles and noOfCartoon as an int.
	 */
	public long insertOrderDelivery(int serverId, int orderId, int mOrderId,
									String date, String invoiceNo, String invoiceDate,
									double invoiceAmount, String transport, String lrNo, String lrDate,
									String driverName, String driverPhone, double freightAmount,
									int noOfCartoon, String itp, String utp, int status) {
		ContentValues entry = new ContentValues();
		if (serverId == 0) {
			entry.putNull(orderDeliveryServerIdColumn);
		} else {
			entry.put(orderDeliveryServerIdColumn, serverId);
		}
		entry.put(orderDeliveryOrderIdColumn, orderId);
		entry.put(orderDeliveryMOrderIdColumn, mOrderId);
		entry.put(orderDeliveryDateColumn, date);
		entry.put(invoiceIdColumn, invoiceNo);
		entry.put(invoiceDateColumn, invoiceDate);
		entry.put(invoiceAmountColumn, invoiceAmount);
		entry.put(orderDeliveryTransportColumn, transport);
		entry.put(lrNoColumn, lrNo);
		entry.put(lrDateColumn, lrDate);
		entry.put(driverNameColumn, driverName);
		entry.put(driverPhoneNoColumn, driverPhone);
		entry.put(freightAmountColumn, freightAmount);
		entry.put(noOfCartoonColumn, noOfCartoon);
		entry.put(orderDeliveryItpColumn, itp);
		if (utp == null) {
			entry.putNull(orderDeliveryUtpColumn);
		} else {
			entry.put(orderDeliveryUtpColumn, utp);
		}

		return database.insert("order_delivery", null, entry);
	}

	/**
	 * Matched by server_id; order_id, the invoice, transport, driver and freight fields, itp and
	 * utp are rewritten.
	 */
	public long updateOrderDelivery(int serverId, int orderId, String date,
									String invoiceNo, String invoiceDate, double invoiceAmount,
									String transport, String lrNo, String lrDate, String driverName,
									String driverPhone, double freightAmount, int noOfCartoon,
									String itp, String utp, int status) {
		ContentValues entry = new ContentValues();

		entry.put(orderDeliveryOrderIdColumn, orderId);
		entry.put(orderDeliveryDateColumn, date);
		entry.put(invoiceIdColumn, invoiceNo);
		entry.put(invoiceDateColumn, invoiceDate);
		entry.put(invoiceAmountColumn, invoiceAmount);
		entry.put(orderDeliveryTransportColumn, transport);
		entry.put(lrNoColumn, lrNo);
		entry.put(lrDateColumn, lrDate);
		entry.put(driverNameColumn, driverName);
		entry.put(driverPhoneNoColumn, driverPhone);
		entry.put(freightAmountColumn, freightAmount);
		entry.put(noOfCartoonColumn, noOfCartoon);
		entry.put(orderDeliveryItpColumn, itp);
		entry.put(orderDeliveryUtpColumn, utp);

		return database.update("order_delivery", entry,
				orderDeliveryServerIdColumn + " =? ", new String[]{Integer
						.toString(serverId)});
	}

	/**
	 * Matched by the log's local _id. It sets server_id, message_id, date and utp, after which
	 * getUnsyncedOrderLogs and getOrderLogsToSync skip the row.
	 */
	public long updateOrderLogMessageLink(int logId, int logServerId,
										  int messageId, String date, String utp) {
		ContentValues entry = new ContentValues();

		entry.put(orderLogServerIdColumn, logServerId);
		entry.put(orderLogMessageIdColumn, messageId);
		entry.put(orderLogDateColumn, date);
		entry.put(orderLogUtpColumn, utp);

		return database.update("order_log", entry, orderLogIdColumn + " =? ",
				new String[]{Integer.toString(logId)});
	}

	/**
	 * Like updateOrderLogMessageLink, but it also sets order_id. Matched by local _id.
	 */
	public long updateOrderLogServerIds(int logId, int serverId, int orderId,
										int messageId, String date, String utp) {

		ContentValues entry = new ContentValues();
		entry.put(orderLogServerIdColumn, serverId);
		entry.put(orderLogOrderIdColumn, orderId);
		entry.put(orderLogMessageIdColumn, messageId);
		entry.put(orderLogDateColumn, date);
		entry.put(orderLogUtpColumn, utp);

		return database.update("order_log", entry, orderLogIdColumn + " =? ",
				new String[]{Integer.toString(logId)});
	}

	/**
	 * Matched by the log's server_id. Rewrites order, message, text, type, status, itp and utp;
	 * date is not part of the update.
	 */
	public long updateOrderLog(int logServerId, int orderId, int messageId,
							   String date, String log, int logBy, String logType, String itp,
							   String utp, int status) {

		ContentValues entry = new ContentValues();
		entry.put(orderLogOrderIdColumn, orderId);
		entry.put(orderLogMessageIdColumn, messageId);
		entry.put(orderLogLogColumn, log);
		// logBy 0 writes NULL, the same as insertOrderLog, while orderId and messageId of 0 are
		// written as 0.
		if (logBy == 0) {
			entry.putNull(orderLogLogByColumn);
		} else {
			entry.put(orderLogLogByColumn, logBy);
		}
		entry.put(orderLogLogTypeColumn, logType);
		entry.put(orderLogStatusColumn, status);
		entry.put(orderLogItpColumn, itp);
		entry.put(orderLogUtpColumn, utp);

		return database.update("order_log", entry, orderLogServerIdColumn + " =? ",
				new String[]{Integer.toString(logServerId)});
	}

	/**
	 * Adds one order log. Each of the five id arguments and logBy becomes NULL when 0, and a null
	 * utp stays NULL. When asked, it then shows a notification through NotificationHelper using
	 * the context argument, not the context field.
	 */
	public long insertOrderLog(final Context context, int logServerId,
							   int orderId, int mOrderId, int messageId, int mMessageId,
							   String date, String log, int logBy, String logType, String itp,
							   String utp, int status, boolean showNotification) {

		ContentValues entry = new ContentValues();

		if (logServerId == 0) {
			entry.putNull(orderLogServerIdColumn);
		} else {
			entry.put(orderLogServerIdColumn, logServerId);
		}
		if (orderId == 0) {
			entry.putNull(orderLogOrderIdColumn);
		} else {
			entry.put(orderLogOrderIdColumn, orderId);
		}
		if (messageId == 0) {
			entry.putNull(orderLogMessageIdColumn);
		} else {
			entry.put(orderLogMessageIdColumn, messageId);
		}
		if (mOrderId == 0) {
			entry.putNull(orderLogMOrderIdColumn);
		} else {
			entry.put(orderLogMOrderIdColumn, mOrderId);
		}
		if (mMessageId == 0) {
			entry.putNull(orderLogMMessageIdColumn);
		} else {
			entry.put(orderLogMMessageIdColumn, mMessageId);
		}

		entry.put(orderLogDateColumn, date);
		entry.put(orderLogLogColumn, log);
		if (logBy == 0) {
			entry.putNull(orderLogLogByColumn);
		} else {
			entry.put(orderLogLogByColumn, logBy);
		}

		entry.put(orderLogLogTypeColumn, logType);
		entry.put(orderLogStatusColumn, status);
		entry.put(orderLogItpColumn, itp);

		if (utp == null) {
			entry.putNull(orderLogUtpColumn);
		} else {
			entry.put(orderLogUtpColumn, utp);
		}

		// The row id, or -1 when the insert was rejected, is what the method returns.
		long rowId = database.insert("order_log", null, entry);

		// Runs after the insert without looking at rowId. logServerId and orderId are passed as
		// given, 0 included.
		if (showNotification) {
			NotificationHelper.showOrderNotification(context, logServerId, log,
					logType, orderId);
		}

		return rowId;
	}

    /**
     * Returns the delivery rows whose server_id equals deliveryServerId; the caller closes the
     * cursor.
     */
    public Cursor getOrderDeliveries(int deliveryServerId) {
        return database.query("order_delivery", null, orderDeliveryServerIdColumn + "=?",
                new String[] {Integer.toString(deliveryServerId)}, null, null, null);
    }

	/**
	 * Returns one row per order log, joined with its message and that message's attachments.
	 * isServerOrderId chooses whether orderId is matched against order_id or m_order_id.
	 */
	public Cursor getOrderLogs(int orderId, boolean isServerOrderId) {
		// Each log joins its message by message_id = message.server_id, or, only while message_id
		// is NULL, by m_message_id = message._id; attachments join the message the same way.
		// group_concat folds them into text such as [{"id":5, "name":"a.pdf","url":"u"},{...}].
		// With no attachments group_concat gives NULL, and concatenating NULL gives NULL, so
		// attachments is NULL rather than []. An attachment with a NULL name or url drops out
		// likewise.
		if (isServerOrderId) {
			return database
					.rawQuery(
							"SELECT ol.*, m.message, m.sender, '[' || group_concat( '{\"id\":' || ma._id || ', \"name\":\"' || ma.name || '\",\"url\":\"' || ma.url || '\"}') || ']' as attachments FROM "
									+ "order_log"
									+ " ol "
									+ "left join message m on ol.message_id = m.server_id or (ol.m_message_id = m._id and ol.message_id is null) "
									+ "left join message_attachment ma on ma.message_id = m.server_id or (m._id = ma.m_message_id and m.server_id is null)"
									+ " WHERE ol." + orderLogOrderIdColumn
									+ "=" + orderId + " group by ol._id"
									+ " order by  " + orderLogDateColumn
									+ " DESC ", null);

		} else {
			// The same query matched on m_order_id; logs are ordered by their date text, newest
			// first.
			return database.rawQuery(
					"SELECT ol.*, m.message, m.sender, '[' || group_concat( '{\"id\":' || ma._id || ', \"name\":\"' || ma.name || '\",\"url\":\"' || ma.url || '\"}') || ']' as attachments FROM "
							+ "order_log"
							+ " ol "
							+ "left join message m on ol.message_id = m.server_id or (ol.m_message_id = m._id and ol.message_id is null) "
							+ "left join message_attachment ma on ma.message_id = m.server_id or (m._id = ma.m_message_id and m.server_id is null)"
							+ " WHERE ol." + orderLogMOrderIdColumn + "="
							+ orderId + " group by ol._id" + " order by  "
							+ orderLogDateColumn + " DESC ", null);

		}
	}

    /**
     * One row per delivery of the order, with total_qty as the sum of line quantities and amount
     * as the sum of price×quantity less its discount percent. Example: price 100, quantity 3,
     * discount 10 gives 300 − 30 = 270. The left join keeps deliveries without lines, whose two
     * sums are NULL.
     */
    public Cursor getOrderDeliveriesWithTotals(int orderId) {
        return database.rawQuery("SELECT od.*, sum(odp." + deliveryProductQuantityColumn + ") as total_qty, sum((odp." + deliveryProductPriceColumn + "*" + "odp." + deliveryProductQuantityColumn + ")-" +
                "(odp." + deliveryProductPriceColumn + "*" + "odp." + deliveryProductQuantityColumn + ")*odp." + deliveryProductDiscountColumn + "/100) as amount" +
                " FROM " + "order_delivery" + " od left join order_delivery_product odp on odp." + deliveryProductDeliveryIdColumn + " = od." + orderDeliveryServerIdColumn + " " + " WHERE od." + orderDeliveryOrderIdColumn + "=" + orderId + " GROUP BY od." + orderDeliveryServerIdColumn
                , null);
    }

	/**
	 * Returns status 0 lines that have a product_id, inner-joined to product by server_id, so a
	 * line whose product is not stored locally is left out. orderId is bound as text against
	 * order_id or m_order_id, depending on isServerId.
	 */
	public Cursor getOrderProductsPending(String orderId, boolean isServerId) {
		String whereString = "";
		if (isServerId)
			whereString = " AND op." + orderProductOrderIdColumn + "=?";
		else
			whereString = " AND op." + orderProductMOrderIdColumn + "=?";

		// Columns are aliased pid, pname and pcode, so callers read those names rather than
		// product_id, name and code.
		String qry = "SELECT op._id, op.server_id, op.product_id pid, op.rate, op.discount, op.quantity, p.name pname, p.code pcode " + " FROM "
				+ "order_product"
				+ " op "
				+ " INNER JOIN product p ON p.server_id=op.product_id "
				+ " WHERE op."
				+ orderProductStatusColumn
				+ "="
				+ 0
				+ " AND op."
				+ orderProductProductIdColumn + " IS NOT NULL " + whereString;

		return database.rawQuery(qry, new String[]{orderId});
	}

	/**
	 * Logs of the order matched through m_order_id that have neither server_id nor utp.
	 */
	public Cursor getUnsyncedOrderLogs(int orderId) {
		return database
				.query(
						"order_log",
						null,
						orderLogServerIdColumn
								+ " IS NULL AND "
								+ orderLogUtpColumn
								+ " IS NULL"
								+ " AND "
								+ orderLogMOrderIdColumn + "=?",
						new String[]{Integer.toString(orderId)}, null, null, null,
						null);
	}

	/**
	 * Logs with no server_id and no utp whose order_id is already set, whatever their m_order_id
	 * holds.
	 */
	public Cursor getOrderLogsToSync() {
		return database.query("order_log", null, orderLogServerIdColumn
				+ " IS NULL AND " + orderLogUtpColumn + " IS NULL "
				+ " AND " + orderLogOrderIdColumn + " IS NOT NULL ", null,
				null, null, null, null);
	}

	/**
	 * Orders with neither server_id nor utp, as insertOrderTab leaves them for serverId 0 and a
	 * null utp.
	 */
	public Cursor getUnsyncedOrders() {
		return database.query("ordertab", null, orderServerIdColumn
				+ " IS NULL AND " + orderUtpColumn + " IS NULL ", null, null,
				null, null, null);
	}

	/**
	 * Matched by local _id; it sets server_id, order_date and utp, which takes the order out of
	 * getUnsyncedOrders.
	 */
	public long updateOrderTabSync(int orderId, int serverId, String date,
								   String utp) {

		ContentValues order = new ContentValues();
		order.put(orderServerIdColumn, serverId);
		order.put(orderDateColumn, date);
		order.put(orderUtpColumn, utp);

		return database.update("ordertab", order, orderIdColumn + " =? ",
				new String[]{Integer.toString(orderId)});
	}

	/**
	 * Matched by server_id; every listed field is rewritten, utp included.
	 */
	public long updateOrderTabDetails(int serverId, String date, int accountId,
									  String orderBy, String status, String expectedDelivery,
									  String transport, String others, int seen, String itp, String utp) {

		ContentValues order = new ContentValues();
		order.put(orderDateColumn, date);
		order.put(orderAccountIdColumn, accountId);
		order.put(orderByColumn, orderBy);
		order.put(orderStatusColumn, status);
		order.put(orderExpectedDeliveryColumn, expectedDelivery);
		order.put(orderTransportColumn, transport);
		order.put(orderOthersColumn, others);
		order.put(orderSeenColumn, seen);
		order.put(orderItpColumn, itp);
		order.put(orderUtpColumn, utp);

		return database.update("ordertab", order, orderServerIdColumn
				+ " =? ", new String[]{Integer.toString(serverId)});
	}

	/**
	 * Adds one order. serverId 0 becomes NULL, and a null utp stays NULL, so the row shows up in
	 * getUnsyncedOrders until updateOrderTabSync fills them in.
	 */
	public long insertOrderTab(int serverId, String date, int accountId,
							   String orderBy, String status, String expectedDelivery,
							   String transport, String others, int seen, String itp, String utp) {

		ContentValues order = new ContentValues();
		if (serverId == 0) {
			order.putNull(orderServerIdColumn);
		} else {
			order.put(orderServerIdColumn, serverId);
		}
		order.put(orderDateColumn, date);
		order.put(orderAccountIdColumn, accountId);
		order.put(orderByColumn, orderBy);
		order.put(orderStatusColumn, status);
		order.put(orderExpectedDeliveryColumn, expectedDelivery);
		order.put(orderTransportColumn, transport);
		order.put(orderOthersColumn, others);
		order.put(orderSeenColumn, seen);
		order.put(orderItpColumn, itp);

		if (utp == null) {
			order.putNull(orderUtpColumn);
		} else {
			order.put(orderUtpColumn, utp);
		}

		return database.insert("ordertab", null, order);
	}

	/**
	 * Builds an optional WHERE clause from dates, status and an order number, then returns a page
	 * of up to 20 orders starting at row index. The first filter opens with WHERE and each later
	 * one with AND, so any combination of filters is valid SQL.
	 */
	public Cursor searchOrders(String dateFrom, String dateTo,
							   String status, String name, int index) {
		String qry = "";
		List<String> args = new ArrayList<String>();
		// Whenever either date is non-empty, both conditions are added and both strings are bound,
		// from first and then to, matching the two placeholders in that order.
		if ((!dateFrom.equals("")) || (!dateTo.equals(""))) {
			qry += (qry.equals("") ? " WHERE " : " AND ");
			qry += orderDateColumn + ">=?" + " AND "
					+ orderDateColumn + "<=?";
			args.add(dateFrom);
			args.add(dateTo);
		}

		// status is compared exactly against order_status.
		if (!status.equals("")) {
			qry += (qry.equals("") ? " WHERE " : " AND ");
			qry += orderStatusColumn + "=?";
			args.add(status);
		}

		// The parsed number is written into the SQL text, not bound, which is why it goes through
		// Long.parseLong first.
		if (!name.equals("")) {
			qry += (qry.equals("") ? " WHERE " : " AND ");
			// name must parse as a long, or a NumberFormatException is thrown. Parsing drops
			// leading zeros, so "012" matches server ids starting with 12, such as 12, 120 and
			// 1275.
			qry += orderServerIdColumn + " LIKE '" + Long.parseLong(name)
					+ "%'";
		}

		// Sorted by order_date, then mitp, both descending. index counts rows, so index 40 gives
		// rows 41 to 60.
		qry = "SELECT * " + " FROM " + "ordertab" + qry + " ORDER BY "
				+ orderDateColumn + " DESC, " + orderMitpColumn + " DESC LIMIT "
				+ index + "," + 20;
		// args grows in the order the placeholders appear, so it matches the query whichever
		// filters are present.
		return database.rawQuery(qry, args.toArray(new String[args.size()]));
	}

	/**
	 * Returns the order with its account name. id is matched against server_id or local _id
	 * depending on isServerOrderId.
	 */
	public Cursor getOrderDetails(String id, boolean isServerOrderId) {
		String qry = "";
		if (isServerOrderId) {
			// The inner join drops orders whose account_id matches no account server_id, so such
			// an order gives an empty cursor here even though ordertab holds it.
			qry = "SELECT o.*, ac.name" + " FROM " + "ordertab" + " o " + " INNER JOIN account ac ON o.account_id=ac.server_id" + " WHERE "
					+ " o." + orderServerIdColumn + "=?";
		} else {
			qry = "SELECT o.*, ac.name" + " FROM " + "ordertab" + " o " + " INNER JOIN account ac ON o.account_id=ac.server_id" + " WHERE "
					+ " o." + orderIdColumn + "=?";
		}
		return database.rawQuery(qry, new String[]{id});
	}

	/**
	 * Returns _id and name of status 0 transports whose name contains the text, ignoring ASCII
	 * case. An empty name becomes %% and matches every non-NULL name.
	 */
	public Cursor searchActiveTransports(String name) {
		return database.query("transport", new String[] { transportIdColumn, transportNameColumn }, transportNameColumn+" LIKE ? AND " + transportStatusColumn
						+ "=" + 0, new String[]{"%" + name + "%"}, null, null,
				null);
	}

	/**
	 * Reads the name from the first company row only.
	 */
	public String getCompanyName() {
		Cursor c = database.query("company", new String[] { companyNameColumn },
				null, null, null, null, null);
		String name = "";
		if (c.moveToNext()) {
			// Two fallbacks: no company row gives an empty string, while a row with a NULL name
			// gives Admin.
			name = (c.isNull(c.getColumnIndex(companyNameColumn)) ? "Admin" : c
					.getString(c.getColumnIndex(companyNameColumn)));
		}
		c.close();
		return name;
	}

	/**
	 * Returns the name of the first account row the query yields; with no ORDER BY, which row that
	 * is when there are several is left to SQLite.
	 */
	public String getAccountName() {
		Cursor c = database.query("account", new String[] { accountNameColumn },
				null, null, null, null, null);
		String name = "";
		if (c.moveToNext()) {
			name = (c.isNull(c.getColumnIndex(accountNameColumn)) ? "" : c
					.getString(c.getColumnIndex(accountNameColumn)));
		}
		c.close();
		return name;
	}

	/**
	 * id is bound as given against server_id; the first matching name is returned, or an empty
	 * string when there is none.
	 */
	public String getProductName(String id) {

		Cursor c = database.query("product", new String[] { productNameColumn },
				productServerIdColumn + "=? ", new String[]{id}, null, null, null);

		if (c.moveToFirst()) {
			return (c.getString(c.getColumnIndex(productNameColumn)));
		} else {
			return "";
		}
	}

	/**
	 * Returns the transport text of the account whose server_id equals accountServerId, or an
	 * empty string for no row or NULL.
	 */
	public String getAccountTransport(int accountServerId) {
		String result = "";
		Cursor cursor = database.query("account",
				new String[] { accountTransportColumn },
				accountServerIdColumn + " =? ",
				new String[]{Integer.toString(accountServerId)}, null, null, null);

		if(cursor.moveToNext()) {
			result = (cursor.isNull(cursor.getColumnIndex(accountTransportColumn)) ? ""
					: cursor.getString(cursor.getColumnIndex(accountTransportColumn)));
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns outstanding for the account whose server_id equals accountId, with 0.00 for no row
	 * or NULL.
	 */
	public double getOutstandingAmount(int accountId) {
		double amount = 0.00;
		Cursor cursor = database.query("account",
				new String[] { accountOutstandingColumn },
				accountServerIdColumn + " =? ",
				new String[]{Integer.toString(accountId)}, null, null, null);

		if(cursor.moveToNext()) {
			amount = (cursor.isNull(cursor.getColumnIndex(accountOutstandingColumn)) ? 0.00
					: cursor.getDouble(cursor.getColumnIndex(accountOutstandingColumn)));
		}
		cursor.close();
		return amount;
	}

	/**
	 * Sums quantity × rate less discount percent over every line of one order, chosen by order_id
	 * or m_order_id. Lines of any status are included, unlike in getOrderProductsPending.
	 */
	public Double calculateOrderTotal(String orderId,
									  boolean isServerOrderId) {
		Cursor c = null;
		if (isServerOrderId) {
			c = database
					.query(
							"order_product",
							new String[] { orderProductRateColumn,
									orderProductQuantityColumn, orderProductDiscountColumn },
							orderProductOrderIdColumn + "=?",
							new String[]{orderId}, null, null, null);
		} else {
			c = database
					.query(
							"order_product",
							new String[] { orderProductRateColumn,
									orderProductQuantityColumn, orderProductDiscountColumn },
							orderProductMOrderIdColumn + "=?",
							new String[]{orderId}, null, null, null);
		}
		Double total = 0.00;
		// An empty result leaves total at 0.00.
		if ((c != null) && (c.getCount() > 0)) {
			while (c.moveToNext()) {
				Double singleAmount = 0.00;
				// Reading text and parsing it copes with values stored as text by the import or as
				// numbers by the insert and update methods. NULL counts as 0, and text that is not
				// a number throws NumberFormatException out of the method.
				double quantity = Double.parseDouble((c.isNull(c
						.getColumnIndex(orderProductQuantityColumn)) ? "0.00" :c.getString(c
						.getColumnIndex(orderProductQuantityColumn))));
				double rate = Double
						.parseDouble((c.isNull(c
								.getColumnIndex(orderProductRateColumn)) ? "0.00"
								: c.getString(c
								.getColumnIndex(orderProductRateColumn))));
				double discount = Double
						.parseDouble((c.isNull(c
								.getColumnIndex(orderProductDiscountColumn)) ? "0.00"
								: c.getString(c
								.getColumnIndex(orderProductDiscountColumn))));

				// The gross line amount, before any discount.
				singleAmount += quantity * rate;

				// Example: quantity 4, rate 25, discount 10 gives 100 − 100 × 0.10 = 90 for this
				// line.
				singleAmount -= (quantity * rate) * (discount / 100);
				total += singleAmount;
			}
		}
		c.close();
		return total;
	}

	/**
	 * Returns the name of the staff member whose server_id equals id, or an empty string for no
	 * row or NULL.
	 */
	public String getStaffName(int id) {
		String name = "";
		Cursor c = database.query("staff", new String[]{staffNameColumn},
				staffServerIdColumn + " =? ",
				new String[]{Integer.toString(id)}, null, null, null);
		if (c.moveToNext()) {
			name = (c.isNull(c.getColumnIndex(staffNameColumn)) ? "" : c.getString(c
					.getColumnIndex(staffNameColumn)));
		}
		c.close();
		return name;
	}

	/**
	 * Reads the discount flag from the first company row, with 0 for no row or NULL.
	 */
	public int getCompanyDiscountStatus() {

		Cursor c = database.query("company",
				new String[]{companyDiscountStatusColumn}, null, null, null,
				null, null);
		int discountStatus = 0;
		if (c.moveToNext()) {
			discountStatus = (c.isNull(c
					.getColumnIndex(companyDiscountStatusColumn)) ? 0
					: c.getInt(c
					.getColumnIndex(companyDiscountStatusColumn)));
		}
		c.close();
		return discountStatus;
	}

	/**
	 * Attachments of one message, matched on message_id (the message's server id) when isServerId
	 * is true, else on m_message_id. The caller closes the cursor.
	 */
	public Cursor getMessageAttachments(int id, boolean isServerId) {
		if (isServerId) {
			return database.query("message_attachment", null,
					attachmentMessageIdColumn + "=?", new String[]{Integer
							.toString(id)}, null, null, null);
		} else {
			return database.query("message_attachment", null,
					attachmentMMessageIdColumn + "=?", new String[]{Integer
							.toString(id)}, null, null, null);
		}

	}

	/**
	 * Sums product quantities over order lines whose order_id matches an ordertab server_id.
	 * options chooses the scope: all orders, the order with the highest server_id, or, for any
	 * other string, orders whose order_date text is at least options. Rows are grouped by product
	 * name, so two products sharing a name are merged.
	 */
	public Cursor getProductSalesReport(String options) {

		String query = null;
		String[] args = null;
		// Every order with a server id counts, and quantities are summed per product name.
		if (options.equals("all")) {
			query = "SELECT op._id, p.code product_code, p.name as product_name, SUM( quantity ) as quantity "
					+ " FROM "
					+ "order_product"
					+ " op "
					+ " JOIN product p ON op."
					+ orderProductProductIdColumn
					+ "=p."
					+ productServerIdColumn
					+ " JOIN "
					+ "ordertab"
					+ " o ON o."
					+ orderServerIdColumn
					+ "=op."
					+ orderProductOrderIdColumn

					+ " GROUP BY p.name ORDER BY quantity desc";
		} else if (options.equals("last_order")) {
			// Only the order with the highest server_id is used. quantity is not summed here, so a
			// product on several lines of that order shows one line's quantity.
			query = "SELECT op._id, p.code product_code, p.name as product_name, quantity "
					+ " FROM "
					+ "order_product"
					+ " op "
					+ " JOIN product p ON op."
					+ orderProductProductIdColumn
					+ "=p."
					+ productServerIdColumn
					+ " JOIN "
					+ "ordertab"
					+ " o ON o."
					+ orderServerIdColumn
					+ "=op."
					+ orderProductOrderIdColumn
					+ " WHERE o."
					+ orderServerIdColumn
					+ "=(SELECT MAX("
					+ orderServerIdColumn
					+ ") from "
					+ "ordertab" + ")" + " GROUP BY p.name " + " ORDER BY quantity desc ";
		} else {
			// Any other options value is treated as a lower bound on order_date and compared as
			// text.
			query = "SELECT op._id, p.code product_code, p.name as product_name, SUM( quantity ) as quantity "
					+ " FROM "
					+ "order_product"
					+ " op "
					+ " JOIN product p ON op."
					+ orderProductProductIdColumn
					+ "=p."
					+ productServerIdColumn
					+ " JOIN "
					+ "ordertab"
					+ " o ON o."
					+ orderServerIdColumn
					+ "=op."
					+ orderProductOrderIdColumn
					+ " WHERE o."
					+ orderDateColumn
					+ ">=?"
					+ " GROUP BY p.name ORDER BY quantity desc";
			// The only variant with a placeholder, so it is the only one that needs args.
			args = new String[]{options};
		}

		// args stays null for the all and last_order queries, which have no placeholders; the
		// caller closes the returned cursor.
		return database.rawQuery(query, args);
	}
}
