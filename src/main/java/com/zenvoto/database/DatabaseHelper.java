/*
 * Creates and versions the app's local SQLite database. onCreate builds every table from
 * column-name constants on LocalDatabase, then seeds a bookkeeping table named tables with one row
 * per listed table name. onUpgrade drops every user table and reruns onCreate. SQLiteOpenHelper
 * chooses between the two by comparing the stored version with the one given to the constructor.
 * Because onCreate runs only for a new file, schema edits reach existing installs only when the
 * version is raised, and that path discards all stored rows.
 */
package com.zenvoto.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenvoto.config.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Holds the text of the most recent statement assigned to it; only the tables and users CREATE
	 * statements go through this field, and the rest are passed straight to execSQL.
	 */
	String lastSql;
	final LocalDatabase localDatabase;
	
	public DatabaseHelper(LocalDatabase localDatabase, Context context) {
		// Opens rmengcust.sqlite with the default cursor factory at version 1; raising that 1
		// makes SQLiteOpenHelper call onUpgrade on devices that already have the file, and
		// onUpgrade wipes and rebuilds every table.
		super(context, "rmengcust.sqlite", null, 1);
		this.localDatabase = localDatabase;
	}

	/**
	 * SQLiteOpenHelper runs this once for a new database inside its own transaction, so an
	 * exception from any statement leaves no half-built schema; no statement declares foreign
	 * keys, so the order of the CREATEs does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// The seeding loop below fills this bookkeeping table with one row per name, with last_id
		// and utp null; nothing in this class writes them afterwards.
		lastSql = "CREATE TABLE tables(" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"table_name TEXT, " +
					"last_id INTEGER, " +
					"utp TEXT "+
				 ")";
		db.execSQL(lastSql);
		
		
		// Like every table below, users has an AUTOINCREMENT primary key assigned by SQLite plus a
		// separate plain INTEGER column from the ServerId constant, which the inserter must
		// supply.
		lastSql = "CREATE TABLE users("+
							LocalDatabase.usersIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
							LocalDatabase.usersServerIdColumn+" INTEGER,"+				
							LocalDatabase.usersAccountIdColumn+" INTEGER,"+
							
							LocalDatabase.usernameColumn+" TEXT,"+
							LocalDatabase.passwordColumn+" TEXT,"+
							LocalDatabase.usersStatusColumn + " INTEGER,"+				
							
							LocalDatabase.usersUtpColumn+" TIMESTAMP" +
						")";		
		db.execSQL(lastSql);
		
		
		 // Column names come from LocalDatabase constants, so renaming a constant changes the
		 // column only in newly created files; queries built from the new name miss the column on
		 // older files until the version is raised.
		 db.execSQL("CREATE TABLE company("+
									LocalDatabase.companyIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
									LocalDatabase.companyServerIdColumn+" INTEGER,"+				
									LocalDatabase.companyNameColumn+" TEXT,"+
									LocalDatabase.companyLogoColumn+" TEXT,"+
									LocalDatabase.companyAddressColumn+" TEXT,"+
									LocalDatabase.companyCityColumn+" TEXT,"+
									LocalDatabase.companyStateColumn+" TEXT,"+
									LocalDatabase.companyCountryColumn+" TEXT,"+
									LocalDatabase.companyPincodeColumn+" TEXT,"+
									LocalDatabase.companyMobileColumn+" TEXT,"+
									LocalDatabase.companyPhoneColumn+" TEXT,"+
									LocalDatabase.companyDiscountStatusColumn + " INTEGER,"+
									LocalDatabase.companySortCategoryWiseColumn + " INTEGER,"+
									LocalDatabase.companyStatusColumn + " INTEGER" +
									")");
			
		// TIMESTAMP gives these columns NUMERIC affinity in SQLite, so date text that does not
		// look like a number is stored as text, exactly as passed.
		db.execSQL("CREATE TABLE account_device("+
									LocalDatabase.accountDeviceIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT," +
									LocalDatabase.accountDeviceServerIdColumn+" INTEGER,"+				
									LocalDatabase.accountDeviceAccountIdColumn+" INTEGER,"+					
									LocalDatabase.deviceNameColumn+" TEXT," +
									LocalDatabase.deviceIdColumn+" TEXT," +
									LocalDatabase.lastActiveColumn+" TIMESTAMP," +
									
									LocalDatabase.accountDeviceItpColumn+" TIMESTAMP," +
									LocalDatabase.accountDeviceUtpColumn+" TIMESTAMP," +
									LocalDatabase.accountDeviceStatusColumn+" INTEGER" +
								  ")");
				
		 // This table's Mitp column has DEFAULT datetime('now','localtime'), so an insert that
		 // leaves it out stores the device's local time; several tables below do the same, while
		 // Itp and Utp have no default and stay null unless given.
		 db.execSQL("CREATE TABLE account("+
									LocalDatabase.accountIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
									LocalDatabase.accountServerIdColumn+" INTEGER,"+				
									LocalDatabase.accountUserIdColumn+" INTEGER,"+				
									LocalDatabase.accountGroupIdColumn+" INTEGER,"+	
									LocalDatabase.accountImageColumn+" TEXT,"+	
									LocalDatabase.accountNameColumn+" TEXT,"+
									LocalDatabase.accountAddressColumn+" TEXT,"+
									LocalDatabase.accountZipColumn+" TEXT,"+
									LocalDatabase.accountAreaIdColumn+" INTEGER,"+
									LocalDatabase.accountEmailColumn+" TEXT,"+
									LocalDatabase.accountPhoneColumn+" TEXT,"+
									LocalDatabase.accountFaxColumn+" TEXT,"+
									LocalDatabase.accountWebsiteColumn+" TEXT,"+
									LocalDatabase.accountPanColumn+" TEXT,"+
									LocalDatabase.accountCstColumn+" TEXT,"+
									LocalDatabase.accountTinColumn+" TEXT,"+
									LocalDatabase.accountEccColumn+" TEXT,"+
									LocalDatabase.accountIescColumn+" TEXT,"+
									LocalDatabase.accountTransportColumn+" TEXT,"+
									LocalDatabase.accountOtherColumn+" TEXT,"+
									LocalDatabase.accountOutstandingColumn+" REAL,"+
									
									LocalDatabase.accountItpColumn+" TIMESTAMP,"+
									LocalDatabase.accountMitpColumn+" TIMESTAMP DEFAULT (datetime('now','localtime')),"+
									LocalDatabase.accountUtpColumn+" TIMESTAMP,"+
									LocalDatabase.accountStatusColumn+" INTEGER"+
						
							")");
		 
		 // staff keeps only name, email, Utp and status beside its two ids; it has no Itp or Mitp
		 // column.
		 db.execSQL("CREATE TABLE staff("+
									LocalDatabase.staffIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
									LocalDatabase.staffServerIdColumn+" INTEGER, "+								
									LocalDatabase.staffNameColumn+" TEXT, "+
									LocalDatabase.staffEmailColumn+" TEXT, "+
									
									LocalDatabase.staffUtpColumn+" TIMESTAMP, "+
									LocalDatabase.staffStatusColumn+" INTEGER "+
						
							")");
		 
	
		 
		 // message holds two order-id columns, from messageOrderIdColumn and
		 // messageMOrderIdColumn, both plain INTEGER with no constraint tying them to ordertab.
		 db.execSQL("CREATE TABLE message("+
									LocalDatabase.messageIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT, "+							
									LocalDatabase.messageServerIdColumn+" INTEGER, "+								
									LocalDatabase.messageSubColumn+" TEXT, "+
									LocalDatabase.messageTextColumn+" TEXT, "+
									LocalDatabase.messageDateColumn+" TIMESTAMP, "+
									LocalDatabase.messageOrderIdColumn+" INTEGER, "+
									LocalDatabase.messageMOrderIdColumn+" INTEGER, "+
									LocalDatabase.messageSenderColumn+" INTEGER, "+
									LocalDatabase.messageReceiverColumn+" INTEGER, "+
									LocalDatabase.messageSendByColumn+" INTEGER, "+
									LocalDatabase.messageSeenColumn+" INTEGER, "+
									
									LocalDatabase.messageItpColumn+" TIMESTAMP, "+
									LocalDatabase.messageMitpColumn+" TIMESTAMP DEFAULT (datetime('now','localtime')), "+
									LocalDatabase.messageUtpColumn+" TIMESTAMP, "+
									LocalDatabase.messageStatusColumn+" INTEGER "+
						
							")");
		 
		 // Here status and IsNew both default to 1, so an insert that omits them stores 1 in each.
		 db.execSQL("CREATE TABLE message_attachment("+
									LocalDatabase.attachmentIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
									LocalDatabase.attachmentServerIdColumn+" INTEGER, "+								
									LocalDatabase.attachmentMessageIdColumn+" INTEGER, "+
									LocalDatabase.attachmentMMessageIdColumn+" INTEGER, "+
									LocalDatabase.attachmentDateColumn+" TIMESTAMP, "+
									LocalDatabase.attachmentNameColumn+" TEXT, "+
									LocalDatabase.attachmentUrlColumn+" TEXT, "+
									LocalDatabase.attachmentMUrlColumn+" TEXT, "+

									LocalDatabase.attachmentItpColumn+" TIMESTAMP, "+
									LocalDatabase.attachmentMitpColumn+" TIMESTAMP DEFAULT (datetime('now','localtime')), "+
									LocalDatabase.attachmentUtpColumn+" TIMESTAMP, "+
									LocalDatabase.attachmentStatusColumn+" INTEGER DEFAULT 1, "+
									LocalDatabase.attachmentIsNewColumn+" INTEGER DEFAULT 1 "+									
						
							")");
		 
		 db.execSQL("CREATE TABLE news("+
									LocalDatabase.newsIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT, "+							
									LocalDatabase.newsServerIdColumn+" INTEGER, "+								
									LocalDatabase.newsTitleColumn+" TEXT, "+
									LocalDatabase.newsTextColumn+" TEXT, "+
									LocalDatabase.newsFromColumn+" TIMESTAMP, "+
									LocalDatabase.newsToColumn+" TIMESTAMP, "+
									LocalDatabase.newsByColumn+" TEXT, "+
									LocalDatabase.newsItpColumn+" TIMESTAMP, "+
									LocalDatabase.newsMitpColumn+" TIMESTAMP DEFAULT (datetime('now','localtime')), "+
									LocalDatabase.newsUtpColumn+" TIMESTAMP, "+
									LocalDatabase.newsStatusColumn+" INTEGER "+
						
							")");
		 
		 // news_attachment has no IsNew column and no default on status, so an omitted status is
		 // null here rather than 1 as in message_attachment.
		 db.execSQL("CREATE TABLE news_attachment("+
									LocalDatabase.newsAttachmentIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
									LocalDatabase.newsAttachmentServerIdColumn+" INTEGER, "+								
									LocalDatabase.newsAttachmentNewsIdColumn+" INTEGER, "+
									LocalDatabase.newsAttachmentDateColumn+" TIMESTAMP, "+
									LocalDatabase.newsAttachmentNameColumn+" TEXT, "+
									LocalDatabase.newsAttachmentUrlColumn+" TEXT, "+
									LocalDatabase.newsAttachmentItpColumn+" TIMESTAMP, "+
									LocalDatabase.newsAttachmentMitpColumn+" TIMESTAMP DEFAULT (datetime('now','localtime')), "+
									LocalDatabase.newsAttachmentUtpColumn+" TIMESTAMP, "+
									LocalDatabase.newsAttachmentStatusColumn+" INTEGER"+								
						
							")");
		 		 
		 
		 // ORDER is an SQL keyword, so a table named order would need quoting in every query; this
		 // one is ordertab. Its status column is TEXT, unlike the INTEGER status columns
		 // elsewhere.
		 db.execSQL("CREATE TABLE ordertab("+
									LocalDatabase.orderIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
									LocalDatabase.orderServerIdColumn+" INTEGER, "+								
									LocalDatabase.orderDateColumn+" TIMESTAMP, "+
									LocalDatabase.orderAccountIdColumn+" INTEGER, "+
									LocalDatabase.orderByColumn+" TEXT, "+
									LocalDatabase.orderStatusColumn+" TEXT, "+
									LocalDatabase.orderExpectedDeliveryColumn+" TIMESTAMP, "+
									LocalDatabase.orderTransportColumn+" TEXT, "+
									LocalDatabase.orderOthersColumn+" TEXT, "+	
									LocalDatabase.orderSeenColumn+" INTEGER, "+
									LocalDatabase.orderItpColumn+" TIMESTAMP, "+
									LocalDatabase.orderMitpColumn+" TIMESTAMP DEFAULT (datetime('now','localtime')), "+
									LocalDatabase.orderUtpColumn+" TIMESTAMP "+								
						
							")");
		 		 
		 // Invoice and freight amounts are REAL and so carry binary floating-point rounding; the
		 // lrNo and noOfCartoon columns are INTEGER.
		 db.execSQL("CREATE TABLE order_delivery("+
									LocalDatabase.orderDeliveryIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
									LocalDatabase.orderDeliveryServerIdColumn+" INTEGER, "+								
									LocalDatabase.orderDeliveryOrderIdColumn+" INTEGER, "+	
									LocalDatabase.orderDeliveryMOrderIdColumn+" INTEGER, "+						
									LocalDatabase.orderDeliveryDateColumn+" TIMESTAMP, "+
									LocalDatabase.invoiceIdColumn+" INTEGER, "+
									LocalDatabase.invoiceDateColumn+" TIMESTAMP, "+
									LocalDatabase.invoiceAmountColumn+" REAL, "+							
									LocalDatabase.orderDeliveryTransportColumn+" TEXT, "+
									LocalDatabase.lrNoColumn+" INTEGER, "+
									LocalDatabase.lrDateColumn+" TIMESTAMP, "+									
									LocalDatabase.driverNameColumn+" TEXT,"+									
									LocalDatabase.driverPhoneNoColumn+" TEXT,"+									
									LocalDatabase.freightAmountColumn+" REAL,"+									
									LocalDatabase.noOfCartoonColumn+" INTEGER,"+
									LocalDatabase.orderDeliveryItpColumn+" TIMESTAMP, "+
									LocalDatabase.orderDeliveryMitpColumn+" TIMESTAMP DEFAULT (datetime('now','localtime')), "+
									LocalDatabase.orderDeliveryUtpColumn+" TIMESTAMP, "+
									LocalDatabase.orderDeliveryStatusColumn+" INTEGER "+									
						
							")");
		 
		 // Quantity has INTEGER affinity, so SQLite stores 2.0 as the integer 2 but keeps 2.5 as a
		 // REAL; price and discount are REAL.
		 db.execSQL("CREATE TABLE order_delivery_product("+
									LocalDatabase.deliveryProductIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT, "+							
									LocalDatabase.deliveryProductServerIdColumn+" INTEGER, "+								
									LocalDatabase.deliveryProductDeliveryIdColumn+" INTEGER, "+
									LocalDatabase.deliveryProductProductIdColumn+" INTEGER, "+
									LocalDatabase.deliveryProductQuantityColumn+" INTEGER, "+
									LocalDatabase.deliveryProductPriceColumn+" REAL, "+
									LocalDatabase.deliveryProductDiscountColumn+" REAL, "+
									LocalDatabase.deliveryProductItpColumn+" TIMESTAMP, "+
									LocalDatabase.deliveryProductMitpColumn+" TIMESTAMP DEFAULT (datetime('now','localtime')), "+
									LocalDatabase.deliveryProductUtpColumn+" TIMESTAMP, "+
									LocalDatabase.deliveryProductStatusColumn+" INTEGER "+								
						
							")");
		 		 
		 // order_product calls its price column rate, like product, and holds two order-id
		 // columns, as message and order_delivery do.
		 db.execSQL("CREATE TABLE order_product("+
									LocalDatabase.orderProductIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
									LocalDatabase.orderProductServerIdColumn+" INTEGER, "+								
									LocalDatabase.orderProductOrderIdColumn+" INTEGER, "+
									LocalDatabase.orderProductMOrderIdColumn+" INTEGER, "+
									LocalDatabase.orderProductProductIdColumn+" INTEGER, "+
									LocalDatabase.orderProductQuantityColumn+" INTEGER, "+
									LocalDatabase.orderProductRateColumn+" REAL, "+
									LocalDatabase.orderProductDiscountColumn+" REAL, "+
									LocalDatabase.orderProductItpColumn+" TIMESTAMP, "+
									LocalDatabase.orderProductMitpColumn+" TIMESTAMP DEFAULT (datetime('now','localtime')), "+
									LocalDatabase.orderProductUtpColumn+" TIMESTAMP, "+
									LocalDatabase.orderProductStatusColumn+" INTEGER "+								
						
							")");
		 
		 // The log type column is free TEXT with no CHECK, so any value the inserter passes is
		 // accepted.
		 db.execSQL("CREATE TABLE order_log("+
									LocalDatabase.orderLogIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
									LocalDatabase.orderLogServerIdColumn+" INTEGER, "+								
									LocalDatabase.orderLogOrderIdColumn+" INTEGER, "+	
									LocalDatabase.orderLogMOrderIdColumn+" INTEGER, "+	
									LocalDatabase.orderLogMessageIdColumn+" INTEGER, "+	
									LocalDatabase.orderLogMMessageIdColumn+" INTEGER, "+	
									LocalDatabase.orderLogDateColumn+" TIMESTAMP, "+
									LocalDatabase.orderLogLogColumn+" TEXT, "+
									LocalDatabase.orderLogLogByColumn+" TEXT, "+
									LocalDatabase.orderLogLogTypeColumn+" TEXT, "+
									LocalDatabase.orderLogItpColumn+" TIMESTAMP, "+
									LocalDatabase.orderLogMitpColumn+" TIMESTAMP DEFAULT (datetime('now','localtime')), "+
									LocalDatabase.orderLogUtpColumn+" TIMESTAMP, "+
									LocalDatabase.orderLogStatusColumn+" INTEGER "+
							")");
		
		 // Stock is REAL and bundle quantity INTEGER; IsNew has no default here, so it is null
		 // unless set, unlike message_attachment's default of 1.
		 db.execSQL("CREATE TABLE product("+
									LocalDatabase.productIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
									LocalDatabase.productServerIdColumn+" INTEGER, "+							
									LocalDatabase.productNameColumn+" TEXT, "+
									LocalDatabase.productCodeColumn+" TEXT, "+
									LocalDatabase.productDescriptionColumn+" TEXT, "+
									LocalDatabase.productPriorityColumn+" INTEGER, "+
									LocalDatabase.productRateColumn+" REAL, "+
									LocalDatabase.productDiscountColumn+" REAL, "+							
									LocalDatabase.productBundleQuantityColumn+" INTEGER, " +	
									LocalDatabase.productStockColumn + " REAL, " +
									LocalDatabase.productOfferDiscountColumn + " REAL, " +
									
									LocalDatabase.productItpColumn+" TIMESTAMP, "+
									LocalDatabase.productUtpColumn+" TIMESTAMP, "+
									LocalDatabase.productStatusColumn+" INTEGER, "+	
									LocalDatabase.productIsNewColumn+" INTEGER "+								
						
							")");
		 
		 // Category priority is a plain INTEGER with no index or default, so an omitted value is
		 // null.
		 db.execSQL("CREATE TABLE product_category("+
									LocalDatabase.productCategoryIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
									LocalDatabase.productCategoryServerIdColumn+" INTEGER, "+							
									LocalDatabase.productCategoryNameColumn+" TEXT, "+									
									LocalDatabase.productCategoryItpColumn+" TIMESTAMP, "+
									LocalDatabase.productCategoryUtpColumn+" TIMESTAMP, "+
									LocalDatabase.productCategoryStatusColumn+" INTEGER, "+
									LocalDatabase.productCategoryPriorityColumn+" INTEGER "+															
						
							")");
		 
		 // product_image has no status or Mitp column, unlike the other product tables.
		 db.execSQL("CREATE TABLE product_image("+
									LocalDatabase.productImageIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
									LocalDatabase.productImageServerIdColumn+" INTEGER, "+							
									LocalDatabase.productImageProductIdColumn+" INTEGER, "+		
									LocalDatabase.productImageUrlColumn+" TEXT, "+	
									LocalDatabase.productImageBitColumn+" INTEGER, "+									
									LocalDatabase.productImageItpColumn+" TIMESTAMP, "+
									LocalDatabase.productImageUtpColumn+" TIMESTAMP "+								
						
							")");
		 
		 // Pairs a product-id and a category-id column; no UNIQUE constraint stops the same pair
		 // from being inserted twice.
		 db.execSQL("CREATE TABLE product_to_category("+
									LocalDatabase.productToCategoryIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
									LocalDatabase.productToCategoryServerIdColumn+" INTEGER, "+							
									LocalDatabase.productToCategoryProductIdColumn+" INTEGER, "+		
									LocalDatabase.productToCategoryCategoryIdColumn+" INTEGER, "+							
									LocalDatabase.productToCategoryItpColumn+" TIMESTAMP, "+
									LocalDatabase.productToCategoryUtpColumn+" TIMESTAMP, "+									
									LocalDatabase.productToCategoryStatusColumn+" INTEGER "+					
						
							")");

		 // Pincode and phone columns are TEXT, so a string such as "0123" keeps its leading zero.
		 db.execSQL("CREATE TABLE transport("+
		 				LocalDatabase.transportIdColumn+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
		 				LocalDatabase.transportServerIdColumn+" INTEGER,"+	
		 				
		 				LocalDatabase.transportNameColumn+" TEXT,"+
		 				LocalDatabase.transportEmailColumn+" TEXT,"+
		 				LocalDatabase.transportAddressColumn+" TEXT,"+
		 				LocalDatabase.transportAreaIdColumn+" INTEGER,"+
		 				LocalDatabase.transportPincodeColumn+" TEXT,"+
		 				LocalDatabase.transportPhoneColumn+" TEXT,"+
		 				LocalDatabase.transportMobileColumn+" TEXT,"+
		 				
		 				LocalDatabase.transportItpColumn+" TIMESTAMP," +
		 				LocalDatabase.transportUtpColumn+" TIMESTAMP,"+
		 				LocalDatabase.transportStatusColumn+" INTEGER" +
		 		 ")");
		 
		// Reached only if every CREATE above succeeded, because execSQL throws on a failed
		// statement.
		Log.d(BaseApplication.logTag, "ALL TABLES ARE CREATED");
		// Register every synced table with an empty sync state
		String[] tables={"account","account_device","staff","ordertab","order_product","order_log",
							"order_delivery","order_delivery_product","message","message_attachment","company","news_account_group","news_attachment",
							"news","account_group_to_product_rate","product_image","product","product_category","product_to_category","transport"};	
		
			// A row is inserted for each of the twenty names exactly as written, and the loop does
			// not check that a table of that name exists; users is not listed, so it gets no row.
			for(int i=0;i<tables.length;i++)
			{
				 // A fresh ContentValues for each name, so each insert carries only that name and
				 // the two nulls.
				 ContentValues inTables = new ContentValues();
				 inTables.put("table_name", tables[i]);
				 inTables.putNull("last_id");
				 inTables.putNull("utp");
				 				 
				 // The nullColumnHack utp matters only for empty values, which cannot happen here
				 // since table_name is always set; insert returns the new row id or -1 on failure,
				 // and the loop continues either way.
				 db.insert("tables", "utp", inTables);
				 Log.i(BaseApplication.logTag, tables[i] +" INSERTED....");
			}					

	}

	// On a version change every table is dropped and created again, empty
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(BaseApplication.logTag, "Database Version: OLD: "+oldVersion + " = NEW: " + newVersion);		
		// Runs inside the upgrade's transaction on the open database, so the tables are dropped and
		// onCreate makes the new schema in that same file; sqlite_sequence belongs to SQLite.
		List<String> names = new ArrayList<String>();
		// The NOT LIKE filter keeps out SQLite's own tables such as sqlite_sequence, while account
		// and even the bookkeeping table tables are returned and dropped; note that _ is a LIKE
		// wildcard, so it matches any single character after sqlite.
		Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%'", null);
		// Names are collected and the cursor is closed before any DROP runs, so the schema does
		// not change while the query over it is still being read.
		while (tables.moveToNext()) {
			names.add(tables.getString(0));
		}
		tables.close();
		for (String name : names) {
			// Double quotes make SQLite read the name as an identifier even if it matches a
			// keyword; IF EXISTS makes a repeated drop harmless.
			db.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
		}
		// Rebuilds the schema and reseeds tables, so after an upgrade every table is empty and
		// every listed name again has null last_id and utp.
		onCreate(db);
		Log.i(BaseApplication.logTag, "Database Tables Created Again....");
		
	}
	

}
