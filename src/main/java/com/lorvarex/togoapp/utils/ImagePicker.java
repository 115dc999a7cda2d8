/*
 * Picks a profile photo from the camera or the gallery, crops it when a crop activity exists, then
 * turns it upright and uploads it for the logged-in user. openImageIntent starts a chooser under
 * IMAGE_PICKER_RESULT, and the activity must pass that result to onImagePicked. onImagePicked
 * starts a crop under IMAGE_CROP_RESULT, whose result goes to onImageCropped. Both paths end in
 * manageImageResult, which shows the spinner and does its work in the background: it decodes and
 * rotates the image, rewrites temp_me.jpg in the external cache, posts that file, deletes it and
 * refreshes the ProfileActivity. The one temp file is shared by the camera output, bitmap extras
 * and the upload.
 */
package com.lorvarex.togoapp.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.logograb.LogoGrab;
import com.lorvarex.togoapp.logograb.LogoGrabApp;
import com.lorvarex.togoapp.logograb.LogoGrabUtils;
import com.lorvarex.togoapp.logograb.ProfileActivity;
import com.lorvarex.togoapp.logograb.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/** class to manage photo picking  */
public class ImagePicker 
{
	/**
	 * Request code the chooser is started with, so the activity can tell the chooser's result from
	 * the crop's.
	 */
	public static int IMAGE_PICKER_RESULT = 18;
	/**
	 * Request code of the crop activity, whose result is handled by onImageCropped.
	 */
	public static int IMAGE_CROP_RESULT = 19;
	
	/** open intent for pick/capture image **/
	public static void openImageIntent(final AppActivity context) {
		// Determine Uri of camera image to  save.
		final File tempImageFile = new File(context.getExternalCacheDir(), "temp_me.jpg");
		// The camera writes its photo to this file instead of returning it, which is why the
		// result handlers fall back to this path when data is null.
		Uri outputFileUri = Uri.fromFile(tempImageFile);
		
		// Camera.
		final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		captureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Filesystem.
		final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
		        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		
		// Chooser of filesystem options.
		final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		
		// Add the camera options.
		Intent[] intentArray = {captureIntent};
		
		// The gallery pick is the chooser's main intent and the camera is added as an initial
		// option, so both appear in one dialog.
		chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "Select image picker");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
		
