package net.talveren.asdk.unity;

import java.util.HashMap;

import net.talveren.asdk.api.FriendCode;
import net.talveren.asdk.core.GLog;

import org.apache.http.HeaderIterator;

/**
 * Bridges FriendCode calls to Unity. Every result goes back through sendSuccessMessage or
 * sendFailureMessage, addressed to gameObjectName and carrying the caller's guid.
 */
public class FriendCodePlugin extends UnityMessageSender {
    
    private static final String TAG = "FriendCodePlugin";
    
    private static FriendCodePlugin plugin = new FriendCodePlugin();
    
    private FriendCodePlugin() {}
	
	public static FriendCodePlugin getInstance() {
		return plugin;
	}
	
	/**
	 * Loads friend code.
	 * 
	 * @param gameObjectName the gameObjectName  
	 * @param guid the guid
	 */
	public void loadCode(final String gameObjectName, final String guid) {
		
		GLog.v(TAG, "loadCode");
		
		FriendCode.loadCode(new FriendCode.CodeListener() {
			
			@Override
			public void onSuccess(FriendCode.Code returnedData) {
				
				HashMap<String, Object> codeMap = toHashMap(returnedData);
				
				sendSuccessMessage(gameObjectName, guid, codeMap);
			}
			
			@Override
			public void onFailure(int responseCode, HeaderIterator headerIterator, String content) {

				sendFailureMessage(gameObjectName, guid, content);
			}
		});
	}
	
	/**
	 * Loads the list of the friends using friend code.
	 * 
	 * @param gameObjectName the gameObjectName  
	 * @param guid the guid
	 * @param startIndex the starting index of search
	 * @param count the maximum number of results to return
	 */
	public void loadFriends(final String gameObjectName, final String guid, int startIndex, int count) {
		
		GLog.v(TAG, "loadFriends");
		
		FriendCode.loadFriends(startIndex, count, new FriendCode.EntryListGetListener() {
			
			@Override
			public void onSuccess(int startIndex, int itemsPerPage, int totalResults, FriendCode.Data[] entries) {
				
				// Only user ids reach Unity. The paging values startIndex, itemsPerPage and
				// totalResults are dropped. An empty entries array sends an empty array.
				String[] arr = new String[entries.length];
				for(int i = 0; i < entries.length; i++) {
					arr[i] = entries[i].getUserId();
				}
				
				sendSuccessMessage(gameObjectName, guid, arr);
			}
			
			@Override
			public void onFailure(int responseCode, HeaderIterator headerIterator, String content) {
				
				sendFailureMessage(gameObjectName, guid, content);
			}
		});
	}
	
	/**
	 * Loads owner's information using friend code.
	 * 
	 * @param gameObjectName the gameObjectName  
	 * @param guid the guid
	 */
	public void loadOwner(final String gameObjectName, final String guid) {
		
		GLog.v(TAG, "loadOwner");
		
		FriendCode.loadOwner(new FriendCode.OwnerGetListener() {
			
			@Override
			public void onSuccess(FriendCode.Data ownerData) {
				
				sendSuccessMessage(gameObjectName, guid, ownerData.getUserId());
			}
			
			@Override
			public void onFailure(int responseCode, HeaderIterator headerIterator, String content) {

				sendFailureMessage(gameObjectName, guid, content);
			}
		});
	}
	
	/**
	 * Requests a new friend code.
	 * 
	 * @param gameObjectName the gameObjectName  
	 * @param guid the guid
	 * @param expireTime the expiration date of created friend code
	 */
	public void requestCode(final String gameObjectName, final String guid, String expireTime) {
		
		GLog.v(TAG, "requestCode");
		
		// The return value tells whether expireTime was accepted. When it is false, the failure
		// message below is sent from here with fixed text, not from the listener.
		boolean isValid = FriendCode.requestCode(expireTime, new FriendCode.CodeListener() {
			
			@Override
			public void onSuccess(FriendCode.Code returnedData) {
				HashMap<String, Object> codeMap = toHashMap(returnedData);
				
				sendSuccessMessage(gameObjectName, guid, codeMap);
			}
			
			@Override
			public void onFailure(int responseCode, HeaderIterator headerIterator, String content) {
				
				sendFailureMessage(gameObjectName, guid, content);
			}
		});
		
		//check if given string is in valid date format
		if(!isValid) {
			
			sendFailureMessage(gameObjectName, guid, "Invalid expiration date format");
		}
	}
	
	/**
	 * Verifies the validity of created friend code.
	 * 
	 * @param gameObjectName the gameObjectName  
	 * @param guid the guid
	 * @param code friend code
	 */
	public void verifyCode(final String gameObjectName, final String guid, String code) {
		
		GLog.v(TAG, "verifyCode code=" + code);
		
		FriendCode.verifyCode(code, new FriendCode.SuccessListener() {
			
			@Override
			public void onSuccess() {
				
				// A verify success has no payload, so null is sent as the data.
				sendSuccessMessage(gameObjectName, guid, null);
			}
			
			@Override
			public void onFailure(int responseCode, HeaderIterator headerIterator, String content) {

				sendFailureMessage(gameObjectName, guid, content);
			}
		});
	}
	
	/**
	 * Deletes created friend code.
	 * 
	 * @param gameObjectName the gameObjectName  
	 * @param guid the guid
	 */
	public void deleteCode(final String gameObjectName, final String guid) {
		
		GLog.v(TAG, "deleteCode");
		
		FriendCode.deleteCode(new FriendCode.SuccessListener() {
			
			@Override
			public void onSuccess() {

				sendSuccessMessage(gameObjectName, guid, null);
			}
			
			@Override
			public void onFailure(int responseCode, HeaderIterator headerIterator, String content) {

				sendFailureMessage(gameObjectName, guid, content);
			}
		});
	}
	
	
	/**
	 * Builds a map with the keys "code" and "expireTime". A null code gives an empty map, so Unity
	 * still gets a success message with no values.
	 */
	private HashMap<String, Object> toHashMap(FriendCode.Code code) {
		
		HashMap<String,Object> retMap = new HashMap<String,Object>();
		if(code!=null) {
			retMap.put("code", code.getCode());
			retMap.put("expireTime", code.getExpireTime());
		}
		
		return retMap;
	}
	
}
