/*
 * Sends form-encoded or multipart POST requests to one remote customer API and returns each reply
 * parsed as a JSONObject, or null when any step fails. The request methods share a set of static
 * fields (request, params, client, response, result) and rewrite them on every call, so they work
 * one call at a time. Every method except uploadFile first calls resetState, which clears the
 * previous reply and builds a fresh client from createHttpClient. It then adds named string fields
 * to the body, posts it, and parses the reply into a JSONObject through readStream. uploadFile
 * instead builds its own client and multipart body and reads the reply through EntityUtils.
 */
package com.zenvoto.api;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import android.util.Log;

import com.zenvoto.config.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceClient {
	
	public static String baseHost					= "https://api.example/";
	public static String baseUrl 					= "https://api.example/ws_customer/1.0/ws/";
	public static String attachmentUrl;
	/**
	 * Shared scratch state that each request method overwrites; a value seen here is from the most
	 * recent call only.
	 */
	static String requestUrl				= null;
	static InputStream responseStream		= null;
	static String responseBody;
	/**
	 * Holds the return value, which is why every method resets it before the request: a failed
	 * call then returns null rather than the JSON from an earlier call.
	 */
	static JSONObject result				= null;
	static HttpPost request			= null;
	static List params						= null;
	static HttpClient httpClient		= null;
	static HttpEntity responseEntity    	= null;
	static HttpResponse response				= null;
	
	static{
		// The static block runs after the field initializers above it, so baseHost is already
		// assigned when this concatenation runs.
		attachmentUrl = baseHost+"assets/message_attachment/";
	}

	/**
	 * The first client is built only to borrow its default parameters and scheme registry. The
	 * returned client uses those with a ThreadSafeClientConnManager, so it keeps the default
	 * http/https schemes but has a thread-safe connection manager.
	 */
	public static DefaultHttpClient createHttpClient() {
		DefaultHttpClient httpClient = new DefaultHttpClient();

		ClientConnectionManager connectionManager = httpClient.getConnectionManager();
		HttpParams httpParams = httpClient.getParams();

		return new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams,
				connectionManager.getSchemeRegistry()), httpParams);
	}
	
	/**
	 * Reads the whole stream as UTF-8, one line at a time, and ends every line with "\n", so
	 * "a\r\nb" becomes "a\nb\n". The trailing newline does not stop JSONObject from parsing the
	 * text. After an IOException it still returns whatever lines were read before the failure.
	 */
	public static String readStream(InputStream in) {
	      BufferedReader reader = null;
	      StringBuilder builder = null;
	      try {
	         reader = new BufferedReader(
	            new InputStreamReader(in, "UTF-8"), 8);
	         builder = new StringBuilder();
	         String line = null;
	         while ((line = reader.readLine()) != null) {
	        	 builder.append(line + "\n");
	         }
	         // Closes the caller's stream after a full read, so the response content cannot be
	         // read a second time.
	         in.close();
	      } catch (IOException ioe) {
	         ioe.printStackTrace();
	      }
	      return builder.toString();
	}
	
	/**
	 * Posts the file at path as the multipart part "file", with mid as a plain-text part. It
	 * returns the parsed reply, or null after any exception, including a missing file or a
	 * non-JSON reply; each exception is logged under the application's log tag.
	 */
	public static JSONObject uploadFile(int mid, String path){
		// Cleared first because result is the shared static field and would otherwise still hold
		// an earlier call's reply.
		result = null;
		requestUrl = baseUrl + "file_upload";
		try{
			File sourceFile		= new File(path);
			// Uses its own client rather than resetState, so the shared request fields are left
			// untouched by this upload.
			HttpClient client 			= new DefaultHttpClient();
			HttpPost httpPost			= new HttpPost(requestUrl);
			MultipartEntityBuilder entityBuilder	= MultipartEntityBuilder.create();
			entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			entityBuilder.addPart("file", new FileBody(sourceFile));
			entityBuilder.addTextBody("mid", Integer.toString(mid), ContentType.TEXT_PLAIN);
			httpPost.setEntity(entityBuilder.build());
			String responseBody = EntityUtils.toString(client.execute(httpPost).getEntity(), "UTF-8");
			result = new JSONObject(responseBody);
		}catch(UnknownHostException uhe){
			Log.d(BaseApplication.logTag, "ERror: " + uhe.getLocalizedMessage());
		}catch(UnsupportedEncodingException uee){
			Log.d(BaseApplication.logTag, "ERror: " + uee.getLocalizedMessage());
		}catch(ClientProtocolException cpe){
			Log.d(BaseApplication.logTag, "ERror: " + cpe.getLocalizedMessage());
		}catch(IOException ie){
			Log.d(BaseApplication.logTag, "ERror: " + ie.getLocalizedMessage());
		}catch(JSONException je){
			Log.d(BaseApplication.logTag, "ERror: " + je.getLocalizedMessage());
		}catch(Exception e){
			Log.d(BaseApplication.logTag, "ERror: " + e.getLocalizedMessage());
		}
		return result;
	}
	
	/**
	 * Posts only the email field to forgot_password and returns the parsed reply, or null after a
	 * protocol, parse or connection error.
	 */
	public static JSONObject forgotPassword(String email){
		try{
			// Must run before the request is built: it replaces httpClient and nulls result, so an
			// exception later leaves null as the return value.
			resetState();
			requestUrl = baseUrl + "forgot_password";
			request = new HttpPost(requestUrl); 
			params	= new ArrayList();
			params.add(new BasicNameValuePair("email", email));
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			response = httpClient.execute(request);
			responseEntity = response.getEntity();
			responseStream	= responseEntity.getContent();
			responseBody	= WebServiceClient.readStream(responseStream);
			result	= new JSONObject(responseBody);
		} catch(ClientProtocolException e){
			Log.e(BaseApplication.logTag, "Error in Client Protocol : " + e.toString());
		} catch(JSONException e){
			Log.e(BaseApplication.logTag, "Error Parsing data " + e.toString());
		} catch(Exception e){
			Log.e(BaseApplication.logTag, "Error in HTTP Connection : " + e.toString());
		}
		return result;
	 }
	 
	/**
	 * Posts the current credentials together with new_email, curr_pass and new_pass to
	 * change_password; the return value works as in the other request methods.
	 */
	public static JSONObject changePassword(String email,String password, int account_id, String new_email, String curr_pass, String new_pass, String deviceId){
		try{
			resetState();
			requestUrl = baseUrl + "change_password";
			request = new HttpPost(requestUrl); 
			params	= new ArrayList();
			params.add(new BasicNameValuePair("account_id", Integer.toString(account_id)));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("new_email", new_email));
			params.add(new BasicNameValuePair("curr_pass", curr_pass));
			params.add(new BasicNameValuePair("new_pass", new_pass));
			params.add(new BasicNameValuePair("device_id", deviceId));
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			response		= httpClient.execute(request);
			// status code is read but not checked
			response.getStatusLine().getStatusCode();
			responseEntity = response.getEntity();
			responseStream	= responseEntity.getContent();
			responseBody	= WebServiceClient.readStream(responseStream);
			result	= new JSONObject(responseBody);
		} catch(ClientProtocolException e){
			Log.e(BaseApplication.logTag, "Error in Client Protocol : " + e.toString());
		} catch(JSONException e){
			Log.e(BaseApplication.logTag, "Error Parsing data " + e.toString());
		} catch(Exception e){
			Log.e(BaseApplication.logTag, "Error in HTTP Connection : " + e.toString());
		}
		return result;
	 }
	 
	 /**
	  * Requests data for the JSON array of tables from get_data, passing syncKey as "key". The
	  * reply body is logged before parsing.
	  */
	 public static JSONObject syncData(String email,String password, int accountId, String device_id, JSONArray tables, int syncKey, boolean is_firstSync){
		 try{
			 resetState();
			 requestUrl = baseUrl + "get_data";
			 request = new HttpPost(requestUrl); 
			 params	= new ArrayList();
			 params.add(new BasicNameValuePair("email", email));
			 params.add(new BasicNameValuePair("password", password));
			 params.add(new BasicNameValuePair("device_id", device_id));
			 params.add(new BasicNameValuePair("account_id", Integer.toString(accountId)));
			 params.add(new BasicNameValuePair("tables", tables.toString()));
			 params.add(new BasicNameValuePair("key", Integer.toString(syncKey)));
			 // The mapping is inverted: is_firstSync true sends "0" and false sends "1".
			 params.add(new BasicNameValuePair("is_first_sync", (is_firstSync ? "0" : "1")));
			 request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			 response = httpClient.execute(request);
			 responseEntity = response.getEntity();
			 responseStream	= responseEntity.getContent();
			 responseBody	= WebServiceClient.readStream(responseStream);
			 Log.d(BaseApplication.logTag, "RESULT GET SYNC : " + responseBody);
			 result	= new JSONObject(responseBody);
		 }catch(ClientProtocolException e){
			Log.e(BaseApplication.logTag, "First Sync Error in Client Protocol : " + e.toString());
		 } catch(JSONException e){
			Log.e(BaseApplication.logTag, "First Sync Error Parsing data " + e.toString());
		 } catch(Exception e){
			Log.e(BaseApplication.logTag, "First Sync Error in HTTP Connection : " + e.toString());
		 }
		 return result;
	 }
	 
	/**
	 * Sends dataSend, serialized to a JSON string, as the "data" field to add_new_data_customer
	 * and logs the raw reply before parsing.
	 */
	public static JSONObject sendNewData(String email, String password, int accountId, JSONObject dataSend, String deviceId){
		try{
			resetState();
			requestUrl = baseUrl + "add_new_data_customer";
			request = new HttpPost(requestUrl); 
			params	= new ArrayList();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("device_id", deviceId));
			params.add(new BasicNameValuePair("account_id", Integer.toString(accountId)));
			params.add(new BasicNameValuePair("data", dataSend.toString()));
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			response 		= httpClient.execute(request);
			responseEntity  = response.getEntity();
			responseStream	= responseEntity.getContent();
			responseBody	= WebServiceClient.readStream(responseStream);
			Log.d(BaseApplication.logTag, "Response of Send Result : " + responseBody);
			result	= new JSONObject(responseBody);
		}catch(ClientProtocolException e){
			Log.e(BaseApplication.logTag, "Send Latest Data Error in Client Protocol : " + e.toString());
		 } catch(JSONException e){
			Log.e(BaseApplication.logTag, "Send Latest Data Error Parsing data " + e.toString());
		 } catch(Exception e){
			Log.e(BaseApplication.logTag, "Send Latest Data Error in HTTP Connection : " + e.toString());
		 }
		return result;
	}
	
	/**
	 * Posts credentials plus the device id and name to register_device and returns the parsed
	 * reply, or null on failure.
	 */
	public static JSONObject registerDevice(String email,String password, String deviceId, String deviceName){
		try{
			resetState();
			requestUrl = baseUrl + "register_device";
			request = new HttpPost(requestUrl); 
			params	= new ArrayList();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("device_id", deviceId));
			params.add(new BasicNameValuePair("device_name", deviceName));
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			response		= httpClient.execute(request);
			responseEntity = response.getEntity();
			responseStream	= responseEntity.getContent();
			responseBody	= WebServiceClient.readStream(responseStream);
			result	= new JSONObject(responseBody);
		} catch(ClientProtocolException e){
			Log.e(BaseApplication.logTag, "Error in Client Protocol : " + e.toString());
		} catch(JSONException e){
			Log.e(BaseApplication.logTag, "Error Parsing data " + e.toString());
		} catch(Exception e){
			Log.e(BaseApplication.logTag, "Error in HTTP Connection : " + e.toString());
		}
		return result;
	 }
	 
	 /**
	  * Posts credentials, the device id, the app version and the local database version number to
	  * login_customer, and returns the parsed reply or null.
	  */
	 public static JSONObject loginCustomer(String email,String password, String deviceId, String appVersion, int currentDbVersion){
		try {
			resetState();
			requestUrl = baseUrl + "login_customer";
			
			request = new HttpPost(requestUrl); 
			params	= new ArrayList();
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("device_id", deviceId));
			params.add(new BasicNameValuePair("app_version", appVersion));
			params.add(new BasicNameValuePair("db_version", Integer.toString(currentDbVersion)));
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			response		= httpClient.execute(request);
			responseEntity = response.getEntity();
			responseStream	= responseEntity.getContent();
			responseBody	= WebServiceClient.readStream(responseStream);
			result	= new JSONObject(responseBody);
		} catch(ClientProtocolException e){
			Log.e(BaseApplication.logTag, "Error in Client Protocol : " + e.toString());
		} catch(JSONException e){
			Log.e(BaseApplication.logTag, "Error Parsing data " + e.toString());
		} catch(Exception e){
			Log.e(BaseApplication.logTag, "Error in HTTP Connection : " + e.toString());
		}
		return result;
	}
	

	/**
	 * Gives each request a new client and a null result. params, response and responseEntity are
	 * not cleared here because each caller assigns them again before reading them.
	 */
	private static void resetState(){
		responseStream		= null;
		responseBody		= "";
		result				= null;
		request				= null;
		httpClient 			= WebServiceClient.createHttpClient();
	}
    
}
