/*
 * Pulls server-side changes into the local database, one background pass per queued intent.
 * onHandleIntent opens LocalDatabase, reads each table's sync status and, when online, sends that
 * status to WebServiceClient.syncData together with the stored username, password, account id,
 * device uuid and sync key. On a "success" reply it walks the reply's "tables" list and upserts
 * each table's rows from "data" by server id, then stores that table's last_id and utp. It then
 * closes the database and, when the reply's flag is set, queues another pass with the returned
 * key. On an "error" reply other than invalid_data_error it marks the session for server login,
 * stops both auto-sync checker services and opens the login screen if the app is in front.
 */
package com.zenvoto.syncdata;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.zenvoto.activities.LoginActivity;
import com.zenvoto.api.WebServiceClient;
import com.zenvoto.config.BaseApplication;
import com.zenvoto.database.LocalDatabase;
import com.zenvoto.utils.InternetConnection;
import com.zenvoto.utils.NotificationHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as an IntentService, so intents are handled one at a time on a single worker thread. The
 * service stops itself once its queue is empty. A follow-up pass started from inside
 * onHandleIntent is queued, and runs only after the current pass has returned. The fields below
 * are instance state that all branches of one pass share; they are not reset between passes.
 */
public class ReceivingOrderService extends IntentService {

    /**
     * Set to the application context at the start of every pass. It is used for shared
     * preferences, the device uuid, notifications, and starting or stopping services, so it must
     * be assigned before any of those calls.
     */
    Context context;

    /**
     * The parsed reply from syncData. A null value means no reply was received; that case sets
     * statusMessage to "Please Try Again Later" and writes nothing.
     */
    JSONObject response = null;

    /**
     * The reply's "data" object. It maps a table name to an array of row objects, each keyed by
     * LocalDatabase column names. It is looked up once per entry in tables.
     */
    JSONObject data = null;

    /**
     * The reply's "tables" array. Each entry carries a name, a utp and a last_id, and it drives
     * the order in which tables are applied.
     */
    JSONArray tables = null;
    /**
     * Holds the rows of the table being applied. It is not cleared between tables, so after a
     * table whose rows are absent from data it still holds the previous table's array, and the
     * per-table log line reports that earlier length.
     */
    JSONArray records = null;

    /**
     * Outcome text: "Received Successfully" after a successful pass, "Please Try Again Later" when
     * no reply arrived. It keeps its earlier value on error replies and on exceptions.
     */
    String statusMessage = "Nothing Happened";

    /**
     * A new instance is created and opened on every pass. It is closed after the table loop, again
     * in finally if still open, and in the no-internet branch. Code checks the open state through
     * its inner database handle.
     */
    LocalDatabase database;

    /**
     * Copied from the reply's "flag" on success. When true, another pass is queued with the
     * updated syncKey, so large data sets arrive over several passes.
     */
    boolean resyncRequired = false;

    /**
     * Read from the intent's "key" extra, which defaults to 0, and sent to the server. On success
     * it is replaced by the reply's "key", and that new value is put into the follow-up intent.
     */
    int syncKey = 0;

    /**
     * IntentService uses the name passed here to name its worker thread.
     */
    public ReceivingOrderService() {
        super("ReceivingDataService");
    }

