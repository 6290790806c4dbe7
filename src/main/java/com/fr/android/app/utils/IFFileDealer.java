/*
 * Manages the app's image files and folders: a public folder on external storage, plus app-private
 * folders from Context.getDir for the launch image, covers, a share picture and per-view images.
 * Bitmaps are written as PNG through createFile, while the launch image is written from raw bytes.
 * The getters build the same <dir>/<id>.png paths the writers use, so a writer and its getter must
 * agree on the folder name. I/O failures are only logged and never rethrown.
 */
package com.fr.android.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.fr.android.stable.IFLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IFFileDealer {
	/**
	 * Uses mkdir rather than mkdirs, so the home folder must be made before the update folder
	 * inside it; swapping the two checks would make the update folder fail on first run.
	 */
	public final static void createDir() {
		String homeDir = getHomeDirPath();
		String updateDir = getUpdateDirPath();
		File fHomeDir = new File(homeDir), fUpdateDir = new File(updateDir);
		if (!fHomeDir.exists()) {
			fHomeDir.mkdir();
		}
		if (!fUpdateDir.exists()) {
			fUpdateDir.mkdir();
		}
	}

	private static String getHomeDirPath() {
		File sdcardRoot = Environment.getExternalStorageDirectory();
		return sdcardRoot.getPath() + "/FineAnalytics";
	}
	public static String getUpdateDirPath(){
		return getHomeDirPath() + "/update";
	}

	public static File getLaunchImageFile(Context context){
		// getDir creates the private folder when it is missing, so only the file itself may need
		// creating.
		File launchImageDir = context.getDir("launchImage", Context.MODE_PRIVATE);
		return new File(launchImageDir+"/"+ "launchImage.png");
	}

	public static void createLaunchImageFile(Context context,byte[] bytes){
		File launchImageFile = getLaunchImageFile(context);
		FileOutputStream fos = null;
		try {
			// If the file cannot be created, the bytes are dropped silently; an existing file is
			// overwritten in full by the stream below.
			if(!launchImageFile.exists()){
				if(!launchImageFile.createNewFile()){
					return;
				}
			}
			fos = new FileOutputStream(launchImageFile);
			fos.write(bytes);
		} catch (IOException e) {
			IFLogger.error(e.getMessage());
		}finally {
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					IFLogger.error(e.getMessage());
				}
			}
		}

	}

	public static File getCover(Context context,String imgId){
		return getFile(context,"cover",imgId);
	}
	public static File getFile(Context context,String dir,String imgId){
		File coverDir = context.getDir(dir,	Context.MODE_PRIVATE);
		return new File(coverDir+"/"+ imgId +".png");
	}
	public static void createCoverFile(Context context, Bitmap bitmap,String imgId) {
		File coverDir = context.getDir("cover", Context.MODE_PRIVATE);
		File file = new File(coverDir+"/"+imgId+".png");
		createFile(file, bitmap);

	}

	public static void createFile(File file,Bitmap bitmap){
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			fileOutputStream.write(baos.toByteArray());
		} catch (FileNotFoundException e) {
			IFLogger.error(e.getMessage());
		} catch (IOException e) {
			IFLogger.error(e.getMessage());
		}catch (Exception e) {
			IFLogger.error(e.getMessage());
		} finally {
			if(fileOutputStream != null){
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					IFLogger.error(e.getMessage());
				}
			}
		}
	}

	public static void createSharePicture(Context context, Bitmap bgImage) {
		File coverDir = context.getDir("share", Context.MODE_PRIVATE);
		// The name is fixed, so each call replaces the previous share picture.
		File file = new File(coverDir+"/"+"share"+".png");
		createFile(file, bgImage);
	}

	public static void removeLaunchImage(Context context) {
		File file = getLaunchImageFile(context);
		file.delete();
	}

	public static void createViewImage(Context context, Bitmap bitmap, String id) {
		File coverDir = context.getDir("biview", Context.MODE_PRIVATE);
		File file = new File(coverDir+"/"+ id +".png");
		createFile(file, bitmap);
	}

	public static File getViewImage(Context context, String id) {
		return getFile(context,"biview",id);
	}
}
