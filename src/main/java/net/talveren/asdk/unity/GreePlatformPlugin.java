/*
 * Bridges Unity calls to the platform SDK through one shared instance. initialize reads an XML
 * resource of key/value options and starts the platform, using consumer credentials from that file
 * when both Unity entries are present. signRequest sends an OAuth-signed request but does not pass
 * the body to Unity directly. Instead it stores the body in a shared map under a fresh UUID and
 * sends only the status, the headers and that UUID; Unity then calls getResponse with the UUID to
 * take the body out. Platform launch arguments are held in mArgs, pushed to Unity when set and
 * returned on demand.
 */
package net.talveren.asdk.unity;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.GreeUser;
import net.talveren.asdk.api.Request;
import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.request.OnResponseCallback;
import net.talveren.asdk.core.util.Util;
import net.talveren.vendor.com.google.gson.Gson;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plugin to GreePlatform.java
 * 
 */
public class GreePlatformPlugin extends UnityMessageSender {
    
    private static String TAG = "GreePlatformPlugin";

    private static GreePlatformPlugin plugin = new GreePlatformPlugin();
    
    /**
     * A concurrent map, so request callbacks can add entries and getResponse can remove them
     * without outside locking; each entry stays until getResponse takes it.
     */
    private static Map<String, String> response = new ConcurrentHashMap<String, String>(); 
    
    private GreePlatformPlugin() {
    }

    public static GreePlatformPlugin getInstance() {
        return plugin;
    }

    public void initialize(Context context) {
        GLog.v(TAG, "initialize");
        
        // The same resource id is reused by both fallback calls to GreePlatform.initialize below.
        int id = RR.xml("gree_platform_configuration");
        TreeMap<String, Object> options = new TreeMap<String, Object>();
        // The Unity credentials path runs only when the file parsed fully and holds both Unity
        // keys; otherwise initialization falls back to the resource id alone.
        if(loadPlatformConfiguration(id, options)) {
        	if(options.containsKey("unityConsumerKey") && options.containsKey("unityConsumerSecret")) {
        		
	        	String unityConsumerKey = (String) options.get("unityConsumerKey");
	        	String unityConsumerSecret = (String) options.get("unityConsumerSecret");
	        	// Both stored values go through Util.decryptConsumer with a digest built from the
	        	// context, and the results go to the initializer that takes a plain key and
	        	// secret. appId is null if the file has no applicationId entry.
	        	byte[] digest = Util.getScrambleDigest(context);
	            String appId = (String) options.get("applicationId");
	            String ck = Util.decryptConsumer(digest, unityConsumerKey);
	            String cs = Util.decryptConsumer(digest, unityConsumerSecret);
	            GreePlatform.initializeWithUnencryptedConsumerKeyAndSecret(context, appId, ck, cs, options, true);
        	} 
        	else {
            	GLog.e(TAG, "consumer key and seret from Unity GUI not found.");
            	GreePlatform.initialize(context, id, null);
            }
        } else {
        	GLog.e(TAG, "gree_platform_configuration can not be loaded.");
        	GreePlatform.initialize(context, id, null);
        }
        
    }
    
    /**
     * Fills options from a flat XML file in which each start tag's name is a key and the text that
     * follows is its value, then adds suppressNotificationBoardAutoStart=true. Returns true only
     * when the whole document was read without an exception; entries read before a failure stay in
     * options.
     */
    private boolean loadPlatformConfiguration(int id, TreeMap<String, Object> options) {
    	
    	Context context = GreeUnityApplication.getStaticContext(); 
        XmlResourceParser xml = context.getResources().getXml(id);
        boolean loaded = false;
        if (xml != null) {
        	String key = null;
            try {
				// Text is stored under the name of the most recent start tag, so nesting is not
				// tracked: for <a><b>x</b></a>, x is stored under b.
				for(int eventType = xml.getEventType(); xml.getEventType() != XmlResourceParser.END_DOCUMENT; xml.next(), eventType = xml.getEventType()) {
                	if (eventType == XmlResourceParser.START_TAG) {
                		//<key>
                		key = xml.getName();
                	} else if(xml.getEventType() == XmlResourceParser.TEXT) {
                		//<string>
                		String value = xml.getText();
                		options.put(key, value);
                	}
                }
                
            	loaded = true;
            } catch (Exception ex) {  //on failure the method returns false
            } finally {
                xml.close(); //例外が発生した場合でも先に進ませる
            }
        }
        //template options
        options.put("suppressNotificationBoardAutoStart", true);
        
        return loaded;
    }
    
    /**
     * Gets a local user.
     * 
     * @return LocalUser's user id
     */
    public String getLocalUser() {
        
        GLog.v(TAG, "getLocalUser");
        // The user is converted by UserPlugin.toHashMap and serialized to a JSON string for Unity.
        GreeUser user = GreePlatform.getLocalUser();
        HashMap<String, Object> map = UserPlugin.toHashMap(user);
        return new Gson().toJson(map);
    }
    
    /**
     * Returns ApplicationId.  
     * 
     * @return ApplicationId
     */
    public String getApplicationId() {
    	return Core.getAppId();
    }
    
    /**
     * Returns application version.  
     * 
     * @return Application version
     */
    public String getAppVersion() {
        return GreePlatform.getAppVersion();
    }
    
    /**
     * Returns SDK version.  
     * 
     * @return SDK version
     */
    public String getSdkVersion() {
        return GreePlatform.getSdkVersion();
    }
    
    /**
     * Returns SDK build number.  
     * 
     * @return Build number
     */
    public String getSdkBuild() {
        return GreePlatform.getSdkBuild();
    }
    
