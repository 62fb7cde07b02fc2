/*
 * Prepares a photo for upload and sends it to a server as a raw POST body, reporting progress
 * through a Handler. uploadImage decodes the file at reduced size into a JPEG temp file.
 * changeExifMetadata then writes a copy whose EXIF user comment holds the given JSON and whose GPS
 * tags hold the current location, and doUpload streams that copy on a worker thread. The handler
 * gets MSG_UPLOAD_STARTED and MSG_UPLOAD_PROGRESS once the transfer begins, and
 * MSG_UPLOAD_FINISHED on success and on caught failures. The response code and the parsed JSON
 * body are kept in fields for the caller to read.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.json.JSONObject;

public class PGImageUpload {

	private Activity mActivity;
	
	private File mSourceFile;
	private File mUploadFile;
	private Handler mUploadHandler;
	/**
	 * Set on the worker thread from the server status; stays 0 until an upload gets a response.
	 */
	private int mHttpResponseCode;
	/**
	 * Set only when the whole response body parses as JSON; otherwise it keeps its earlier value,
	 * which is null before any success.
	 */
	private JSONObject mHttpResponse;
	
	public JSONObject getHttpResponse() {
		
		return mHttpResponse;
	}
	
	public int getHttpResponseCode() {
		
		return mHttpResponseCode;
	}
		
	public PGImageUpload(Activity activity, Handler uploadHandler) {
		
		mActivity = activity;
		mUploadHandler = uploadHandler;
	}
	
	/**
	 * Decoding and the EXIF rewrite run on the calling thread; only the network transfer is
	 * threaded. If preparation throws, the error is logged and the handler receives
	 * MSG_UPLOAD_FINISHED, as for a failed transfer.
	 */
	public void uploadImage(final String uploadUrl, final String filePath, final JSONObject json) {

		try {
			
			File tempDir = mActivity.getCacheDir();
			// Both temp files live in the app cache directory; the upload thread deletes
			// mUploadFile after the response, while mSourceFile is removed only by deleteImage.
			mUploadFile = File.createTempFile("temp", ".jpg", tempDir);
			mSourceFile = File.createTempFile("original", ".jpg", tempDir);

			// Decoded with 512 by 512 as the requested bounds and re-encoded as JPEG at quality 80
			// into mSourceFile, which changeExifMetadata then reads.
			Bitmap bitmap = ImageManager.decodeSampledBitmapFromFile(mActivity, filePath, 512, 512);
			FileOutputStream fileOutputStream = new FileOutputStream(mSourceFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
			fileOutputStream.close();
			changeExifMetadata(json);
			doUpload(uploadUrl);

		} catch (Exception e) {
			DebugLog.e(e);
			mUploadHandler.sendEmptyMessage(MSG_UPLOAD_FINISHED);
		}
	}

	public void deleteImage() {
		
		// A field is cleared only when its delete succeeds; the upload thread deletes mUploadFile
		// without clearing it, so a later call gets false from delete and leaves that field set.
		if (mUploadFile != null && mUploadFile.delete()) {
			mUploadFile = null;
			DebugLog.d("mUploadFile deleted.");
		}
		if (mSourceFile != null && mSourceFile.delete()) {
			mSourceFile = null;
			DebugLog.d("mSourceFile deleted.");
		}
	}
	
	
	private void changeExifMetadata(JSONObject json)
			throws IOException, ImageReadException, ImageWriteException {
		
		OutputStream os = null;
		try {
			JpegImageMetadata metadata = (JpegImageMetadata)Sanselan.getMetadata(mSourceFile);
			TiffOutputSet outputSet = null;

			// if file does not contain any exif metadata, we create an empty
			// set of exif metadata. Otherwise, we keep all of the other
			// existing tags.
			if (null != metadata) {
				TiffImageMetadata exif = metadata.getExif();

				if (null != exif) {
					outputSet = exif.getOutputSet();
				}
			}

			if (null == outputSet) {
				outputSet = new TiffOutputSet();
			}
			
			// getBytes uses the platform default charset, and the byte count is passed as the
			// field length.
			byte[] ascii = json.toString().getBytes();
			
			TiffOutputField myField = new TiffOutputField(ExifTagConstants.EXIF_TAG_USER_COMMENT, TiffFieldTypeConstants.FIELD_TYPE_ASCII, ascii.length, ascii);

			
			final TiffOutputDirectory exifDirectory = outputSet.getOrCreateExifDirectory();
			
			// make sure to remove old value if present (this method will not fail if the tag does not exist)
			exifDirectory.removeField(ExifTagConstants.EXIF_TAG_USER_COMMENT);
			exifDirectory.add(myField);
			
			// When there is no LocationManager instance or location is disabled, the GPS tags are
			// written as 0.0, 0.0.
			LocationHolder locationHolder = new LocationHolder();
			locationHolder.latitude = 0.0;
			locationHolder.longitude = 0.0;
			LocationManager locationMgr = LocationManager.getInstance();
			if(locationMgr != null){
				if(locationMgr.isLocationEnabled()) {
					locationHolder.latitude = locationMgr.getCurrentLatitude();
					locationHolder.longitude = locationMgr.getCurrentLongitude();
				}
			}
			
			// Sanselan takes longitude first, then latitude.
			outputSet.setGPSInDegrees(locationHolder.longitude, locationHolder.latitude);
			os = new FileOutputStream(mUploadFile);
			os = new BufferedOutputStream(os);

			// Copies the JPEG image data unchanged from mSourceFile and writes it, with the new
			// EXIF set, into mUploadFile.
			new ExifRewriter().updateExifMetadataLossless(mSourceFile, os, outputSet);

			os.close();
		
		} finally {
			
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					DebugLog.e(e);
				}
			}
		}
	}

	/**
	 * Upload image in a new Thread and send progress status to the given upload handler.
	 */
	private void doUpload(final String uploadUrl) {

		Thread t = new Thread(new Runnable() {
			
			public void run() {
				
				HttpURLConnection conn = null;
				try {
					URL url = new URL(uploadUrl);
					conn = (HttpURLConnection)url.openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Accept_Language", "en-US");
					conn.setRequestProperty("Content-Type", "application/x-binary");

					int uploadSize = (int) mUploadFile.length();
					// Fixed-length mode sends the known file size as Content-Length and streams
					// the body instead of buffering it; the int cast limits this to files under 2
					// GB.
					conn.setFixedLengthStreamingMode(uploadSize);
					OutputStream os = new DataOutputStream(conn.getOutputStream());
					byte[] buffer = new byte[1024];
					int n;
					Message msg = new Message();
					msg.what = MSG_UPLOAD_STARTED;
					// obj carries the total size in bytes, and each progress message carries the
					// running total, so a 2500-byte file reports 2500, then 1024, 2048 and 2500.
					msg.obj = uploadSize;
					mUploadHandler.sendMessage(msg);
					
					FileInputStream fis = new FileInputStream(mUploadFile);
					
					int uploaded = 0;
					try {
						while ((n = fis.read(buffer)) != -1) {
							
							uploaded += n;
							os.write(buffer, 0, n);
							os.flush();
							
							msg = new Message();
							msg.what = MSG_UPLOAD_PROGRESS;
							msg.obj = uploaded;
							mUploadHandler.sendMessage(msg);
						}
					} finally {
						fis.close();
					}
					
					// getInputStream throws for error statuses, and a body that is not valid JSON
					// throws too; both send control to the outer catch, which still reports
					// MSG_UPLOAD_FINISHED.
					mHttpResponseCode = conn.getResponseCode();
					InputStream in = conn.getInputStream();
					StringBuffer httpResponse = new StringBuffer();
					
					try {
						
						InputStreamReader reader = new InputStreamReader(in, "UTF-8");
						while((n = reader.read()) != -1) {
							// The response is decoded as UTF-8, one char at a time.
							httpResponse.append((char)n);
						}
						mHttpResponse = new JSONObject(httpResponse.toString());
						
						DebugLog.d("HTTP httpResponse: " + httpResponse.toString());
						
					} finally {
						
						DebugLog.d(conn.getResponseMessage());
						conn.disconnect();
						in.close();
						// Deletes the upload copy but leaves mUploadFile pointing at it.
						if (mUploadFile != null && mUploadFile.delete()) {
							DebugLog.d("mUploadFile deleted.");
						}
					}
					
					mUploadHandler.sendEmptyMessage(MSG_UPLOAD_FINISHED);

				} catch (Exception ex) {
					ex.printStackTrace();
					// FINISHED is sent before the error stream is read, so the handler may act
					// before that output is printed.
					mUploadHandler.sendEmptyMessage(MSG_UPLOAD_FINISHED);
					// read and print the error stream
					if (conn != null) {
						try {
							// getErrorStream returns null when the server sent no error body;
							// consumeResponseStream then hits a NullPointerException on read and
							// only prints it.
							InputStream es = conn.getErrorStream();
							consumeResponseStream(es);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		t.start();
	}
	
	/**
	 * Read all available bytes on the given stream and close it.
	 */
	private void consumeResponseStream(InputStream in) throws IOException {
		
		try {
			byte[] buf = new byte[1024];
			int n;
			// Reads to the end of the stream, printing each chunk to standard output decoded with
			// the default charset.
			while ((n = in.read(buf)) > -1) {
				
				System.out.print(new String(buf, 0, n));
			}
			System.out.println();
			in.close();
			
		} catch (NullPointerException e) {
			
			e.printStackTrace();
		}
	}
	
	private class LocationHolder {
		public double latitude;
		public double longitude;
	}
	
	// progress status codes
	static final int MSG_UPLOAD_STARTED = 1;
	static final int MSG_UPLOAD_PROGRESS = 2;
	static final int MSG_UPLOAD_FINISHED = 3;
}
