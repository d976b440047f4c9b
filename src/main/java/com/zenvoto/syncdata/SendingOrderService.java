/*
 * Gathers every record the local database reports as unsynced into one JSON request: orders with
 * their product lines and logs, order logs that are sent on their own, and new messages with their
 * attachments. It posts that request with the stored login, then writes the server ids and sync
 * stamps from the reply back onto the local rows. onHandleIntent does all of this in one pass on
 * the IntentService worker thread: open the database, build three sections, send only when online
 * and something was found, then apply the reply. Cursors and the database are closed in finally on
 * every path.
 */
package com.zenvoto.syncdata;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.zenvoto.activities.LoginActivity;
import com.zenvoto.api.WebServiceClient;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.utils.InternetConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService queues the intents that start it and handles them one at a time on a single
 * background thread. The instance fields below therefore keep their values from one run to the
 * next for as long as the service stays alive.
 */
public class SendingOrderService extends IntentService {

	/**
	 * Holds the server reply from sendNewData. A null reply is reported as "Please Try Again
	 * Later", and no local row is changed.
	 */
	JSONObject response;
	/**
	 * The login values are read from shared preferences at the start of each run. If a key is
	 * missing, the credentials default to "" and the account id defaults to 0.
	 */
	String loginId;
	String loginPassword;
	int accountId;
	Context context; 
	/**
	 * This object is reused across runs. Each run calls put for "order", "order_log" and
	 * "message", which replaces the previous values, so every request carries all three keys, with
	 * empty arrays when nothing is found.
	 */
	JSONObject syncRequest = new JSONObject(); //Default object for all data
	JSONObject reserved = new JSONObject();
	/**
	 * Each builder object or array is replaced with a new instance right after it is added to its
	 * parent. Without that, filling it again would change the entry that is already inside the
	 * parent.
	 */
	JSONObject orderJson = new JSONObject(); // object for save sales data
	JSONObject orderProductJson = new JSONObject(); // object for save sales data details
	JSONObject orderLogJson = new JSONObject(); // object for save order logs details
	JSONObject orderLogMessageJson = new JSONObject(); // object for save single order logs message
	JSONObject attachmentJson = new JSONObject(); // object for attachemnt of message
	JSONArray orderArray = new JSONArray(); // array for save sales Array data to server
	JSONArray orderProductArray = new JSONArray(); // array for save sales details Array data to server
	JSONArray orderLogArray = new JSONArray(); // array for save order logs Array data to server
	LocalDatabase database;
	/**
	 * The cursors are fields rather than locals so that the finally block can reach and close them
	 * after the try ends, whether it returns early or fails.
	 */
	Cursor orderCursor; // cursor for get all orders from local database
	Cursor orderProductCursor; // cursor for get all order details from local database
	Cursor orderLogCursor; // cursor for get all order logs from local database
	Cursor orderLogMessageCursor; // cursor for get all messages from local database
	Cursor attachmentCursor; // cursor for get all attachemnts from local database
	Cursor messageCursor; // cursor for get all new messages from local database
	Cursor unsentOrderLogCursor; //cursor for get all unsent order logs from local datbase
	JSONArray messageArray = new JSONArray(); // array for save messages Array data to server
    JSONArray messageAttachmentArray = new JSONArray(); // array for save messages attachments Array data to server
	
	/**
	 * IntentService uses the name passed to super as the name of its worker thread.
	 */
	public SendingOrderService() {
		super("SendingDataService");
	}