    /**
     * Signs request
     * Signs request to manage authentication, this method should call mainly to request getResponse. 
     * 
     * @param gameObjectName the game object name
     * @param guid the guid
     * @param requestUrl the request path
     * @param httpMethod the http method
     * @param paramJson the parameter of request path (json format array) 
     * @param headerJson the header string 
     */
    public void signRequest(final String gameObjectName, 
    						final String guid, 
    						String requestUrl, 
    						String httpMethod, 
    						String paramJson, 
    						String headerJson) {
    	
        GLog.v(TAG, "signRequest");
        
        HttpEntity entity;
		try {
			
			//Convert paramJson to List<NameValuePair>
			JSONObject jSon = new JSONObject(paramJson);
			// Each top-level JSON entry becomes one form parameter, with its value read as a
			// string; for example, {"a":1} gives the body a=1.
			List<NameValuePair> in = new ArrayList<NameValuePair>();
			Iterator<String> i = jSon.keys();
			while(i.hasNext()){
				String key = i.next();
				in.add(new BasicNameValuePair(key ,jSon.getString(key)));
			}
			entity = new UrlEncodedFormEntity(in);
			
			Map<String, String> headers = null;
			// Headers are optional: a null or empty string leaves headers null.
			if(headerJson != null && headerJson.compareTo("") != 0) {
				//Convert headerJson to Map<String, String>
				headers = new HashMap<String, String>();
				jSon = new JSONObject(headerJson);
				i = jSon.keys();
				while(i.hasNext()){
					String key = i.next();
					headers.put(key ,jSon.getString(key));
				}
			}
			
			Request request = new Request();
	        request.oauth(requestUrl, httpMethod, entity, headers, false, new OnResponseCallback<String>() {
	
	            public void onSuccess(int statusCode, HeaderIterator headerIterator, String result) {
	            	
	            	// A fresh UUID for each response keys the body in the shared map; Unity
	            	// receives only the UUID and must call getResponse to fetch the body.
	            	String uuid = UUID.randomUUID().toString();
	            	response.put(uuid, result);
	            	
	                sendSuccessMessage(gameObjectName, guid, createResponseJSON(statusCode, headerIterator, uuid));
	            }
	
	            public void onFailure(int statusCode, HeaderIterator headerIterator, String content) {
	            	
	            	String uuid = UUID.randomUUID().toString();
	            	
	            	// A null body is stored as an empty string, so getResponse for a failed
	            	// request returns "" rather than the null it gives for an unknown UUID.
	            	if (content != null){
	            		response.put(uuid, content);
	            		
	            		GLog.w(TAG, "Request Failure with a response.");
	            	}
	            	else {
	            		response.put(uuid, "");

	            		GLog.w(TAG, "Request Failure.");
	            	}
	            	
	                sendFailureMessage(gameObjectName, guid, createResponseJSON(statusCode, headerIterator, uuid));
	            }
	        });
		} catch (JSONException e) {
			GLog.printStackTrace(TAG, e);
		} catch (UnsupportedEncodingException e) {
			GLog.printStackTrace(TAG, e);
		}
	}
    
    @Deprecated
    public void signRequest(final String gameObjectName, final String guid, String requestUrl, 
            String httpMethod, String paramJson) {
    	
    	// Same as the full overload with no extra headers.
    	signRequest(gameObjectName, guid, requestUrl, httpMethod, paramJson, null);
    }
    
    
    /**
     * Get response specified by uuid. 
     * If response is not found, it will return null.
     * 
     * @param uuid
     * @return response
     */
    public String getResponse(String uuid) {
    	
    	// Removal makes each response readable once: a second call with the same UUID logs an
    	// error and returns null.
    	String res = null;
    	
    	if(response.containsKey(uuid)) {
    		res = response.remove(uuid);
    	} else {
    		GLog.e(TAG, "Not found response specified by uuid");
    	}
    	
    	return res;
    }
    
    /**
     * Builds {"responseCode": status, "guid": uuid, "headers": {name: value}}. When a header name
     * appears twice, the later value is kept, because put replaces the earlier one.
     */
    private String createResponseJSON(int statusCode, HeaderIterator headerIterator, String uuid) {
    	
    	JSONObject headersJSON = new JSONObject();
    	
    	if(headerIterator != null) {
    		try {
    			while(headerIterator.hasNext()) {
    				Header header = headerIterator.nextHeader();
        			headersJSON.put(header.getName(), header.getValue());
        		}
    		} catch (JSONException e) {
    			GLog.printStackTrace(TAG, e);
    		}
    		
    	}
    	
    	HashMap<String, Object> hash = new HashMap<String,Object>();
    	hash.put("responseCode", statusCode);
    	hash.put("guid", uuid);
    	hash.put("headers", headersJSON);
    	
    	return new JSONObject(hash).toString();
    }
    
    
    /**
     * Launch arguments from the platform; null until setPlatformArgs runs.
     */
    private JSONObject mArgs = null;
    
    /**
     * Stores the args and immediately forwards them as a JSON string to the GreeReceiver object in
     * Unity.
     */
    public void setPlatformArgs(JSONObject args) {
        mArgs = args;
        UnityPlayer.UnitySendMessage("GreeReceiver", "OnRequestAttributeReceived", mArgs.toString());
    }
    
    public String getPlatformArgs() {
        String ret = "";
        if (mArgs != null) {
            // Returns the stored args URL-decoded (as they came where a '%' starts no escape), or
            // "" if setPlatformArgs was never called.
            try {
                ret = URLDecoder.decode(mArgs.toString());
            } catch (IllegalArgumentException e) {
                ret = mArgs.toString();
            }
        }
        return ret;
    }
}
