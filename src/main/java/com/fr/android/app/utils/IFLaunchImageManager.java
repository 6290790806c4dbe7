/*
 * Fetches the server's launch image on each call and caches it locally. When an id is known, the
 * id of the last stored image is sent as downloadedAttachID. A non-empty JSON reply is
 * Base64-decoded into the launch image file before its attachId is recorded in the database. Null
 * or empty replies and failed requests change nothing.
 */
package com.fr.android.app.utils;

import android.content.Context;
import android.util.Base64;

import com.fr.android.ifbase.IFStringUtils;
import com.fr.android.ui.Callback;
import com.fr.android.utils.IFNetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IFLaunchImageManager {
	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static IFLaunchImageManager instance = new IFLaunchImageManager();
	public static IFLaunchImageManager getInstance(){
		return instance;
	}

	public void downloadLaunchImage(final Context context, String url){
		Map<String,String> others = new HashMap<String,String>();
		String downloadedAttachID = IFDatabaseDealer.getLaunchImageId(context);
		if(IFStringUtils.isNotEmpty(downloadedAttachID)){
			others.put("downloadedAttachID",downloadedAttachID);
		}
		IFNetworkHelper.loadJSONDataAsync(url, "fs_mobile_main", "getlaunchimage", others, new Callback<JSONObject>() {
			@Override
			public void load(JSONObject data) {
				if(data != null && data.length() != 0){
					String attachid = data.optString("attachId");
					String base64 = data.optString("attachData");
					byte[] imageBytes = Base64.decode(base64, Base64.DEFAULT);
					IFFileDealer.createLaunchImageFile(context,imageBytes);
					IFDatabaseDealer.inserOrUpdateLaunchImage(context, attachid);
				}
			}

			@Override
			public void loadFail() {
			}
		});
	}
}