	/**
	 * Returning null means clients cannot bind to this service. Work arrives only through start
	 * intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Builds the request in three sections, each of which puts its key even when empty. It sends
	 * the request and, on a success reply, copies server ids back section by section. The database
	 * is opened once at the top and stays open through the response handling until finally.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		context = this.getApplicationContext();
		// This flag becomes true only when the unsynced orders, the order logs to sync or the new
		// messages return at least one row. It gates the network call further down.
		boolean isDataToSend = false;
		Log.i(BaseApplication.logTag, "SENDING SERVICE STARTED...");
		try {
			database = new LocalDatabase(context);
			SharedPreferences dataPrefs = context.getSharedPreferences(BaseApplication.dataKey,Context.MODE_APPEND);
			loginId = dataPrefs.getString(BaseApplication.usernameKey, "");
			loginPassword = dataPrefs.getString(BaseApplication.passwordKey,"");
			accountId = dataPrefs.getInt(BaseApplication.accountIdKey, 0);
			// The database is opened only after the preferences are read, and every query below
			// needs it to be open.
			database.open();
			
			// First section, orders. A null cursor and an empty cursor both produce "order": [],
			// so the server always receives the key.
			orderCursor = database.getUnsyncedOrders();
			if (orderCursor != null) {
				if (orderCursor.getCount() > 0) {
					isDataToSend = true;

					// Each order row becomes one JSON object. Nullable text columns are sent as ""
					// instead of being left out, so a row with a null transport value gives
					// transport "".
					while (orderCursor.moveToNext()) {
						// putting order data in json objects
						orderJson.put(LocalDatabase.midColumn,
								orderCursor.getInt(orderCursor
										.getColumnIndex(LocalDatabase.orderIdColumn)));
						orderJson.put(LocalDatabase.orderServerIdColumn,
								orderCursor.getInt(orderCursor
										.getColumnIndex(LocalDatabase.orderServerIdColumn)));
						orderJson.put(LocalDatabase.orderAccountIdColumn,
								orderCursor.getInt(orderCursor
										.getColumnIndex(LocalDatabase.orderAccountIdColumn)));
						orderJson.put(
								LocalDatabase.orderByColumn,
								orderCursor.isNull(orderCursor
										.getColumnIndex(LocalDatabase.orderByColumn)) ? ""
										: orderCursor.getString(orderCursor
												.getColumnIndex(LocalDatabase.orderByColumn)));
						orderJson.put(
								LocalDatabase.orderStatusColumn,
								orderCursor.getString(orderCursor
										.getColumnIndex(LocalDatabase.orderStatusColumn)));
						orderJson.put(LocalDatabase.orderDateColumn,
								orderCursor.getString(orderCursor
										.getColumnIndex(LocalDatabase.orderDateColumn)));
						orderJson.put(LocalDatabase.orderTransportColumn,
								orderCursor.isNull(orderCursor
										.getColumnIndex(LocalDatabase.orderTransportColumn)) ? ""
										: orderCursor.getString(orderCursor
												.getColumnIndex(LocalDatabase.orderTransportColumn)));
						orderJson.put(LocalDatabase.orderOthersColumn,
								orderCursor.isNull(orderCursor
										.getColumnIndex(LocalDatabase.orderOthersColumn)) ? ""
										: orderCursor.getString(orderCursor
												.getColumnIndex(LocalDatabase.orderOthersColumn)));
						orderJson.put(LocalDatabase.orderExpectedDeliveryColumn,
								orderCursor.isNull(orderCursor
										.getColumnIndex(LocalDatabase.orderExpectedDeliveryColumn)) ? ""
										: orderCursor.getString(orderCursor
												.getColumnIndex(LocalDatabase.orderExpectedDeliveryColumn)));
						orderJson.put(LocalDatabase.orderMitpColumn,
								orderCursor.getString(orderCursor
										.getColumnIndex(LocalDatabase.orderMitpColumn)));
						// end data put
						
						// start putting product detail of order data
						orderProductCursor = database
								.getUnsyncedOrderProducts(orderCursor.getInt(orderCursor
										.getColumnIndex(LocalDatabase.orderIdColumn)));
						if (orderProductCursor != null) {
							if (orderProductCursor.getCount() > 0) {
								
								while (orderProductCursor.moveToNext()) {
									// Each product row is sent with its local id under midColumn,
									// which the reply handling reads back as opId. The other
									// columns are copied under their own column names.
									orderProductJson
											.put(LocalDatabase.midColumn,
													orderProductCursor
															.getInt(orderProductCursor
																	.getColumnIndex(LocalDatabase.orderProductIdColumn)));
									orderProductJson
											.put(LocalDatabase.orderProductServerIdColumn,
													orderProductCursor
															.getInt(orderProductCursor
																	.getColumnIndex(LocalDatabase.orderProductServerIdColumn)));
									orderProductJson
											.put(LocalDatabase.orderProductOrderIdColumn,
													orderProductCursor
															.getInt(orderProductCursor
																	.getColumnIndex(LocalDatabase.orderProductOrderIdColumn)));
									orderProductJson
											.put(LocalDatabase.orderProductMOrderIdColumn,
													orderProductCursor
															.getInt(orderProductCursor
																	.getColumnIndex(LocalDatabase.orderProductMOrderIdColumn)));
									orderProductJson
											.put(LocalDatabase.orderProductProductIdColumn,
													orderProductCursor
															.getString(orderProductCursor
																	.getColumnIndex(LocalDatabase.orderProductProductIdColumn)));
									orderProductJson
											.put(LocalDatabase.orderProductQuantityColumn,
													orderProductCursor
															.getString(orderProductCursor
																	.getColumnIndex(LocalDatabase.orderProductQuantityColumn)));
									orderProductJson
											.put(LocalDatabase.orderProductRateColumn,
													orderProductCursor
															.getString(orderProductCursor
																	.getColumnIndex(LocalDatabase.orderProductRateColumn)));
									orderProductJson
											.put(LocalDatabase.orderProductDiscountColumn,
													orderProductCursor
															.getString(orderProductCursor
																	.getColumnIndex(LocalDatabase.orderProductDiscountColumn)));
									orderProductJson
											.put(LocalDatabase.orderProductItpColumn,
													orderProductCursor
															.getString(orderProductCursor
																	.getColumnIndex(LocalDatabase.orderProductItpColumn)));
									orderProductJson
											.put(LocalDatabase.orderProductMitpColumn,
													orderProductCursor
															.getString(orderProductCursor
																	.getColumnIndex(LocalDatabase.orderProductMitpColumn)));
									orderProductArray.put(orderProductJson);
									// A new object is created for the next product row, so the row
									// just added to orderProductArray stays as it is.
									orderProductJson = new JSONObject();
								}
								// Example: an order with three product rows gets "order_product"
								// as an array of three objects. A new array is then created so the
								// next order does not reuse these entries.
								orderJson.put("order_product", orderProductArray);
								orderProductArray = new JSONArray();
							} else {
								// A null cursor and an empty cursor both give an empty array, so
								// every order object carries "order_product".
								orderJson.put("order_product", new JSONArray());
							}
						} else {
							orderJson.put("order_product", new JSONArray());	
						}
						// end of product detail from order

						// start putting order logs
						orderLogCursor = database.getUnsyncedOrderLogs(orderCursor.getInt(orderCursor
								.getColumnIndex(LocalDatabase.orderIdColumn)));
						if (orderLogCursor != null) {
							if (orderLogCursor.getCount() > 0) {
								
								while (orderLogCursor.moveToNext()) {
									orderLogJson
											.put(LocalDatabase.midColumn,
													orderLogCursor
															.getInt(orderLogCursor
																	.getColumnIndex(LocalDatabase.orderLogIdColumn)));
									orderLogJson
											.put(LocalDatabase.orderLogServerIdColumn,
													orderLogCursor
															.getInt(orderLogCursor
																	.getColumnIndex(LocalDatabase.orderLogServerIdColumn)));
									orderLogJson
											.put(LocalDatabase.orderLogOrderIdColumn,
													orderLogCursor
															.getInt(orderLogCursor
																	.getColumnIndex(LocalDatabase.orderLogOrderIdColumn)));
									orderLogJson
											.put(LocalDatabase.orderLogMOrderIdColumn,
													orderLogCursor
															.getInt(orderLogCursor
																	.getColumnIndex(LocalDatabase.orderLogMOrderIdColumn)));
									orderLogJson
											.put(LocalDatabase.orderLogDateColumn,
													orderLogCursor
															.getString(orderLogCursor
																	.getColumnIndex(LocalDatabase.orderLogDateColumn)));
									// A null log text or null log-by value is sent as "", and the
									// other log columns are copied as they are. This nested log
									// carries no Itp, Utp or status keys, unlike the standalone
									// logs in the second section.
									orderLogJson
											.put(LocalDatabase.orderLogLogColumn,
													orderLogCursor
															.isNull(orderLogCursor
																	.getColumnIndex(LocalDatabase.orderLogLogColumn)) ? ""
															: orderLogCursor
																	.getString(orderLogCursor
																			.getColumnIndex(LocalDatabase.orderLogLogColumn)));
									orderLogJson
											.put(LocalDatabase.orderLogLogByColumn,
													orderLogCursor
															.isNull(orderLogCursor
																	.getColumnIndex(LocalDatabase.orderLogLogByColumn)) ? ""
															: orderLogCursor
																	.getString(orderLogCursor
																			.getColumnIndex(LocalDatabase.orderLogLogByColumn)));
									orderLogJson
											.put(LocalDatabase.orderLogLogTypeColumn,
													orderLogCursor
															.getString(orderLogCursor
																	.getColumnIndex(LocalDatabase.orderLogLogTypeColumn)));
									orderLogJson
											.put(LocalDatabase.orderLogMitpColumn,
													orderLogCursor
															.getString(orderLogCursor
																	.getColumnIndex(LocalDatabase.orderLogMitpColumn)));
									

									//start putting messages and attachments							
									// get attached messages of order
									orderLogMessageCursor = database
											.getUnsyncedMessages(orderLogCursor
													.getInt(orderLogCursor
															.getColumnIndex(LocalDatabase.orderLogMMessageIdColumn)));
									if (orderLogMessageCursor != null
											&& orderLogMessageCursor.getCount() > 0) {
										// The cursor is advanced only once, so only the first
										// matching message row is sent, even if the query returns
										// more.
										orderLogMessageCursor.moveToNext();
										orderLogMessageJson
												.put(LocalDatabase.midColumn,
														orderLogMessageCursor
																.getInt(orderLogMessageCursor
																		.getColumnIndex(LocalDatabase.messageIdColumn)));
										orderLogMessageJson
												.put(LocalDatabase.messageServerIdColumn,
														orderLogMessageCursor
																.getInt(orderLogMessageCursor
																		.getColumnIndex(LocalDatabase.messageServerIdColumn)));
										orderLogMessageJson
												.put(LocalDatabase.messageSubColumn,
														orderLogMessageCursor
																.isNull(orderLogMessageCursor
																		.getColumnIndex(LocalDatabase.messageSubColumn)) ? ""
																: orderLogMessageCursor
																		.getString(orderLogMessageCursor
																				.getColumnIndex(LocalDatabase.messageSubColumn)));
										orderLogMessageJson
												.put(LocalDatabase.messageTextColumn,
														orderLogMessageCursor
																.isNull(orderLogMessageCursor
																		.getColumnIndex(LocalDatabase.messageTextColumn)) ? ""
																: orderLogMessageCursor
																		.getString(orderLogMessageCursor
																				.getColumnIndex(LocalDatabase.messageTextColumn)));
										orderLogMessageJson
												.put(LocalDatabase.messageDateColumn,
														orderLogMessageCursor
																.getString(orderLogMessageCursor
																		.getColumnIndex(LocalDatabase.messageDateColumn)));
										orderLogMessageJson
												.put(LocalDatabase.messageOrderIdColumn,
														orderLogMessageCursor
																.isNull(orderLogMessageCursor
																		.getColumnIndex(LocalDatabase.messageOrderIdColumn)) ? ""
																: orderLogMessageCursor
																		.getString(orderLogMessageCursor
																				.getColumnIndex(LocalDatabase.messageOrderIdColumn)));
										orderLogMessageJson
												.put(LocalDatabase.messageMOrderIdColumn,
														orderLogMessageCursor
																.getString(orderLogMessageCursor
																		.getColumnIndex(LocalDatabase.messageMOrderIdColumn)));
										orderLogMessageJson
												.put(LocalDatabase.messageSenderColumn,
														orderLogMessageCursor
																.isNull(orderLogMessageCursor
																		.getColumnIndex(LocalDatabase.messageSenderColumn)) ? ""
																: orderLogMessageCursor
																		.getString(orderLogMessageCursor
																				.getColumnIndex(LocalDatabase.messageSenderColumn)));
										orderLogMessageJson
												.put(LocalDatabase.messageReceiverColumn,
														orderLogMessageCursor
																.isNull(orderLogMessageCursor
																		.getColumnIndex(LocalDatabase.messageReceiverColumn)) ? ""
																: orderLogMessageCursor
																		.getString(orderLogMessageCursor
																				.getColumnIndex(LocalDatabase.messageReceiverColumn)));
										orderLogMessageJson
												.put(LocalDatabase.messageSendByColumn,
														orderLogMessageCursor
																.isNull(orderLogMessageCursor
																		.getColumnIndex(LocalDatabase.messageSendByColumn)) ? ""
																: orderLogMessageCursor
																		.getString(orderLogMessageCursor
																				.getColumnIndex(LocalDatabase.messageSendByColumn)));
										orderLogMessageJson
												.put(LocalDatabase.messageMitpColumn,
														orderLogMessageCursor
																.getString(orderLogMessageCursor
																		.getColumnIndex(LocalDatabase.messageMitpColumn)));
										// The message is attached as a single object under
										// "message", and a new object is made for the next log.
										orderLogJson.put("message", orderLogMessageJson);
										orderLogMessageJson = new JSONObject();
									} else {
										// When there is no message, "message" is an empty JSON
										// array rather than an object, so the key is present in
										// both cases.
										orderLogJson.put("message", new JSONArray());
									}								
									//end putting messages and attachments
									
									orderLogArray.put(orderLogJson);
									orderLogJson = new JSONObject();
								}
								orderJson.put("order_log", orderLogArray);
								orderLogArray = new JSONArray();
							}
							else {
								orderJson.put("order_log", new JSONArray());
							}
						} else {
							orderJson.put("order_log", new JSONArray());
						}
						// end of order logs
						
						// array of all orders to send
						orderArray.put(orderJson);
						orderJson = new JSONObject();
					}
					// Example: two unsynced orders give "order" as an array of two objects. The
					// array is then replaced so the next run starts empty.
					syncRequest.put("order", orderArray);
					orderArray = new JSONArray();
				} else
					syncRequest.put("order", new JSONArray());
			} else
				syncRequest.put("order", new JSONArray());
			
			// get order logs to sync
			unsentOrderLogCursor = database.getOrderLogsToSync();
			if(unsentOrderLogCursor != null) {
				if(unsentOrderLogCursor.getCount() > 0) {
				    isDataToSend = true;
					
					while (unsentOrderLogCursor.moveToNext()) {
						// These log objects also carry Itp, Utp and status keys, which the nested
						// logs in the first section do not have.
						orderLogJson
								.put(LocalDatabase.midColumn,
										unsentOrderLogCursor
												.getInt(unsentOrderLogCursor
														.getColumnIndex(LocalDatabase.orderLogIdColumn)));
						orderLogJson
								.put(LocalDatabase.orderLogServerIdColumn,
										unsentOrderLogCursor
												.getInt(unsentOrderLogCursor
														.getColumnIndex(LocalDatabase.orderLogServerIdColumn)));
						orderLogJson
								.put(LocalDatabase.orderLogOrderIdColumn,
										unsentOrderLogCursor
												.getInt(unsentOrderLogCursor
														.getColumnIndex(LocalDatabase.orderLogOrderIdColumn)));
						orderLogJson
								.put(LocalDatabase.orderLogMOrderIdColumn,
										unsentOrderLogCursor
												.getInt(unsentOrderLogCursor
														.getColumnIndex(LocalDatabase.orderLogMOrderIdColumn)));
						orderLogJson
								.put(LocalDatabase.orderLogDateColumn,
										unsentOrderLogCursor
												.getString(unsentOrderLogCursor
														.getColumnIndex(LocalDatabase.orderLogDateColumn)));
						orderLogJson
								.put(LocalDatabase.orderLogLogColumn,
										unsentOrderLogCursor
												.isNull(unsentOrderLogCursor
														.getColumnIndex(LocalDatabase.orderLogLogColumn)) ? ""
														: unsentOrderLogCursor
														.getString(unsentOrderLogCursor
																.getColumnIndex(LocalDatabase.orderLogLogColumn)));
						orderLogJson
								.put(LocalDatabase.orderLogLogTypeColumn,
										unsentOrderLogCursor
												.getString(unsentOrderLogCursor
														.getColumnIndex(LocalDatabase.orderLogLogTypeColumn)));
						orderLogJson
								.put(LocalDatabase.orderLogLogByColumn,
										unsentOrderLogCursor
												.isNull(unsentOrderLogCursor
														.getColumnIndex(LocalDatabase.orderLogLogByColumn)) ? ""
														: unsentOrderLogCursor
														.getString(unsentOrderLogCursor
																.getColumnIndex(LocalDatabase.orderLogLogByColumn)));
						orderLogJson
								.put(LocalDatabase.orderLogItpColumn,
										unsentOrderLogCursor
												.getString(unsentOrderLogCursor
														.getColumnIndex(LocalDatabase.orderLogItpColumn)));
						orderLogJson
								.put(LocalDatabase.orderLogMitpColumn,
										unsentOrderLogCursor
												.getString(unsentOrderLogCursor
														.getColumnIndex(LocalDatabase.orderLogMitpColumn)));
						orderLogJson.put(LocalDatabase.orderLogUtpColumn, unsentOrderLogCursor.getString(unsentOrderLogCursor.getColumnIndex(LocalDatabase.orderLogUtpColumn)));
						orderLogJson.put(LocalDatabase.orderLogStatusColumn, unsentOrderLogCursor.getString(unsentOrderLogCursor.getColumnIndex(LocalDatabase.orderLogStatusColumn)));
					
						//message against new order log
						Cursor cus = database.getUnsyncedMessages(unsentOrderLogCursor.getInt(unsentOrderLogCursor.getColumnIndex(LocalDatabase.orderLogMMessageIdColumn)));
						Log.d(BaseApplication.logTag, "New Messages : " + cus.getCount() + " Mobile ID : " + unsentOrderLogCursor.getInt(unsentOrderLogCursor.getColumnIndex(LocalDatabase.orderLogMMessageIdColumn)));
						// The message object is replaced before it is filled, so values from the
						// previous log or section cannot leak into this one.
						orderLogMessageJson = new JSONObject();
						if(cus != null && cus.getCount() > 0) {
							cus.moveToNext();
							orderLogMessageJson.put(LocalDatabase.midColumn, cus.getInt(cus.getColumnIndex(LocalDatabase.messageIdColumn)));
							orderLogMessageJson.put(LocalDatabase.messageServerIdColumn, cus.getInt(cus.getColumnIndex(LocalDatabase.messageServerIdColumn)));
							orderLogMessageJson.put(LocalDatabase.messageSubColumn, cus.isNull(cus.getColumnIndex(LocalDatabase.messageSubColumn)) ? "" : cus.getString(cus.getColumnIndex(LocalDatabase.messageSubColumn)));
							orderLogMessageJson.put(LocalDatabase.messageTextColumn, cus.isNull(cus.getColumnIndex(LocalDatabase.messageTextColumn)) ? "" : cus.getString(cus.getColumnIndex(LocalDatabase.messageTextColumn)));
							orderLogMessageJson.put(LocalDatabase.messageDateColumn, cus.getString(cus.getColumnIndex(LocalDatabase.messageDateColumn)));
							orderLogMessageJson.put(LocalDatabase.messageOrderIdColumn, cus.isNull(cus.getColumnIndex(LocalDatabase.messageOrderIdColumn)) ? "" : cus.getString(cus.getColumnIndex(LocalDatabase.messageOrderIdColumn)));
							// In this section the message's MOrderId, sender and receiver are read
							// as integers, while the nested section reads them as strings. Null
							// sender, receiver or send-by values are sent as "".
							orderLogMessageJson.put(LocalDatabase.messageMOrderIdColumn, cus.getInt(cus.getColumnIndex(LocalDatabase.messageMOrderIdColumn)));
							orderLogMessageJson.put(LocalDatabase.messageSenderColumn, cus.isNull(cus.getColumnIndex(LocalDatabase.messageSenderColumn)) ? "" :cus.getInt(cus.getColumnIndex(LocalDatabase.messageSenderColumn)));
							orderLogMessageJson.put(LocalDatabase.messageReceiverColumn, cus.isNull(cus.getColumnIndex(LocalDatabase.messageReceiverColumn)) ? "" : cus.getInt(cus.getColumnIndex(LocalDatabase.messageReceiverColumn)));
							orderLogMessageJson.put(LocalDatabase.messageSendByColumn, cus.isNull(cus.getColumnIndex(LocalDatabase.messageSendByColumn)) ? "" : cus.getString(cus.getColumnIndex(LocalDatabase.messageSendByColumn)));
							orderLogMessageJson.put(LocalDatabase.messageMitpColumn, cus.getString(cus.getColumnIndex(LocalDatabase.messageMitpColumn)));
							orderLogJson.put("message", orderLogMessageJson);
						} 
						else {
							// A log without a message again gets an empty array under "message".
							orderLogJson.put("message", new JSONArray());
						}
						orderLogArray.put(orderLogJson);
						orderLogJson = new JSONObject();
					}
					// All standalone logs go under "order_log", and the array is replaced for the
					// next run.
					syncRequest.put("order_log", orderLogArray);
					orderLogArray = new JSONArray();
				} else
					syncRequest.put("order_log", new JSONArray());
			} else {
				syncRequest.put("order_log", new JSONArray());
			}
		
			//getting new messages to send from database
			messageCursor = database.getUnsyncedMessagesToSend();
			orderLogMessageJson = new JSONObject();
			if (messageCursor != null && messageCursor.getCount() > 0) {
				isDataToSend = true;

				while (messageCursor.moveToNext()) {
					
					// Top-level messages are sent without the order id and MOrderId keys that the
					// log-linked messages carry.
					orderLogMessageJson.put(LocalDatabase.midColumn, messageCursor.getInt(messageCursor.getColumnIndex(LocalDatabase.messageIdColumn)));
					orderLogMessageJson.put(LocalDatabase.messageServerIdColumn, messageCursor.getInt(messageCursor.getColumnIndex(LocalDatabase.messageServerIdColumn)));
					orderLogMessageJson.put(LocalDatabase.messageSubColumn, messageCursor.isNull(messageCursor.getColumnIndex(LocalDatabase.messageSubColumn)) ? "" : messageCursor.getString(messageCursor.getColumnIndex(LocalDatabase.messageSubColumn)));
					orderLogMessageJson.put(LocalDatabase.messageTextColumn, messageCursor.isNull(messageCursor.getColumnIndex(LocalDatabase.messageTextColumn)) ? "" : messageCursor.getString(messageCursor.getColumnIndex(LocalDatabase.messageTextColumn)));
					orderLogMessageJson.put(LocalDatabase.messageDateColumn, messageCursor.getString(messageCursor.getColumnIndex(LocalDatabase.messageDateColumn)));
					orderLogMessageJson.put(LocalDatabase.messageSenderColumn, messageCursor.isNull(messageCursor.getColumnIndex(LocalDatabase.messageSenderColumn)) ? "" : messageCursor.getInt(messageCursor.getColumnIndex(LocalDatabase.messageSenderColumn)));
					orderLogMessageJson.put(LocalDatabase.messageReceiverColumn, messageCursor.isNull(messageCursor.getColumnIndex(LocalDatabase.messageReceiverColumn)) ? "" : messageCursor.getInt(messageCursor.getColumnIndex(LocalDatabase.messageReceiverColumn)));
					orderLogMessageJson.put(LocalDatabase.messageSendByColumn, messageCursor.isNull(messageCursor.getColumnIndex(LocalDatabase.messageSendByColumn)) ? "" : messageCursor.getString(messageCursor.getColumnIndex(LocalDatabase.messageSendByColumn)));
					orderLogMessageJson.put(LocalDatabase.messageMitpColumn, messageCursor.getString(messageCursor.getColumnIndex(LocalDatabase.messageMitpColumn)));
					
					//getting attachments of new message
					attachmentCursor = database.getUnsyncedMessageAttachments(messageCursor.getInt(messageCursor.getColumnIndex(LocalDatabase.messageIdColumn)));
					if(attachmentCursor != null && attachmentCursor.getCount() > 0) {
					
						while(attachmentCursor.moveToNext()) {			
							attachmentJson.put(LocalDatabase.midColumn, attachmentCursor.getInt(attachmentCursor.getColumnIndex(LocalDatabase.attachmentIdColumn)));
							attachmentJson.put(LocalDatabase.attachmentServerIdColumn, attachmentCursor.getInt(attachmentCursor.getColumnIndex(LocalDatabase.attachmentServerIdColumn)));
							attachmentJson.put(LocalDatabase.attachmentDateColumn, attachmentCursor.getString(attachmentCursor.getColumnIndex(LocalDatabase.attachmentDateColumn)));
							attachmentJson.put(LocalDatabase.attachmentNameColumn, attachmentCursor.getString(attachmentCursor.getColumnIndex(LocalDatabase.attachmentNameColumn)));
							attachmentJson.put(LocalDatabase.attachmentUrlColumn, attachmentCursor.getString(attachmentCursor.getColumnIndex(LocalDatabase.attachmentUrlColumn)));
							attachmentJson.put(LocalDatabase.attachmentMitpColumn, attachmentCursor.getString(attachmentCursor.getColumnIndex(LocalDatabase.attachmentMitpColumn)));
							messageAttachmentArray.put(attachmentJson);
							attachmentJson = new JSONObject();	
						}
						// Example: a message with two attachment rows gets a "message_attachment"
						// array of two objects, and the array is replaced for the next message.
						orderLogMessageJson.put("message_attachment", messageAttachmentArray);
						messageAttachmentArray = new JSONArray();
					}
					else {
						// A message with no attachments still gets an empty "message_attachment"
						// array.
						orderLogMessageJson.put("message_attachment", new JSONArray());
					}
					
					messageArray.put(orderLogMessageJson);
					orderLogMessageJson = new JSONObject();
				}
				syncRequest.put("message", messageArray);
				messageArray = new JSONArray();
			}
			else {
				syncRequest.put("message", new JSONArray());
			}		
			
		   // The full request, including credentials-free payload sections, is written to the log
		   // before any network check.
		   Log.i(BaseApplication.logTag, "SENDING data : " + syncRequest);
		   //check internet and is data to send - if ture then data will send to server
		   if (InternetConnection.isConnected(getApplicationContext()) && isDataToSend) {
			   // The stored credentials, account id, built request and device UUID are passed
			   // together to the web service call. A null reply is handled below.
			   response = WebServiceClient.sendNewData(loginId, loginPassword, accountId, syncRequest,BaseApplication.getDeviceUuid(context));
			   // This message is logged at the end. It keeps its default value when the result is
			   // neither "success" nor "error", and for an error reply.
			   String finalResult = "Nothing Happened...";
			   
			try {
				if (response != null) {
					// A success reply has a "data" object holding "order", "message" and
					// "order_log" arrays. Each is applied to the local tables in that order.
					if (response.getString("result").equals("success")) {
						JSONObject data = response.getJSONObject("data");
						JSONArray order = data.getJSONArray("order");
						
						//handle error when database closed before its operation
						if(database != null) 
						{
							if(!database.database.isOpen()) 
							{
								database.open();
								Log.d(BaseApplication.logTag,"Database Open Againg...");
							}
							Log.d(BaseApplication.logTag,"Already Opened...");
						}
						else
						{
							database = new LocalDatabase(context);
							database.open();
							Log.d(BaseApplication.logTag,"Database Opened....");
						}
						
						//update links after save data of any new records
						for (int i = 0; i < order.length(); i++) {
							
							//order tab data
							int mOrderId = order.getJSONObject(i).getInt(LocalDatabase.midColumn);
							int orderServerId = order.getJSONObject(i).getInt(LocalDatabase.orderServerIdColumn);
							String orderLastSyncDate = order.getJSONObject(i).getString(LocalDatabase.orderDateColumn);
							String orderUtp = order.getJSONObject(i).getString(LocalDatabase.orderUtpColumn);
							
							//order products data
							JSONArray orderProduct = order.getJSONObject(i).getJSONArray("order_product");
							
							//order logs data
							JSONArray orderLog = order.getJSONObject(i).getJSONArray("order_log");
							JSONArray orderFirstLog = order.getJSONObject(i).getJSONArray("first_order_log");
												
							//updating order tab data
							database.updateOrderTabSync(mOrderId, orderServerId, orderLastSyncDate, orderUtp);
							
							//updating product links to order
							if (orderProduct != null) {
								for (int j = 0; j < orderProduct.length(); j++) {
									int opId = orderProduct.getJSONObject(j).getInt(LocalDatabase.midColumn);
									int ospId = orderProduct.getJSONObject(j).getInt(LocalDatabase.orderProductServerIdColumn);
									String opUtp = orderProduct.getJSONObject(j).getString(LocalDatabase.orderProductUtpColumn);
									
									database.updateOrderProductLink(opId, ospId, orderServerId, opUtp);
								}
							}
							//updating order first logs only
							if (orderFirstLog.length() > 0) {
								for (int j = 0; j < orderFirstLog.length(); j++) {
									int ol_Id = orderFirstLog.getJSONObject(j).getInt(LocalDatabase.idColumn);
									int ol_orderId = orderFirstLog.getJSONObject(j).getInt(LocalDatabase.orderLogOrderIdColumn);
									int ol_messageId = orderFirstLog.getJSONObject(j).isNull(LocalDatabase.orderLogMessageIdColumn) ? 0 : orderFirstLog.getJSONObject(j).getInt(LocalDatabase.orderLogMessageIdColumn);
									String ol_date = orderFirstLog.getJSONObject(j).getString(LocalDatabase.orderLogDateColumn);
									String ol_log = orderFirstLog.getJSONObject(j).getString(LocalDatabase.orderLogLogColumn);
									int ol_logby = orderFirstLog.getJSONObject(j).isNull(LocalDatabase.orderLogLogByColumn) ? 0 : orderFirstLog.getJSONObject(j).getInt(LocalDatabase.orderLogLogByColumn);
									String ol_logType = orderFirstLog.getJSONObject(j).isNull(LocalDatabase.orderLogLogTypeColumn) ? "" : orderFirstLog.getJSONObject(j).getString(LocalDatabase.orderLogLogTypeColumn);
									String ol_itp = orderFirstLog.getJSONObject(j).getString(LocalDatabase.orderLogItpColumn);
									String ol_utp = orderFirstLog.getJSONObject(j).getString(LocalDatabase.orderLogUtpColumn);
									int ol_status = orderFirstLog.getJSONObject(j).isNull(LocalDatabase.orderLogStatusColumn) ? 0 : orderFirstLog.getJSONObject(j).getInt(LocalDatabase.orderLogStatusColumn);
				
									// The open state is checked again before every first-log
									// write, and the database is reopened if it has been closed.
									if(!database.database.isOpen()) {
										database.open();
									}
									if (database.existsByServerId("order_log", ol_Id)) {
										database.updateOrderLog(ol_Id, ol_orderId, ol_messageId, ol_date, ol_log, ol_logby, ol_logType, ol_itp, ol_utp, ol_status);
									} else {
										database.insertOrderLog(context, ol_Id, ol_orderId, 0, ol_messageId, 0, ol_date, ol_log, ol_logby, ol_logType, ol_itp, ol_utp, ol_status, true);
									}
								}
								
							}
							
							//updating order logs
							for (int k = 0; k < orderLog.length(); k++) {
								int olId = orderLog.getJSONObject(k).getInt(LocalDatabase.midColumn);
								int olServerId = orderLog.getJSONObject(k).getInt(LocalDatabase.orderLogServerIdColumn);
								int olMessageId = orderLog.getJSONObject(k).getInt(LocalDatabase.orderLogMessageIdColumn);
								String olLastSyncDate = orderLog.getJSONObject(k).getString(LocalDatabase.orderLogDateColumn);
								String olUtp = orderLog.getJSONObject(k).getString(LocalDatabase.orderLogUtpColumn);

								database.updateOrderLogServerIds(olId, olServerId, orderServerId, olMessageId, olLastSyncDate, olUtp);
								
								// The reply's "message" must be a JSON object here. An object with
								// no keys is skipped, so only logs that had a message update one.
								JSONObject message = orderLog.getJSONObject(k).getJSONObject("message");
								if(message.length() > 0)
								{
								   //update message data for order log
									int message_messageId = message.getInt(LocalDatabase.midColumn);
									int message_messageServerId = message.getInt(LocalDatabase.messageServerIdColumn);
									String message_lastSyncDate = message.getString(LocalDatabase.messageDateColumn);
									String message_utp = message.getString(LocalDatabase.messageUtpColumn);
									// Messages linked to nested logs are stored with the parent
									// orderServerId.
									database.updateMessageSync(message_messageId, message_messageServerId, orderServerId, message_lastSyncDate, message_utp);
								}
								
							}
						}
						
						//update messages and their attachments
						JSONArray messages = data.getJSONArray("message");
						if(messages != null) {
							for(int m=0;m<messages.length();m++) {
								
								int messageId = messages.getJSONObject(m).getInt(LocalDatabase.midColumn);
								int messageServerId = messages.getJSONObject(m).getInt(LocalDatabase.messageServerIdColumn);
								String messageLastSyncDate = messages.getJSONObject(m).getString(LocalDatabase.messageDateColumn);
								String messageUtp = messages.getJSONObject(m).getString(LocalDatabase.messageUtpColumn);
								database.updateMessageDetails(messageId, messageServerId, messageLastSyncDate, messageUtp);
							
								JSONArray attachments = messages.getJSONObject(m).getJSONArray("message_attachment");
								
								for(int a=0;a<attachments.length();a++) {
									int attachmentId = attachments.getJSONObject(a).getInt(LocalDatabase.midColumn);
									int attachmentServerId = attachments.getJSONObject(a).getInt(LocalDatabase.attachmentServerIdColumn);
									String attachmentLastSyncDate = attachments.getJSONObject(a).getString(LocalDatabase.attachmentDateColumn);
									String attachmentUrl = attachments.getJSONObject(a).getString(LocalDatabase.attachmentUrlColumn);
									String attachmentUtp = attachments.getJSONObject(a).getString(LocalDatabase.attachmentUtpColumn);
									// Each attachment stores its server id, the URL from the
									// reply, the sync date and Utp, and is linked to
									// messageServerId.
									database.updateMessageAttachmentSync(attachmentId, attachmentServerId, messageServerId, attachmentUrl, attachmentLastSyncDate, attachmentUtp);
								}
							}
						}
						
						//update order logs and their messages
						JSONArray orderLogs = data.getJSONArray("order_log");
						
						for(int o =0; o < orderLogs.length();o++) {
							int logId = orderLogs.getJSONObject(o).getInt(LocalDatabase.midColumn);
							int logServerId = orderLogs.getJSONObject(o).getInt(LocalDatabase.orderLogServerIdColumn);
							int logMessageId = orderLogs.getJSONObject(o).getInt(LocalDatabase.orderLogMessageIdColumn);
							String logLastSyncDate = orderLogs.getJSONObject(o).getString(LocalDatabase.orderLogDateColumn);
							String logUtp = orderLogs.getJSONObject(o).getString(LocalDatabase.orderLogUtpColumn);

							database.updateOrderLogMessageLink(logId, logServerId, logMessageId, logLastSyncDate, logUtp);
		
							JSONObject message = orderLogs.getJSONObject(o).getJSONObject("message");
							if(message.length() > 0)
							{
							   //update message data for order log
								int message_messageId = message.getInt(LocalDatabase.midColumn);
								int message_messageServerId = message.getInt(LocalDatabase.messageServerIdColumn);
								String message_lastSyncDate = message.getString(LocalDatabase.messageDateColumn);
								String message_utp = message.getString(LocalDatabase.messageUtpColumn);
								// Here 0 is passed where the nested-log path passes orderServerId,
								// because this reply entry has no parent order.
								database.updateMessageSync(message_messageId, message_messageServerId, 0, message_lastSyncDate, message_utp);
							}
						}
						finalResult = "New Data Send/Save Successfully";
					} else if (response.getString("result").equals("error")) {
						if(!response.getString("error_type").equals("invalid_data_error"))
						{					
							//when login error occurred show log in screen
							SharedPreferences loginPrefs = context.getSharedPreferences(BaseApplication.dataKey,Context.MODE_APPEND);
							SharedPreferences.Editor dataPrefsEditor = loginPrefs.edit();
							// The login-required flag is committed synchronously, and both
							// auto-sync services are stopped, before the login screen is shown.
							dataPrefsEditor.putBoolean(BaseApplication.serverLoginKey,true);
							dataPrefsEditor.commit();
							context.stopService(new Intent(context,CheckAutoSyncSendingOrder.class));
							context.stopService(new Intent(context,CheckAutoSyncReceivingOrder.class));
							if(InternetConnection.isAppInForeground(context))
							{
							   // NEW_TASK is required to start an activity from a service context.
							   // CLEAR_TASK removes the task's existing activities, so the login
							   // screen is the only one left.
							   Intent loginActivity = new Intent(this,LoginActivity.class);
							   loginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							   this.getApplication().startActivity(loginActivity);
							}
						}
						else
						{
							// An invalid-data error is only logged, and no local row is updated
							// from this reply.
							Log.e(BaseApplication.logTag, "Error Invalid Data : " + response);
						}
					}
				} else {
					// A null reply, for example when the call fails, changes no local data and
					// only sets this message.
					finalResult = "Please Try Again Later";
				}
				Log.d(BaseApplication.logTag, "" + finalResult);
			}catch(JSONException e) {
				// A malformed or incomplete reply stops the updates at the failing key. Updates
				// already written stay in place, and finally still runs.
				Log.e(BaseApplication.logTag, "Error in Result :" + e.getLocalizedMessage() + " \n => " + e.getMessage());
			}
			
		   } else
			   Log.e(BaseApplication.logTag,"is data to send - " + isDataToSend);
		   
		} catch (JSONException e) {
			// A JSON error while building the request skips the send completely. The return still
			// runs the finally block.
			Log.d(BaseApplication.logTag,	"Error in Data Binding for Send : " + e.getLocalizedMessage());
			return;
		} finally {
			//closing all cursors and database
			if (orderCursor != null)
				orderCursor.close();
		   	if (orderProductCursor != null)
				orderProductCursor.close();
			if(orderLogCursor != null)
				orderLogCursor.close();
			if(orderLogMessageCursor != null)
			    orderLogMessageCursor.close();
			if(attachmentCursor != null)
			    attachmentCursor.close();
			if(unsentOrderLogCursor != null)
				unsentOrderLogCursor.close();
			if(messageCursor != null)
			   messageCursor.close();
			// The database is closed only if it is still open, because the response handling may
			// have reopened it or replaced the object.
			if (database != null && database.database.isOpen())
				database.close();
			Log.d(BaseApplication.logTag, "Over Finally...");
		}
	}	
}