		// Start the chooser for results
		context.startActivityForResult(chooserIntent, IMAGE_PICKER_RESULT);
	}
	
	/** call by onActivityResult from Activity when IMAGE_PICKER_RESULT is received **/
	public static void onImagePicked(final AppActivity context, final LogoGrabApp mApp, Intent data) {
		// Three cases: with no data the camera wrote temp_me.jpg; a data Uri is a gallery pick,
		// resolved to a file path; with no Uri the image came back as a bitmap in the "data" extra
		// and is saved to temp_me.jpg.
		Uri image = null;
		String imagePath = null;
		// for capture photo
		if(data == null){
			// use temporary file
			image = Uri.fromFile(new File(context.getExternalCacheDir(), "temp_me.jpg"));
			imagePath = new File(context.getExternalCacheDir(), "temp_me.jpg").getAbsolutePath();
		}
		// for photo pick
		else{
			image = data.getData();
			// Uri for pick 
			if(image != null) {
				// resolve local path
				imagePath = Utils.getRealPathFromURI(context, image);
			}
			// Bitmap for capture
			else {
				// The bitmap extra is written to temp_me.jpg so the later steps can work from a
				// file path.
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				imagePath = createFileFromBitmap(context, bm);
			}
		}
		
		// Cropping needs a Uri, so only the bitmap-extra case skips the crop and goes straight to
		// the upload.
		if(image != null){
			performCrop(context, mApp, image, imagePath);
		}
		else {
			manageImageResult(context, mApp, imagePath);
		}
	}
	
	/**
	 * Writes bm as a JPEG over temp_me.jpg and returns that path. An existing file is deleted
	 * first and FileOutputStream creates it again. With a null bitmap nothing is written, but the
	 * path is still returned.
	 */
	private static String createFileFromBitmap(final AppActivity context, final Bitmap bm) {
		// save temporary file
		final File tempImageFile = new File(context.getExternalCacheDir(), "temp_me.jpg");
		if(bm!= null){
			if(tempImageFile.exists()){
				tempImageFile.delete();
			}
			else {
				try{
					tempImageFile.createNewFile();
				}catch(IOException e1){context.error(e1);}
			}
			
			FileOutputStream out = null;
			try{
				out = new FileOutputStream(tempImageFile);
				// Quality 100 keeps the saved copy as close to the bitmap as JPEG allows.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			}catch(Exception e){
				// Write failures are reported through the activity and the stream is closed, so
				// the file may be left partial.
				context.error(e);
				try{
					if(out != null) out.close();
				}catch(IOException e1){context.error(e1);}
			}
		}
		else 
			context.log("bitmap null on image picker");
		
		return tempImageFile.getAbsolutePath();
	}
	


	/** call by onActivityResult from Activity when IMAGE_CROP_RESULT is received **/
	public static void onImageCropped(final AppActivity context, final LogoGrabApp mApp, Intent data) {
		// Resolves the cropped image with the same three cases as onImagePicked, but always goes
		// on to manageImageResult. Because the crop requests return-data, a result without a Uri
		// is read from the "data" bitmap extra.
		Uri image = null;
		String imagePath = null;
		// for capture photo
		if(data == null){
			DebugLog.v("onImageCropped data null");
			// use temporary file
			image = Uri.fromFile(new File(context.getExternalCacheDir(), "temp_me.jpg"));
			imagePath = new File(context.getExternalCacheDir(), "temp_me.jpg").getAbsolutePath();
		}
		// for photo pick
		else{
			image = data.getData();
			// Uri for pick 
			if(image != null) {
				// resolve local path
				DebugLog.v("onImageCropped data not null | image not null");
				imagePath = Utils.getRealPathFromURI(context, image);
			}
			// Bitmap for capture
			else {
				DebugLog.v("onImageCropped data not null | image null");
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				imagePath = createFileFromBitmap(context, bm);
			}
		}
		manageImageResult(context, mApp, imagePath);
	}

	
	/**
	 * Reads the EXIF orientation of imagePath on the calling thread. Any orientation other than
	 * 90, 180 or 270, including a missing tag (read as -1), leaves the angle at 0.
	 */
	private static void manageImageResult(final AppActivity context, final LogoGrabApp mApp, final String imagePath){
		//Getting the correct orientation
        ExifInterface exif;
        float degreeRotation = 0;
        try {
                exif = new ExifInterface(imagePath);
                switch(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)){
                case ExifInterface.ORIENTATION_ROTATE_90: degreeRotation = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degreeRotation = 270; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degreeRotation = 180; break;
                }
        } catch (IOException e) {
        	// Unreadable EXIF is reported, but the upload still goes ahead with no rotation.
        	context.error(e);
        }
        
        // Shows the spinner view, found by its resource name, before the background work starts.
        LogoGrabUtils.fadeIn(context, context.findViewById(CustomR.getResourceIdByName(context.getPackageName(), "id", "spinner")), 500);
    	
		AsyncTask<Object, Object, Object> t = new AsyncTask<Object, Object, Object>() {

			File f;
			@Override
			protected Object doInBackground(Object... params) {
				// The angle arrives as a boxed Float because execute(degreeRotation) autoboxes the
				// float.
				float degreeRotation = (Float) params[0];
				f = new File(imagePath);
				// temp image create when received
				File ftemp = new File(context.getExternalCacheDir(), "temp_me.jpg");
				try {
					//Conversion to correctly oriented Bitmap
					BitmapFactory.Options options = new BitmapFactory.Options();
					InputStream is = null;
					is = new FileInputStream(f);
					// A sample size of 2 decodes at half width and half height, a quarter of the
					// pixels; for example, a 4000x3000 photo becomes 2000x1500.
					options.inSampleSize = 2;
					Bitmap bm = BitmapFactory.decodeStream(is, null, options);
					is.close();
					
					Matrix matrix = new Matrix();
					matrix.postRotate(degreeRotation);
					// The rotation matrix swaps width and height for 90 or 270 degrees, so
					// 2000x1500 becomes 1500x2000, and the filter flag smooths the result.
					Bitmap bmr = Bitmap.createBitmap(bm, 0, 0,bm.getWidth(), bm.getHeight(), matrix, true);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bmr.compress(Bitmap.CompressFormat.JPEG, 80, bos);

					// save temp file
					createFileFromBitmap(context, bmr);

					// Both bitmaps are recycled once written to the file, which frees their pixel
					// memory before the network call.
					bm.recycle();
					bm = null;
					bmr.recycle();
					bmr = null;
					
					// send to server
					HttpHeaders requestHeaders = new HttpHeaders();
					// Asks the server to close the connection after this response.
					requestHeaders.set("Connection", "Close");
					requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
					MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
					// The rewritten temp file is sent as the multipart part named photoFile.
					parts.add("photoFile", new FileSystemResource(ftemp));
					final HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(parts, requestHeaders);

					// Passing true registers the default message converters, so the template can
					// write the multipart form and read the String body.
					RestTemplate restTemplate = new RestTemplate(true);
					// The logged-in user's id from mApp goes in the query string, after the server
					// URL prefix taken from LogoGrab.
					ResponseEntity<String> response = restTemplate.exchange(LogoGrab.getServerUrl()+"mobile-user-upload.app?action=uploadMobileUserPhoto&id="+mApp.getUserLoggedId(), HttpMethod.POST, requestEntity, String.class);
					DebugLog.i("**** response : "+response);
				}catch (Exception e) {
					// A missing file, or an upload the network or the server refused.
					DebugLog.e(e.getMessage());
				}
				// Runs after success or failure, so the temp file does not linger in the cache.
				if(ftemp.exists()){
					ftemp.delete();
				}

				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				((ProfileActivity) context).updateUserContent();
				super.onPostExecute(result);
			}
		};
		// Starts the background work, with the rotation angle as its only parameter.
		t.execute(degreeRotation);
	}
	
	/** perform cropping, result is received by method onImageCropped **/
	private static void performCrop(final AppActivity context, final LogoGrabApp mApp, final Uri picUri, final String imagePath){
	    try {
	    	// The crop is requested through an action string. When no activity handles it,
	    	// ActivityNotFoundException falls back to uploading the uncropped image.
	    	Intent cropIntent = new Intent("com.android.camera.action.CROP");
		    //indicate image type and Uri
		    cropIntent.setDataAndType(picUri, "image/*");
		    //set crop properties
		    cropIntent.putExtra("crop", "true");
		    //indicate aspect of desired crop
		    cropIntent.putExtra("aspectX", 1);
		    cropIntent.putExtra("aspectY", 1);
		    // Asks for a 1:1 crop scaled to 256x256 and returned as a bitmap in the "data" extra,
		    // which onImageCropped saves to temp_me.jpg.
		    cropIntent.putExtra("outputX", 256);
		    cropIntent.putExtra("outputY", 256);
		    cropIntent.putExtra("return-data", true);
		    //start the activity - we handle returning in onActivityResult
		    context.startActivityForResult(cropIntent, IMAGE_CROP_RESULT);
            
		}
		catch(ActivityNotFoundException anfe){
		    //display an error message
			context.error(anfe);
			manageImageResult(context, mApp, imagePath);
		}catch(Exception e){
			// Any other failure is only reported, so no upload takes place.
			context.error(e);
		}
	}
	

}