    /**
     * Returning null means this service can only be started with an intent, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * Performs one full receive pass on the worker thread. The order is: open the database, read
     * the sync status, call the server, apply every table in order, close the database, then
     * optionally queue the next pass. Any exception ends the pass early, and finally closes the
     * database.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // Must come before the database and preferences are used; both are built from this
        // context.
        context = getApplicationContext();

        Log.i(BaseApplication.logTag, "RECEIVING SERVICE STARTED...");

        // The database must be open before getTablesSyncStatus is read. Every path out of this
        // method closes it again.
        database = new LocalDatabase(context);
        database.open();

        // With a null intent, syncKey keeps the value left by the previous pass on this instance.
        // That value is 0 when no pass has run yet.
        if (intent != null) {
            syncKey = intent.getIntExtra("key", 0);
        }

        // Per-table sync status as the device currently holds it. It is sent unchanged to
        // syncData.
        JSONArray deviceTables = database.getTablesSyncStatus();

        // Preferences file holding the login username, password and account id. An unset account
        // id reads as 0 and an unset username or password reads as "".
        SharedPreferences sharedPreferences = context.getSharedPreferences(BaseApplication.dataKey, Context.MODE_APPEND);

        // Everything below runs only when a connection is reported. Otherwise the pass logs "No
        // Internet" and closes the database without contacting the server.
        if (InternetConnection.isConnected(getApplicationContext())) {


            // Logs the username, account id and sync key, but not the password.
            Log.i(BaseApplication.logTag, "Username: " + sharedPreferences.getString(BaseApplication.usernameKey, "") + "\nAc Id: " + sharedPreferences.getInt(BaseApplication.accountIdKey, 0) + "\nKey: " + syncKey);


            // A blocking network call, which is allowed here because onHandleIntent runs off the
            // main thread. A null return is handled by the else branch further down.
            response = WebServiceClient.syncData(
                    sharedPreferences.getString(BaseApplication.usernameKey, ""),
                    sharedPreferences.getString(BaseApplication.passwordKey, ""),
                    sharedPreferences.getInt(BaseApplication.accountIdKey, 0),
                    BaseApplication.getDeviceUuid(context),
                    deviceTables, syncKey, false);

            // Any missing required key or unparsable number throws and jumps to a catch, skipping
            // the rest of the pass. Tables already finished keep their rows and their stored utp.
            // In the table that was interrupted, rows before the failing one stay written, but its
            // updateTableSync call is never reached.
            try {
                if(response!=null) {
                    // Only the exact strings "success" and "error" are acted on. Any other result
                    // value falls through without writing data or changing statusMessage.
                    if (response.getString("result").equals("success")) {

                        // The keys data, tables, flag and key are all required. A missing one
                        // throws before any table is touched, so nothing is written and no
                        // follow-up pass is queued.
                        data = response.getJSONObject("data");
                        tables = response.getJSONArray("tables");
                        resyncRequired = response.getBoolean("flag");
                        syncKey = response.getInt("key");

                        // Tables are applied in the order the server lists them. A table name with
                        // no matching branch writes no rows but still reaches updateTableSync at
                        // the end of the loop body.
                        for (int i = 0; i < tables.length(); i++) {

                            JSONObject table = tables.getJSONObject(i);

                            String tableName = table.getString("name");

                            // A null utp is stored as an empty string.
                            String utp = (table.isNull("utp")) ? "": table.getString("utp");

                            // A null or empty last_id becomes 0. Otherwise getInt also accepts a
                            // numeric string, so "42" gives 42, while a non-numeric string such as
                            // "abc" throws and ends the pass.
                            int lastId = (table.isNull("last_id") || table.getString("last_id").equals("")) ? 0 : table.getInt("last_id");

                            // Account rows are upserted one by one. The table entry is skipped
                            // when data has no "account" key.
                            if (tableName.equals("account")) {
                                if (data.has("account")) {

                                    records = data.getJSONArray("account");

                                    // An empty array writes nothing, but the table's sync status
                                    // is still updated below.
                                    int ln = records.length();
                                    if (ln > 0) {
                                        for (int j = 0; j < ln; j++) {
                                            JSONObject account = records.getJSONObject(j);

                                            // The server id is required and is the key used for
                                            // the update-or-insert choice. A row without it throws
                                            // and ends the pass.
                                            int id = account.getInt(LocalDatabase.idColumn);
                                            // Optional columns follow one pattern: a JSON null
                                            // becomes "" for text and 0 for numbers. The exception
                                            // is the group id just below.
                                            int userId = (account.isNull(LocalDatabase.accountUserIdColumn)) ? 0: account.getInt(LocalDatabase.accountUserIdColumn);
                                            // A null group id defaults to 1, not 0, unlike the
                                            // other numeric columns of this row.
                                            int groupId = (account.isNull(LocalDatabase.accountGroupIdColumn)) ? 1: account.getInt(LocalDatabase.accountGroupIdColumn);
                                            String image = (account.isNull(LocalDatabase.accountImageColumn)) ? "": account.getString(LocalDatabase.accountImageColumn);
                                            String name = (account.isNull(LocalDatabase.accountNameColumn)) ? "": account.getString(LocalDatabase.accountNameColumn);
                                            String address = (account.isNull(LocalDatabase.accountAddressColumn)) ? "": account.getString(LocalDatabase.accountAddressColumn);
                                            String zip = (account.isNull(LocalDatabase.accountZipColumn)) ? "": account.getString(LocalDatabase.accountZipColumn);
                                            int areaId = (account.isNull(LocalDatabase.accountAreaIdColumn)) ? 0: account.getInt(LocalDatabase.accountAreaIdColumn);
                                            String email = (account.isNull(LocalDatabase.accountEmailColumn)) ? "": account.getString(LocalDatabase.accountEmailColumn);
                                            String phone = (account.isNull(LocalDatabase.accountPhoneColumn)) ? "": account.getString(LocalDatabase.accountPhoneColumn);
                                            String fax = (account.isNull(LocalDatabase.accountFaxColumn)) ? "": account.getString(LocalDatabase.accountFaxColumn);
                                            String website = (account.isNull(LocalDatabase.accountWebsiteColumn)) ? "": account.getString(LocalDatabase.accountWebsiteColumn);
                                            String pan = (account.isNull(LocalDatabase.accountPanColumn)) ? "": account.getString(LocalDatabase.accountPanColumn);
                                            String cst = (account.isNull(LocalDatabase.accountCstColumn)) ? "": account.getString(LocalDatabase.accountCstColumn);
                                            String tin = (account.isNull(LocalDatabase.accountTinColumn)) ? "": account.getString(LocalDatabase.accountTinColumn);
                                            String ecc = (account.isNull(LocalDatabase.accountEccColumn)) ? "": account.getString(LocalDatabase.accountEccColumn);
                                            String iesc = (account.isNull(LocalDatabase.accountIescColumn)) ? "": account.getString(LocalDatabase.accountIescColumn);
                                            String transport = (account.isNull(LocalDatabase.accountTransportColumn)) ? "": account.getString(LocalDatabase.accountTransportColumn);
                                            String other = (account.isNull(LocalDatabase.accountOtherColumn)) ? "": account.getString(LocalDatabase.accountOtherColumn);
                                            // A null outstanding becomes 0.0. Otherwise getDouble
                                            // also accepts a numeric string such as "1250.50".
                                            double outstanding = (account.isNull(LocalDatabase.accountOutstandingColumn)) ? 0: account.getDouble(LocalDatabase.accountOutstandingColumn);
                                            // itp and utp are read here with null-to-empty
                                            // defaults. Several other tables below read these two
                                            // columns with getString, which throws when the key is
                                            // missing.
                                            String itp = (account.isNull(LocalDatabase.accountItpColumn)) ? "": account.getString(LocalDatabase.accountItpColumn);
                                            String recordUtp = (account.isNull(LocalDatabase.accountUtpColumn)) ? "": account.getString(LocalDatabase.accountUtpColumn);
                                            int status = (account.isNull(LocalDatabase.accountStatusColumn)) ? 0: account.getInt(LocalDatabase.accountStatusColumn);

                           // Reopens the handle when it is found closed, before each row's lookup
                           // and write. The same guard precedes the per-row upserts of every table
                           // below except account_device and company.
                           if (!database.database.isOpen()) {
                               database.open();
                           }
                                            // The server id decides the path: an existing local
                                            // row is updated, a new id is inserted. Receiving the
                                            // same id twice therefore updates the row rather than
                                            // duplicating it.
                                            if (database.existsByServerId("account", id)) {
                                                database.updateAccount(id, userId, groupId, image, name, address, zip, areaId, email, phone, fax, website, pan, cst, tin, ecc, iesc, transport, other, outstanding, itp, recordUtp, status);
                                            } else {
                                                database.insertAccount(id, userId, groupId, image, name, address, zip, areaId, email, phone, fax, website, pan, cst, tin, ecc, iesc, transport, other, outstanding, itp, recordUtp, status);
                                            }
                                        }
                                    }
                                }
                            }
                            else if (tableName.equals("account_device")) {
                                // Only the first account_device row is used, and only when the
                                // array is non-empty. Any further rows in the array are not read.
                                if (data.has("account_device")) {

                                    records = data.getJSONArray("account_device");

                                    int ln = records.length();

                                    if (ln > 0) {
                                        JSONObject account_device = records.getJSONObject(0);

                                        // The server id is required; the remaining columns default
                                        // to "" or 0 when null.
                                        int id = account_device.getInt(LocalDatabase.idColumn);
                                        int accountId = (account_device.isNull(LocalDatabase.accountDeviceAccountIdColumn)) ? 0: account_device.getInt(LocalDatabase.accountDeviceAccountIdColumn);
                                        String deviceName = (account_device.isNull(LocalDatabase.deviceNameColumn)) ? "": account_device.getString(LocalDatabase.deviceNameColumn);
                                        String deviceId = (account_device.isNull(LocalDatabase.deviceIdColumn)) ? "": account_device.getString(LocalDatabase.deviceIdColumn);
                                        String lastActive = (account_device.isNull(LocalDatabase.lastActiveColumn)) ? "": account_device.getString(LocalDatabase.lastActiveColumn);
                                        String itp = (account_device.isNull(LocalDatabase.accountDeviceItpColumn)) ? "": account_device.getString(LocalDatabase.accountDeviceItpColumn);
                                        String recordUtp = (account_device.isNull(LocalDatabase.accountDeviceUtpColumn)) ? "": account_device.getString(LocalDatabase.accountDeviceUtpColumn);
                                        int status = (account_device.isNull(LocalDatabase.accountDeviceStatusColumn)) ? 0: account_device.getInt(LocalDatabase.accountDeviceStatusColumn);

                        // Always applied as an update, with no existence check and no reopen guard
                        // beforehand.
                        database.updateAccountDevice(id, accountId, deviceName, deviceId, lastActive, itp, recordUtp, status);

                                    }
                                }
                            }
                            else if (tableName.equals("company")) {
                                // As with account_device, only the first company row is read and
                                // it is applied only through updateCompany.
                                if (data.has("company")) {

                                    records = data.getJSONArray("company");

                                    int ln = records.length();

                                    if (ln > 0) {

                                        JSONObject company = records.getJSONObject(0);

                                        // The server id is required. Text columns default to ""
                                        // and the flag columns (discount status,
                                        // sort-category-wise, status) default to 0 when null.
                                        int id = company.getInt(LocalDatabase.idColumn);
                                        String name = (company.isNull(LocalDatabase.companyNameColumn)) ? "": company.getString(LocalDatabase.companyNameColumn);
                                        String logo = (company.isNull(LocalDatabase.companyLogoColumn)) ? "": company.getString(LocalDatabase.companyLogoColumn);
                                        String address = (company.isNull(LocalDatabase.companyAddressColumn)) ? "": company.getString(LocalDatabase.companyAddressColumn);
                                        String city = (company.isNull(LocalDatabase.companyCityColumn)) ? "": company.getString(LocalDatabase.companyCityColumn);
                                        String state = (company.isNull(LocalDatabase.companyStateColumn)) ? "": company.getString(LocalDatabase.companyStateColumn);
                                        String country = (company.isNull(LocalDatabase.companyCountryColumn)) ? "": company.getString(LocalDatabase.companyCountryColumn);
                                        String pinCode = (company.isNull(LocalDatabase.companyPincodeColumn)) ? "": company.getString(LocalDatabase.companyPincodeColumn);
                                        String mobile = (company.isNull(LocalDatabase.companyMobileColumn)) ? "": company.getString(LocalDatabase.companyMobileColumn);
                                        String phone = (company.isNull(LocalDatabase.companyPhoneColumn)) ? "": company.getString(LocalDatabase.companyPhoneColumn);
                                        int discountStatus = (company.isNull(LocalDatabase.companyDiscountStatusColumn)) ? 0: company.getInt(LocalDatabase.companyDiscountStatusColumn);
                                        int sortCategoryWise = (company.isNull(LocalDatabase.companySortCategoryWiseColumn)) ? 0: company.getInt(LocalDatabase.companySortCategoryWiseColumn);
                                        int status = (company.isNull(LocalDatabase.companyStatusColumn)) ? 0: company.getInt(LocalDatabase.companyStatusColumn);

                        // Applied as an update only, without checking whether a local row exists
                        // and without the reopen guard.
                        database.updateCompany(id, name, logo, address, city, state, country, pinCode, mobile, phone, discountStatus, sortCategoryWise, status);

                                    }
                                }
                            }
                            else if (tableName.equals("message")) {
                                // Message rows are upserted, and new incoming chat messages are
                                // counted for a single notification per batch.
                                if (data.has("message")) {
                                    records = data.getJSONArray("message");

                                    // Counts only rows inserted in this batch that pass the filter
                                    // below. Updated rows are never counted.
                                    int newMessages = 0;

                                    int ln = records.length();
                                    if (ln > 0) {
                                        for (int j = 0; j < ln; j++) {
                                            JSONObject message = records.getJSONObject(j);

                                            // The server id is required; a row without it throws
                                            // and ends the pass.
                                            int id = message.getInt(LocalDatabase.idColumn);

                                            // Subject, text and date default to null rather than
                                            // "" in this table, so the insert and update calls
                                            // receive nulls for them.
                                            String sub = (message.isNull(LocalDatabase.messageSubColumn)) ? null: message.getString(LocalDatabase.messageSubColumn);
                                            String text = (message.isNull(LocalDatabase.messageTextColumn)) ? null: message.getString(LocalDatabase.messageTextColumn);
                                            String dat = (message.isNull(LocalDatabase.messageDateColumn)) ? null: message.getString(LocalDatabase.messageDateColumn);
                                            // A null order id becomes 0. The counting step below
                                            // treats 0 as a message not tied to any order.
                                            int orderId = (message.isNull(LocalDatabase.messageOrderIdColumn)) ? 0: message.getInt(LocalDatabase.messageOrderIdColumn);
                                            int sender = (message.isNull(LocalDatabase.messageSenderColumn)) ? 0: message.getInt(LocalDatabase.messageSenderColumn);
                                            int receiver = (message.isNull(LocalDatabase.messageReceiverColumn)) ? 0: message.getInt(LocalDatabase.messageReceiverColumn);
                                            int sendBy = (message.isNull(LocalDatabase.messageSendByColumn)) ? 0: message.getInt(LocalDatabase.messageSendByColumn);
                                            int seen = (message.isNull(LocalDatabase.messageSeenColumn)) ? 0: message.getInt(LocalDatabase.messageSeenColumn);
                                            // itp and utp are read with getString and no null
                                            // default, so a row missing either key throws and ends
                                            // the pass.
                                            String itp = message.getString(LocalDatabase.messageItpColumn);
                                            String recordUtp = message.getString(LocalDatabase.messageUtpColumn);
                                            int status = (message.isNull(LocalDatabase.messageStatusColumn)) ? 0: message.getInt(LocalDatabase.messageStatusColumn);

                             if (!database.database.isOpen()) {
                                 database.open();
                             }

                                            // Existing ids are updated unconditionally. Only the
                                            // insert path checks which device the row came from.
                                            if (database.existsByServerId("message", id)) {
                                                database.updateMessage(id, sub, text, dat, orderId, sender, receiver, sendBy, seen, itp, recordUtp, status);
                                            } else {
                                                // A null device_id becomes "", which is then
                                                // compared with this device's uuid.
                                                String deviceId = (message.isNull("device_id")) ? "": message.getString("device_id");

                                   // records created on this device are not inserted again
                                   if (!deviceId.equals(BaseApplication.getDeviceUuid(context))) {
                                                    // The reply's values are stored together with a
                                                    // literal 0 passed in the sixth argument position.
                                                    database.insertMessage(id, sub, text, dat, orderId, 0, sender, receiver, sendBy, seen, itp, recordUtp, status);

                                                    // A new message counts only when it has no order
                                                    // (orderId 0) and its sender is not the logged-in
                                                    // account. Example: with account id 7 and new rows
                                                    // (order 0, sender 7), (order 0, sender 3) and
                                                    // (order 12, sender 3), only the second row is
                                                    // counted, giving 1.
                                                    if (orderId == 0) {
                                                        // Re-reads the stored account id for each counted
                                                        // candidate row. An unset id reads as 0.
                                                        if (getSharedPreferences(BaseApplication.dataKey, Context.MODE_APPEND).getInt(BaseApplication.accountIdKey, 0) != sender) {
                                                            newMessages ++;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // One notification for the whole batch, shown only when at
                                        // least one message was counted; for example "You have 3
                                        // New Messages".
                                        if (newMessages > 0) {
                                            NotificationHelper.showMessageNotification(context, "You have " + newMessages + " New Messages", "");
                                        }
                                    }
                                }
                            }
                            else if (tableName.equals("message_attachment")) {
                                // Message attachment rows are upserted, and this device's own rows
                                // are skipped on insert.
                                if (data.has("message_attachment")) {

                                    records = data.getJSONArray("message_attachment");

                                    int ln = records.length();

                                    if (ln > 0) {

                                        for (int j = 0; j < ln; j++) {
                                            JSONObject message_attachment = records.getJSONObject(j);

                                            // The server id is required.
                                            int id = message_attachment.getInt(LocalDatabase.idColumn);

                                            // The parent message id is also required; there is no
                                            // null default for it.
                                            int messageId = message_attachment.getInt(LocalDatabase.attachmentMessageIdColumn);
                                            String dat = (message_attachment.isNull(LocalDatabase.attachmentDateColumn)) ? "" : message_attachment.getString(LocalDatabase.attachmentDateColumn);
                                            String name = (message_attachment.isNull(LocalDatabase.attachmentNameColumn)) ? "" : message_attachment.getString(LocalDatabase.attachmentNameColumn);
                                            String url = (message_attachment.isNull(LocalDatabase.attachmentUrlColumn)) ? "" : message_attachment.getString(LocalDatabase.attachmentUrlColumn);
                                            // itp and utp are read with getString and no null
                                            // default.
                                            String itp = message_attachment.getString(LocalDatabase.attachmentItpColumn);
                                            String recordUtp = message_attachment.getString(LocalDatabase.attachmentUtpColumn);

                            if (!database.database.isOpen()) {
                                database.open();
                            }

                                            if (database.existsByServerId("message_attachment", id)) {
                                                // Existing ids go through
                                                // updateMessageAttachmentServerIds with the values
                                                // from the reply.
                                                database.updateMessageAttachmentServerIds(id, messageId, dat, name, url, itp, recordUtp);
                                            } else {
                                                // A null device_id becomes "". Only rows whose
                                                // device_id differs from this device's uuid are
                                                // inserted.
                                                String deviceId = (message_attachment.isNull("device_id")) ? "": message_attachment.getString("device_id");

                                                if (!deviceId.equals(BaseApplication.getDeviceUuid(context))) {
                                                    // New attachments are inserted with fixed literal
                                                    // values (0, null, 0, 1) in the positions that the
                                                    // reply does not supply.
                                                    database.insertMessageAttachment(id, messageId, 0, dat, name, url, null, itp, recordUtp, 0, 1);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else if (tableName.equals("news")) {
                                // News rows are upserted, and newly inserted items whose computed
                                // status is 0 are counted for one notification.
                                if (data.has("news")) {

                                    records = data.getJSONArray("news");

                                    // Counts only rows inserted in this batch whose computed
                                    // status is 0.
                                    int newNews = 0;

                                    int ln = records.length();

                                    if (ln > 0) {

                                        for (int j = 0; j < ln; j++) {

                                            JSONObject news = records.getJSONObject(j);

                                            // The server id is required.
                                            int id = news.getInt(LocalDatabase.idColumn);
                                            // Title, text, from and to default to null when
                                            // absent, while by, itp and utp default to "".
                                            String title = (news.isNull(LocalDatabase.newsTitleColumn)) ? null: news.getString(LocalDatabase.newsTitleColumn);
                                            String text = (news.isNull(LocalDatabase.newsTextColumn)) ? null: news.getString(LocalDatabase.newsTextColumn);
                                            String from = (news.isNull(LocalDatabase.newsFromColumn)) ? null: news.getString(LocalDatabase.newsFromColumn);
                                            String to = (news.isNull(LocalDatabase.newsToColumn)) ? null: news.getString(LocalDatabase.newsToColumn);
                                            String by = (news.isNull(LocalDatabase.newsByColumn)) ? "": news.getString(LocalDatabase.newsByColumn);
                                            String itp = (news.isNull(LocalDatabase.newsItpColumn)) ? "": news.getString(LocalDatabase.newsItpColumn);
                                            String recordUtp = (news.isNull(LocalDatabase.newsUtpColumn)) ? "": news.getString(LocalDatabase.newsUtpColumn);
                                            int newsStatus = (news.isNull(LocalDatabase.newsStatusColumn)) ? 0: news.getInt(LocalDatabase.newsStatusColumn);
                                            // group_status is read by a literal key rather than a
                                            // LocalDatabase constant. A null value becomes 0.
                                            int groupStatus = (news.isNull("group_status")) ? 0: news.getInt("group_status");

                                            // storedStatus is 0 only when both the news status
                                            // and group_status are 0 or null. Any other value on
                                            // either side gives 1. Example: status 0 with
                                            // group_status 2 gives 1, and status 0 with
                                            // group_status null gives 0. Only newly inserted news
                                            // with storedStatus equal to 0 counts toward the one
                                            // notification shown after the batch.
                                            int storedStatus=0;
                                            if(newsStatus==0&&groupStatus==0) {
                                                storedStatus=0;
                                            }else{
                                                storedStatus=1;
                                            }

                            if (!database.database.isOpen()) {
                                database.open();
                            }

                                            // Updates store the computed status but are never
                                            // counted toward the notification.
                                            if (database.existsByServerId("news", id)) {
                                                database.updateNews(id, title, text, from, to, by, itp, recordUtp, storedStatus);
                                            }
                                            else {
                                                // The insert stores the computed value in place of
                                                // the raw news status.
                                                database.insertNews(id, title, text, from, to, by, itp, recordUtp, storedStatus);
                                                if(storedStatus==0) {
                                                    newNews++;
                                                }
                                            }
                                        }
                                        // One notification per batch, for example "You have 2 New
                                        // Announcement" when two qualifying rows were inserted.
                                        if (newNews > 0) {
                                            NotificationHelper.showNewsNotification(context, "You have " + newNews + " New Announcement", "");
                                        }
                                    }
                                }
                            }
                            else if (tableName.equals("news_attachment")) {
                                // News attachment rows are upserted with no device check, so every
                                // unknown id is inserted.
                                if (data.has("news_attachment")) {

                                    records = data.getJSONArray("news_attachment");

                                    int ln = records.length();

                                    if (ln > 0) {

                                        for (int j = 0; j < ln; j++) {
                                            JSONObject news_attachment = records.getJSONObject(j);

                                            // The server id is required.
                                            int id = news_attachment.getInt(LocalDatabase.idColumn);

                                            // The parent news id is required, with no null
                                            // default.
                                            int newsId = news_attachment.getInt(LocalDatabase.newsAttachmentNewsIdColumn);
                                            String dat = (news_attachment.isNull(LocalDatabase.newsAttachmentDateColumn)) ? "": news_attachment.getString(LocalDatabase.newsAttachmentDateColumn);
                                            String name = (news_attachment.isNull(LocalDatabase.newsAttachmentNameColumn)) ? "": news_attachment.getString(LocalDatabase.newsAttachmentNameColumn);
                                            String url = (news_attachment.isNull(LocalDatabase.newsAttachmentUrlColumn)) ? "": news_attachment.getString(LocalDatabase.newsAttachmentUrlColumn);
                                            String itp = (news_attachment.isNull(LocalDatabase.newsAttachmentItpColumn)) ? "": news_attachment.getString(LocalDatabase.newsAttachmentItpColumn);
                                            String recordUtp = (news_attachment.isNull(LocalDatabase.newsAttachmentUtpColumn)) ? "": news_attachment.getString(LocalDatabase.newsAttachmentUtpColumn);
                                            // A null status becomes 0.
                                            int status = (news_attachment.isNull(LocalDatabase.newsAttachmentStatusColumn)) ? 0: news_attachment.getInt(LocalDatabase.newsAttachmentStatusColumn);

                            if (!database.database.isOpen()) {
                                database.open();
                            }

                                            // The server id chooses update versus insert, with the
                                            // same argument list on both paths.
                                            if (database.existsByServerId("news_attachment", id)) {
                        database.updateNewsAttachment(id, newsId, dat, name, url, itp, recordUtp, status);
                                            }
                                            else {
                                                database.insertNewsAttachment(id, newsId, dat,name,url, itp,recordUtp,status);
                                            }
                                        }
                                    }
                                }
                            }
                            else if (tableName.equals("ordertab")) {
                                // Order header rows are upserted. The insert path skips orders
                                // that this device itself sent.
                                if (data.has("ordertab")) {

                                    records = data.getJSONArray("ordertab");

                                    int ln = records.length();

                                    if (ln > 0) {

                                        for (int j = 0; j < ln; j++) {
                                            JSONObject order = records.getJSONObject(j);

                                            // The server id is required.
                                            int id = order.getInt(LocalDatabase.idColumn);
                                            // Date, account id and status are read without null
                                            // defaults, so a row missing any of them throws and
                                            // ends the pass. The "by" field defaults to null.
                                            String dat = order.getString(LocalDatabase.orderDateColumn);
                                            int accountId = order.getInt(LocalDatabase.orderAccountIdColumn);
                                            String by = (order.isNull(LocalDatabase.orderByColumn)) ? null: order.getString(LocalDatabase.orderByColumn);
                                            String st = order.getString(LocalDatabase.orderStatusColumn);
                                            String expectedDelivery = (order.isNull(LocalDatabase.orderExpectedDeliveryColumn)) ? "": order.getString(LocalDatabase.orderExpectedDeliveryColumn);
                                            String transport = (order.isNull(LocalDatabase.orderTransportColumn)) ? "": order.getString(LocalDatabase.orderTransportColumn);
                                            String others = (order.isNull(LocalDatabase.orderOthersColumn)) ? "": order.getString(LocalDatabase.orderOthersColumn);
                                            // A null seen flag becomes 0.
                                            int seen = (order.isNull(LocalDatabase.orderSeenColumn)) ? 0: order.getInt(LocalDatabase.orderSeenColumn);
                                            // itp and utp are read with getString and no null
                                            // default.
                                            String itp = order.getString(LocalDatabase.orderItpColumn);
                                            String recordUtp = order.getString(LocalDatabase.orderUtpColumn);

                            if (!database.database.isOpen()) {
                                database.open();
                            }

                                            // Existing orders are updated with all the reply's
                                            // columns.
                                            if (database.existsByServerId("ordertab", id)) {
                                                database.updateOrderTabDetails(id, dat, accountId, by, st, expectedDelivery, transport, others, seen, itp, recordUtp);
                                            }
                                            else {
                                                // A null device_id becomes "". Only orders from
                                                // other devices are inserted.
                                                String deviceId = (order.isNull("device_id")) ? "": order.getString("device_id");

                                                if (!deviceId.equals(BaseApplication.getDeviceUuid(context))) {
                                                    database.insertOrderTab(id, dat, accountId, by, st, expectedDelivery, transport, others, seen, itp, recordUtp);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else if (tableName.equals("order_product")) {
                                // Order line rows are upserted, and this device's own lines are
                                // skipped on insert.
                                if (data.has("order_product")) {

                                    records = data.getJSONArray("order_product");

                                    int ln = records.length();

                                    if (ln > 0) {
                                        for (int j = 0; j < ln; j++) {
                                            JSONObject order_product = records.getJSONObject(j);

                                            // The server id, order id and product id are required
                                            // integers.
                                            int id = order_product.getInt(LocalDatabase.idColumn);
                                            int orderId = order_product.getInt(LocalDatabase.orderProductOrderIdColumn);
                                            int productId = order_product.getInt(LocalDatabase.orderProductProductIdColumn);
                                            // Quantity, rate and discount are read as strings and
                                            // parsed with Double.parseDouble, so "12.5" gives
                                            // 12.5. A non-numeric string throws
                                            // NumberFormatException, which the general catch
                                            // handles by ending the pass.
                                            double qty = (order_product.isNull(LocalDatabase.orderProductQuantityColumn)) ? 0: Double.parseDouble(order_product.getString(LocalDatabase.orderProductQuantityColumn));
                                            double rate = (order_product.isNull(LocalDatabase.orderProductRateColumn)) ? 0: Double.parseDouble(order_product.getString(LocalDatabase.orderProductRateColumn));
                                            double discount = (order_product.isNull(LocalDatabase.orderProductDiscountColumn)) ? 0: Double.parseDouble(order_product.getString(LocalDatabase.orderProductDiscountColumn));
                                            String itp = (order_product.isNull(LocalDatabase.orderProductItpColumn)) ? "": order_product.getString(LocalDatabase.orderProductItpColumn);
                                            String recordUtp = (order_product.isNull(LocalDatabase.orderProductUtpColumn)) ? "": order_product.getString(LocalDatabase.orderProductUtpColumn);
                                            // Status is required, with no null default.
                                            int status = order_product.getInt(LocalDatabase.orderProductStatusColumn);

                            if (!database.database.isOpen()) {
                                database.open();
                            }

                                            // Existing ids are updated; new ids are inserted only
                                            // when they came from another device.
                                            if (database.existsByServerId("order_product", id)) {
                                                database.updateOrderProduct(id, orderId, productId, qty, rate, discount, itp, recordUtp, status);
                                            }
                                            else {
                                                String deviceId = (order_product.isNull("device_id")) ? "": order_product.getString("device_id");

                                                if (!deviceId.equals(BaseApplication.getDeviceUuid(context))) {
                                                    // Inserted with a literal 0 in the third argument
                                                    // position, between the order id and the product id.
                                                    database.insertOrderProduct(id, orderId, 0, productId, qty, rate, discount, itp, recordUtp, status);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else if (tableName.equals("order_log")) {
                                // Order log rows are upserted, and this device's own entries are
                                // skipped on insert.
                                if (data.has("order_log")) {

                                    records = data.getJSONArray("order_log");

                                    int ln = records.length();

                                    if (ln > 0) {
                                        for (int j = 0; j < ln; j++) {
                                            JSONObject order_log = records.getJSONObject(j);

                                            // The server id and order id are required; the message
                                            // id and log-by default to 0 and the text fields
                                            // default to "".
                                            int id = order_log.getInt(LocalDatabase.idColumn);
                                            int orderId = order_log.getInt(LocalDatabase.orderLogOrderIdColumn);
                                            int messageId = (order_log.isNull(LocalDatabase.orderLogMessageIdColumn)) ? 0: order_log.getInt(LocalDatabase.orderLogMessageIdColumn);
                                            String dat = (order_log.isNull(LocalDatabase.orderLogDateColumn)) ? "": order_log.getString(LocalDatabase.orderLogDateColumn);
                                            String log = (order_log.isNull(LocalDatabase.orderLogLogColumn)) ? "": order_log.getString(LocalDatabase.orderLogLogColumn);
                                            int logBy = (order_log.isNull(LocalDatabase.orderLogLogByColumn)) ? 0: order_log.getInt(LocalDatabase.orderLogLogByColumn);
                                            String logType = (order_log.isNull(LocalDatabase.orderLogLogTypeColumn)) ? "": order_log.getString(LocalDatabase.orderLogLogTypeColumn);
                                            // itp and utp are read with getString and no null
                                            // default.
                                            String itp = order_log.getString(LocalDatabase.orderLogItpColumn);
                                            String recordUtp = order_log.getString(LocalDatabase.orderLogUtpColumn);
                                            // A null status becomes 0.
                                            int status = (order_log.isNull(LocalDatabase.orderLogStatusColumn)) ? 0: order_log.getInt(LocalDatabase.orderLogStatusColumn);

                            if (!database.database.isOpen()) {
                                database.open();
                            }

                                            if (database.existsByServerId("order_log", id)) {
                                                database.updateOrderLog(id, orderId, messageId, dat, log, logBy, logType, itp, recordUtp, status);
                                            }
                                            else {
                                                // A null device_id becomes "". Entries whose
                                                // device_id matches this device's uuid are not
                                                // inserted.
                                                String deviceId = (order_log.isNull("device_id")) ? "": order_log.getString("device_id");
                                                if (!deviceId.equals(BaseApplication.getDeviceUuid(context))) {
                                                    // The insert also receives the context, literal 0
                                                    // values in two positions, and a trailing true.
                                                    database.insertOrderLog(context, id, orderId, 0, messageId, 0, dat, log, logBy, logType, itp, recordUtp, status, true);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else if (tableName.equals("order_delivery")) {
                                // Delivery rows are upserted with no device check, so every
                                // unknown id is inserted.
                                if (data.has("order_delivery")) {

                                    records = data.getJSONArray("order_delivery");

                                    int ln = records.length();

                                    if (ln > 0) {
                                        for (int j = 0; j < ln; j++) {
                                            JSONObject order_delivery = records.getJSONObject(j);

                                            // The server id and order id are required; the text
                                            // fields default to "".
                                            int id = order_delivery.getInt(LocalDatabase.idColumn);
                                            int orderId = order_delivery.getInt(LocalDatabase.orderDeliveryOrderIdColumn);
                                            String deliveryDate = (order_delivery.isNull(LocalDatabase.orderDeliveryDateColumn)) ? "": order_delivery.getString(LocalDatabase.orderDeliveryDateColumn);
                                            String invoiceId = (order_delivery.isNull(LocalDatabase.invoiceIdColumn)) ? "": order_delivery.getString(LocalDatabase.invoiceIdColumn);
                                            String invoiceDate = (order_delivery.isNull(LocalDatabase.invoiceDateColumn)) ? "": order_delivery.getString(LocalDatabase.invoiceDateColumn);
                                            // The invoice amount is parsed from its string form
                                            // with Double.parseDouble, while the freight amount
                                            // two lines below uses getDouble. A non-numeric
                                            // invoice string therefore throws
                                            // NumberFormatException and ends the pass.
                                            double invoiceAmount = (order_delivery.isNull(LocalDatabase.invoiceAmountColumn)) ? 0: Double.parseDouble(order_delivery.getString(LocalDatabase.invoiceAmountColumn));
                                            String transport = (order_delivery.isNull(LocalDatabase.orderDeliveryTransportColumn)) ? "": order_delivery.getString(LocalDatabase.orderDeliveryTransportColumn);
                                            String lrNo = (order_delivery.isNull(LocalDatabase.lrNoColumn)) ? "": order_delivery.getString(LocalDatabase.lrNoColumn);
                                            String lrDate = (order_delivery.isNull(LocalDatabase.lrDateColumn)) ? "": order_delivery.getString(LocalDatabase.lrDateColumn);
                                            String driverName = (order_delivery.isNull(LocalDatabase.driverNameColumn)) ? "": order_delivery.getString(LocalDatabase.driverNameColumn);
                                            String driverPhoneNo = (order_delivery.isNull(LocalDatabase.driverPhoneNoColumn)) ? "": order_delivery.getString(LocalDatabase.driverPhoneNoColumn);
                                            double freightAmount = (order_delivery.isNull(LocalDatabase.freightAmountColumn)) ? 0: order_delivery.getDouble(LocalDatabase.freightAmountColumn);
                                            // A null carton count becomes 0.
                                            int noOfCartoon = (order_delivery.isNull(LocalDatabase.noOfCartoonColumn)) ? 0: order_delivery.getInt(LocalDatabase.noOfCartoonColumn);
                                            // itp and utp are read with getString and no null
                                            // default.
                                            String itp = order_delivery.getString(LocalDatabase.orderDeliveryItpColumn);
                                            String recordUtp = order_delivery.getString(LocalDatabase.orderDeliveryUtpColumn);
                                            int status = (order_delivery.isNull(LocalDatabase.orderDeliveryStatusColumn)) ? 0: order_delivery.getInt(LocalDatabase.orderDeliveryStatusColumn);

                            if (!database.database.isOpen()) {
                                database.open();
                            }

                                            // The server id chooses the path. The insert passes a
                                            // literal 0 in the third argument position after the
                                            // order id.
                                            if (database.existsByServerId("order_delivery", id)) {
                                                database.updateOrderDelivery(id, orderId, deliveryDate, invoiceId, invoiceDate, invoiceAmount, transport, lrNo, lrDate, driverName, driverPhoneNo, freightAmount, noOfCartoon, itp, recordUtp, status);
                                            }
                                            else {
                                                database.insertOrderDelivery(id, orderId, 0, deliveryDate, invoiceId, invoiceDate, invoiceAmount, transport, lrNo, lrDate, driverName, driverPhoneNo, freightAmount, noOfCartoon, itp, recordUtp, status);
                                            }
                                        }
                                    }
                                }
                            }
                            else if (tableName.equals("order_delivery_product")) {
                                // Delivery line rows are upserted with no device check.
                                if (data.has("order_delivery_product")) {

                                    records = data.getJSONArray("order_delivery_product");

                                    int ln = records.length();

                                    if (ln > 0) {
                                        for (int j = 0; j < ln; j++) {
                                            JSONObject order_delivery_product = records.getJSONObject(j);

                                            // The server id, delivery id and product id are
                                            // required integers.
                                            int id = order_delivery_product.getInt(LocalDatabase.idColumn);
                                            int deliveryId = order_delivery_product.getInt(LocalDatabase.deliveryProductDeliveryIdColumn);
                                            int productId = order_delivery_product.getInt(LocalDatabase.deliveryProductProductIdColumn);
                                            double qty = (order_delivery_product.isNull(LocalDatabase.deliveryProductQuantityColumn)) ? 0: Double.parseDouble(order_delivery_product.getString(LocalDatabase.deliveryProductQuantityColumn));
                                            // The rate is read by the literal key "rate", not a
                                            // LocalDatabase constant. Like quantity and discount,
                                            // it is parsed from a string and defaults to 0 when
                                            // null.
                                            double rate = (order_delivery_product.isNull("rate")) ? 0: Double.parseDouble(order_delivery_product.getString("rate"));
                                            double discount = (order_delivery_product.isNull(LocalDatabase.deliveryProductDiscountColumn)) ? 0: Double.parseDouble(order_delivery_product.getString(LocalDatabase.deliveryProductDiscountColumn));
                                            String itp = order_delivery_product.getString(LocalDatabase.deliveryProductItpColumn);
                                            String recordUtp = order_delivery_product.getString(LocalDatabase.deliveryProductUtpColumn);
                                            // itp, utp and status are all required here.
                                            int status = order_delivery_product.getInt(LocalDatabase.deliveryProductStatusColumn);

                            if (!database.database.isOpen()) {
                                database.open();
                            }

                                            // The same argument list is used for both update and
                                            // insert.
                                            if (database.existsByServerId("order_delivery_product", id)) {
                                                database.updateOrderDeliveryProduct(id, deliveryId, productId, qty, rate, discount, itp, recordUtp, status);
                                            }
                                            else {
                                                database.insertOrderDeliveryProduct(id, deliveryId, productId, qty, rate, discount, itp, recordUtp, status);
                                            }
                                        }
                                    }
                                }
                            }
                            else if (tableName.equals("product")) {
                                // Product rows are upserted with no device check.
                                if (data.has("product")) {

                                    records = data.getJSONArray("product");

                                    int ln = records.length();

                                    if (ln > 0) {
                                        for (int j = 0; j < ln; j++) {
                                            JSONObject product = records.getJSONObject(j);

                                            // The server id and name are required; the name has no
                                            // null default.
                                            int id = product.getInt(LocalDatabase.idColumn);
                                            String name = product.getString(LocalDatabase.productNameColumn);
                                            String code = (product.isNull(LocalDatabase.productCodeColumn)) ? "": product.getString(LocalDatabase.productCodeColumn);
                                            String description = (product.isNull(LocalDatabase.productDescriptionColumn)) ? "": product.getString(LocalDatabase.productDescriptionColumn);
                                            int priority = (product.isNull(LocalDatabase.productPriorityColumn)) ? 0: product.getInt(LocalDatabase.productPriorityColumn);
                                            // Rate, discount, stock and offer discount are parsed
                                            // from strings with Double.parseDouble and default to
                                            // 0 when null.
                                            double rate = (product.isNull(LocalDatabase.productRateColumn)) ? 0: Double.parseDouble(product.getString(LocalDatabase.productRateColumn));
                                            double discount = (product.isNull(LocalDatabase.productDiscountColumn)) ? 0: Double.parseDouble(product.getString(LocalDatabase.productDiscountColumn));
                                            // The bundle quantity is parsed with Integer.parseInt,
                                            // so "6" gives 6 but a decimal string such as "6.0"
                                            // throws NumberFormatException and ends the pass.
                                            int bundleQty = (product.isNull(LocalDatabase.productBundleQuantityColumn)) ? 0: Integer.parseInt(product.getString(LocalDatabase.productBundleQuantityColumn));
                                            double stock = (product.isNull(LocalDatabase.productStockColumn)) ? 0: Double.parseDouble(product.getString(LocalDatabase.productStockColumn));
                                            double offerDiscount = (product.isNull(LocalDatabase.productOfferDiscountColumn)) ? 0: Double.parseDouble(product.getString(LocalDatabase.productOfferDiscountColumn));
                                            // itp and utp are read with getString and no null
                                            // default.
                                            String itp = product.getString(LocalDatabase.productItpColumn);
                                            String recordUtp = product.getString(LocalDatabase.productUtpColumn);
                                            int status = (product.isNull(LocalDatabase.productStatusColumn)) ? 0: product.getInt(LocalDatabase.productStatusColumn);
                                            // A null "is new" flag becomes 0.
                                            int newItem = (product.isNull(LocalDatabase.productIsNewColumn)) ? 0: product.getInt(LocalDatabase.productIsNewColumn);

                            if (!database.database.isOpen()) {
                                database.open();
                            }

                                            // The server id chooses update versus insert, with
                                            // identical arguments on both paths.
                                            if (database.existsByServerId("product", id)) {
                                                database.updateProduct(id, name, code, description, priority, rate, discount, bundleQty, stock, offerDiscount, itp, recordUtp, status, newItem);
                                            }
                                            else {
                                                database.insertProduct(id, name, code, description, priority, rate, discount, bundleQty, stock, offerDiscount, itp, recordUtp, status, newItem);
                                            }
                                        }
                                    }
                                }
                            }
                            else if (tableName.equals("product_image")) {
                                // Product image rows are upserted with no device check.
                                if (data.has("product_image")) {

                                    records = data.getJSONArray("product_image");

                                    int ln = records.length();

                                    if (ln > 0) {
                                        for (int j = 0; j < ln; j++) {
                                            JSONObject image = records.getJSONObject(j);

                                            // The server id and product id are required; a null
                                            // url becomes "" and a null bit becomes 0.
                                            int id = image.getInt(LocalDatabase.idColumn);
                                            int productId = image.getInt(LocalDatabase.productImageProductIdColumn);
                                            String url = (image.isNull(LocalDatabase.productImageUrlColumn)) ? "": image.getString(LocalDatabase.productImageUrlColumn);
                                            int bit = (image.isNull(LocalDatabase.productImageBitColumn)) ? 0: image.getInt(LocalDatabase.productImageBitColumn);
                                            // itp and utp are read with getString and no null
                                            // default.
                                            String itp = image.getString(LocalDatabase.productImageItpColumn);
                                            String recordUtp = image.getString(LocalDatabase.productImageUtpColumn);

                            if (!database.database.isOpen()) {
                                database.open();
                            }

                                            // The server id chooses update versus insert.
                                            if (database.existsByServerId("product_image", id)) {
                                                database.updateProductImage(id, productId, url, bit, itp, recordUtp);
                                            }
                                            else {
                                                database.insertProductImage(id, productId, url, bit, itp, recordUtp);
                                            }
                                        }
                                    }
                                }
                            }
                            else if (tableName.equals("product_category")) {
                                // Category rows are upserted with no device check.
                                if (data.has("product_category")) {

                                    records = data.getJSONArray("product_category");

                                    int ln = records.length();

                                    if (ln > 0) {
                                        for (int j = 0; j < ln; j++) {
                                            JSONObject category = records.getJSONObject(j);

                                            // The server id is required; a null name becomes "",
                                            // and null status or priority becomes 0.
                                            int id = category.getInt(LocalDatabase.idColumn);
                                            String name = (category.isNull(LocalDatabase.productCategoryNameColumn)) ? "": category.getString(LocalDatabase.productCategoryNameColumn);
                                            // itp and utp are read with getString and no null
                                            // default.
                                            String itp = category.getString(LocalDatabase.productCategoryItpColumn);
                                            String recordUtp = category.getString(LocalDatabase.productCategoryUtpColumn);
                                            int status = (category.isNull(LocalDatabase.productCategoryStatusColumn)) ? 0: category.getInt(LocalDatabase.productCategoryStatusColumn);
                                            int priority = (category.isNull(LocalDatabase.productCategoryPriorityColumn)) ? 0: category.getInt(LocalDatabase.productCategoryPriorityColumn);

                            if (!database.database.isOpen()) {
                                database.open();
                            }

                                            // The insert path calls insertProductCategoryRow, with
                                            // the same arguments as the update.
                                            if (database.existsByServerId("product_category", id)) {
                                                database.updateProductCategory(id, name, itp, recordUtp, status, priority);
                                            }
                                            else {
                                                database.insertProductCategoryRow(id, name, itp, recordUtp, status, priority);
                                            }
                                        }
                                    }
                                }
                            }
                            else if (tableName.equals("product_to_category")) {
                                // Product-to-category link rows are upserted with no device check.
                                if (data.has("product_to_category")) {

                                    records = data.getJSONArray("product_to_category");

                                    int ln = records.length();

                                    if (ln > 0) {
                                        for (int j = 0; j < ln; j++) {
                                            JSONObject product_to_category = records.getJSONObject(j);

                                            // The server id and product id are required, while a
                                            // null category id becomes 0.
                                            int id = product_to_category.getInt(LocalDatabase.idColumn);
                                            int productId = product_to_category.getInt(LocalDatabase.productToCategoryProductIdColumn);
                                            int categoryId = (product_to_category.isNull(LocalDatabase.productToCategoryCategoryIdColumn)) ? 0: product_to_category.getInt(LocalDatabase.productToCategoryCategoryIdColumn);
                                            // itp, utp and status are all required here.
                                            String itp = product_to_category.getString(LocalDatabase.productToCategoryItpColumn);
                                            String recordUtp = product_to_category.getString(LocalDatabase.productToCategoryUtpColumn);
                                            int status = product_to_category.getInt(LocalDatabase.productToCategoryStatusColumn);

                            if (!database.database.isOpen()) {
                                database.open();
                            }

                                            // The server id chooses update versus insert.
                                            if (database.existsByServerId("product_to_category", id)) {
                                                database.updateProductToCategory(id, productId, categoryId, itp, recordUtp, status);
                                            }
                                            else {
                                                database.insertProductToCategory(id, productId, categoryId, itp, recordUtp, status);
                                            }
                                        }
                                    }
                                }
                            }
                            else if (tableName.equals("transport")) {
                                // Transport rows are upserted with no device check.
                                if (data.has("transport")) {

                                    records = data.getJSONArray("transport");

                                    int ln = records.length();

                                    if (ln > 0) {
                                        for (int j = 0; j < ln; j++) {
                                            JSONObject transport = records.getJSONObject(j);

                                            // The server id is required; the text fields default
                                            // to "" and a null area id becomes 0.
                                            int id = transport.getInt(LocalDatabase.idColumn);
                                            String name = (transport.isNull(LocalDatabase.transportNameColumn)) ? "": transport.getString(LocalDatabase.transportNameColumn);
                                            String email = (transport.isNull(LocalDatabase.transportEmailColumn)) ? "": transport.getString(LocalDatabase.transportEmailColumn);
                                            String address = (transport.isNull(LocalDatabase.transportAddressColumn)) ? "": transport.getString(LocalDatabase.transportAddressColumn);
                                            int areaId = (transport.isNull(LocalDatabase.transportAreaIdColumn)) ? 0: transport.getInt(LocalDatabase.transportAreaIdColumn);
                                            String pinCode = (transport.isNull(LocalDatabase.transportPincodeColumn)) ? "": transport.getString(LocalDatabase.transportPincodeColumn);
                                            String phone = (transport.isNull(LocalDatabase.transportPhoneColumn)) ? "": transport.getString(LocalDatabase.transportPhoneColumn);
                                            String mobile = (transport.isNull(LocalDatabase.transportMobileColumn)) ? "": transport.getString(LocalDatabase.transportMobileColumn);
                                            // itp and utp are read with getString and no null
                                            // default.
                                            String itp = transport.getString(LocalDatabase.transportItpColumn);
                                            String recordUtp = transport.getString(LocalDatabase.transportUtpColumn);
                                            // A null status becomes 0.
                                            int status = (transport.isNull(LocalDatabase.transportStatusColumn)) ? 0: transport.getInt(LocalDatabase.transportStatusColumn);

                            if (!database.database.isOpen()) {
                                database.open();
                            }

                                            // The server id chooses update versus insert, with
                                            // identical arguments on both paths.
                                            if (database.existsByServerId("transport", id)) {
                                                database.updateTransport(id, name, email, address, areaId, pinCode, phone, mobile, itp, recordUtp, status);
                                            }
                                            else {
                                                database.insertTransport(id, name, email, address, areaId, pinCode, phone, mobile, itp, recordUtp, status);
                                            }
                                        }
                                    }
                                }
                            }

                            // Runs for every entry in tables, including unmatched names and tables
                            // absent from data. It is reached only after all of that table's rows
                            // are written, so a failure mid-table leaves that table's stored
                            // last_id and utp unchanged.
                            database.updateTableSync(tableName, lastId, utp);

                            // The reported length comes from the shared records field, so it may
                            // reflect an earlier table's array when this table had no rows in
                            // data.
                            Log.i(BaseApplication.logTag, "Updated UTP: " + tableName + " Length: " + (records == null ? 0 : records.length()));
                        }

                        // Closes the database after all tables are applied. The finally block
                        // checks the open state again, so the database is not closed twice.
                        if (database.database.isOpen()) {
                            database.close();
                        }


                        // The server's flag asks for another pass. The new intent carries the key
                        // returned in this reply, and IntentService queues it to run after this
                        // pass returns.
                        if (resyncRequired) {
                            Log.i(BaseApplication.logTag, "UPDATED KEY RECEIVING : " + syncKey);

                            Intent sendIntent = new Intent(context, ReceivingOrderService.class);

                            sendIntent.putExtra("key", syncKey);

                            // Started through the application context; this call only queues the
                            // intent and does not wait for it.
                            context.startService(sendIntent);
                        }

                        // Reached only when every table in the reply was applied without an
                        // exception.
                        statusMessage = "Received Successfully";
                    }
                    else if (response.getString("result").equals("error")) {

                        // error_type is required; a missing key throws into the JSONException
                        // catch.
                        String errorType = response.getString("error_type");

                        // Every error type except invalid_data_error is handled as a login
                        // problem. The session is flagged for server login, both auto-sync checker
                        // services are stopped, and the login screen is shown if the app is in
                        // front.
                        if (!errorType.equals("invalid_data_error")) {
                            SharedPreferences.Editor editor = context.getSharedPreferences(BaseApplication.dataKey, Context.MODE_APPEND).edit();
                            editor.putBoolean(BaseApplication.serverLoginKey, true);
                            // commit writes synchronously, so the flag is saved before the
                            // services are stopped and the login screen starts.
                            editor.commit();

                            context.stopService(new Intent(context, CheckAutoSyncReceivingOrder.class));
                            context.stopService(new Intent(context, CheckAutoSyncSendingOrder.class));

                            if (InternetConnection.isAppInForeground(context)) {
                                Intent ia = new Intent(this, LoginActivity.class);
                                // NEW_TASK is needed to start an activity from a service context,
                                // and CLEAR_TASK removes the app's existing activities so that
                                // only the login screen remains.
                                ia.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                getApplication().startActivity(ia);
                            }
                        }
                        else {
                            // invalid_data_error only logs the whole reply. Credentials and
                            // services are left untouched.
                            Log.e(BaseApplication.logTag, "Error Invalid Data : " + response);
                        }
                    }
                }
                else {
                    // No reply from syncData; nothing is written and no follow-up pass is queued.
                    statusMessage = "Please Try Again Later";
                }
            }
            catch (JSONException e) {
                // Thrown by any required JSON key that is missing, or by a value of the wrong
                // type. The pass ends here, and tables already applied keep their changes.
                Log.e(BaseApplication.logTag, "Warning : " + e.getLocalizedMessage());
            }
            catch (Exception e) {
                // Catches other failures, including NumberFormatException from the
                // string-to-number parsing in the table branches.
                Log.e(BaseApplication.logTag, "Error Receiving : " + e.getLocalizedMessage());
            }
            finally {
                // Runs on every path through the try, including after an exception partway through
                // the tables.
                if(database.database.isOpen()){
                    database.close();
                }
                Log.i(BaseApplication.logTag, "Received Finally..............");
            }
        }
        else {
            Log.e(BaseApplication.logTag, "No Internet");
            // No network, so only the database opened at the start of the pass is closed.
            database.close();
        }
    }

}
