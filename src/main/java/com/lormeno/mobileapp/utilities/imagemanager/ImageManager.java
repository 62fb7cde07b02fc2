package com.lormeno.mobileapp.utilities.imagemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.cache.CacheUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.entity.mime.content.ByteArrayBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <code>ImageManager</code> manages different image requests. The class manages
 * downloading, caching and loading images.
 */
public final class ImageManager {

	/**
	 * The maximum image size to upload to the webservice.
	 */
	public static final int MAX_IMAGE_UPLOAD_SIZE = 800;

	/**
	 * Side lengths chosen by setupImageSizes from available memory. The medium size becomes
	 * AppConstants.imageMediumSize and the thumbnail size becomes AppConstants.imageThumbnailSize.
	 */
	private static final int IMG_SMALL_SIZE = 200;
	private static final int IMG_MEDIUM_SIZE = 600;
	private static final int IMG_LARGE_SIZE = 1200;

	private static final int IMG_SMALL_THUMBNAIL_SIZE = 100;
	private static final int IMG_MEDIUM_THUMBNAIL_SIZE = 220;
	private static final int IMG_LARGE_THUMBNAIL_SIZE = 440;

	/**
	 * The single Picasso instance shared by every load. It stays null until init succeeds, either
	 * directly or lazily through verify.
	 */
	private static Picasso sPicasso;

	/**
	 * Holds the output of the pending capture. openPGCameraApp sets it before launching the
	 * camera, and processActivityResult sets it for the smart camera. The result side reads it
	 * back, so only one capture can be outstanding at a time.
	 */
	public static Uri sOutputFileUri;

	/**
	 * <code>ImageLoadListener</code> listens image download callback.
	 */
	public interface ImageLoadListener {
		void onError();

		void onSuccess();
	}

	private ImageManager() {
	}

	/**
	 * Initializes ImageManager class. <code>init</code> has to be called before
	 * call any ImageManager methods.
	 * 
	 * @param context
	 *            the application context.
	 * @param indicators
	 *            if true, enables Picasso debugging.
	 */
	public static boolean init(Context context, boolean indicators) {

		// Initializes the caches and builds the shared Picasso on first use. It returns false only
		// for a null context.
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "init()", context,
					"---");
		}

		if (context == null) {
			return false;
		}
		// The cache must exist before the builder runs, because the builder takes
		// CacheUtils.sImageCache as Picasso's memory cache.
		CacheUtils.initCache(context);

		// Only the first successful call builds Picasso. Later calls re-run cache setup but keep
		// the existing instance, so their indicators value has no effect.
		if (sPicasso == null) {
			sPicasso = new Picasso.Builder(context)
					.memoryCache(CacheUtils.sImageCache)
					.downloader(new ImageDownloader(context)).build();

			sPicasso.setDebugging(indicators);
		}

		return true;
	}

	/**
	 * <code>trimMemoryCache</code> frees memory cache used by the caller.
	 */
	public static void trimMemoryCache() {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "trimMemoryCache()",
					"---");
		}

		if (CacheUtils.sImageCache != null) {
			// This is the same object handed to Picasso as its memory cache, so Picasso's cached
			// bitmaps are dropped too.
			CacheUtils.sImageCache.clear();
		}
		System.gc();
	}

	/**
	 * <code>clearCache</code> clears the image caches.
	 */
	public static void clearCache() {
		CacheUtils.clearCache();
	}

	/**
	 * <code>verify</code> verifies the <code>imageView</code> and
	 * <code>target</code>, then initializes ImageManager instance.
	 * 
	 * @param imageView
	 *            the image view to load the image into.
	 * @param target
	 *            the image source to check.
	 * @return true if the parameter are valid
	 */
	private static boolean verify(ImageView imageView, Object target) {

		// Returns true only when both arguments are usable and Picasso is ready, building it on
		// demand if needed.
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "verify()", imageView,
					target, "---");
		}

		// An empty string is rejected before the null check, so "" never reaches Picasso.
		if (target instanceof String && TextUtils.isEmpty((String) target)) {
			return false;
		}

		if ((imageView != null) && (target != null)) {
			if (sPicasso != null) {
				return true;
			} else {
				Context context = imageView.getContext();
				if (context != null) {
					// Lazy init uses the application context so the static Picasso holds no
					// reference to the view's activity.
					return init(context.getApplicationContext(), false);
				}
			}
		}
		return false;
	}

	/**
	 * <code>loadImage</code> loads the image from the specified HTTP url into
	 * the <code>imageView</code> parameter.
	 * 
	 * @param imageView
	 *            the image view to set the image into.
	 * @param url
	 *            it is the HTTP url of the image.
	 */
	public static void loadImage(ImageView imageView, String url) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++",
					"loadImage(imageView, url)", imageView, url,
					"---");
		}

		// The URL is normalized first, so the empty-string check in verify sees the validated
		// value.
		url = ImageUtils.validateUrl(url);
		if (verify(imageView, url)) {
			sPicasso.load(url).into(imageView);
		}
	}

	/**
	 * <code>loadImage</code> loads the image from the specified url into the
	 * <code>imageView</code> parameter.
	 * 
	 * @param imageView
	 *            the image view to set the image into.
	 * @param url
	 *            it is the HTTP url of the image.
	 * @param listener
	 *            notifies caller of the image request is in success or error.
	 */
	public static void loadImage(ImageView imageView, String url,
			ImageLoadListener listener) {
		// A radius of 0 fails the > 0 test, so no rounding is applied.
		loadImage(imageView, url, 0, listener);
	}

	/**
	 * <code>loadImage</code> loads the image from the specified HTTP url into
	 * the <code>imageView</code> parameter.
	 * 
	 * @param imageView
	 *            the image view to set the image into.
	 * @param url
	 *            it is the HTTP url of the image.
	 * @param roundedCornerRadius
	 *            the rounded coner of the image view.
	 */
	public static void loadImage(ImageView imageView, String url,
			float roundedCornerRadius) {
		loadImage(imageView, url, roundedCornerRadius, null);
	}

	/**
	 * <code>loadImage</code> loads the image from the specified HTTP url into
	 * the <code>imageView</code> parameter.
	 * 
	 * @param imageView
	 *            the image view to set the image into.
	 * @param url
	 *            it is the HTTP url of the image.
	 * @param roundedCornerRadius
	 *            the rounded coner of the image view.
	 * @param listener
	 *            notifies caller of the image request is in success or error.
	 */
	public static void loadImage(ImageView imageView, String url,
			float roundedCornerRadius, ImageLoadListener listener) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++",
					"loadImage(imageView, url, roundedCornerRadius, listener)",
					imageView, url, roundedCornerRadius, listener,
					"---");
		}

		url = ImageUtils.validateUrl(url);
		if (verify(imageView, url)) {
			Callback callBack = getCallBack(listener);

			// In this overload the radius is truncated to int; for example, 4.7 becomes 4.
			if (roundedCornerRadius > 0) {
				sPicasso.load(url)
						.transform(
								new RoundedCornersTransformation(
										(int) roundedCornerRadius)).noFade()
						.into(imageView, callBack);
			} else {
				sPicasso.load(url).noFade().into(imageView, callBack);
			}
		}
	}

	/**
	 * <code>loadImage</code> loads the image from the specified HTTP url into
	 * the <code>imageView</code> parameter.
	 * 
	 * @param imageView
	 *            the image view to set the image into.
	 * @param url
	 *            it is the HTTP url of the image.
	 * @param width
	 *            the width to resize the image to
	 * @param height
	 *            the height to resize the image to
	 * @param roundedCornerRadius
	 *            the rounded coner of the image view.
	 * @param listener
	 *            notifies caller of the image request is in success or error.
	 */
	public static void loadImage(ImageView imageView, String url, int width,
			int height, float roundedCornerRadius, ImageLoadListener listener) {

		if (DebugLog
				.isInDebugMode()) {
			DebugLog.v(
					"+++",
					"loadImage(imageView, url, width, height,roundedCornerRadius, listener)",
					imageView, url, width, height, roundedCornerRadius,
					listener, "---");
		}

		// Resizing happens only when both dimensions are positive. If either is zero or negative,
		// both are ignored and the unsized load runs instead.
		if ((width > 0) && (height > 0)) {
			url = ImageUtils.validateUrl(url);
			if (verify(imageView, url)) {
				Callback callBack = getCallBack(listener);
				if (roundedCornerRadius > 0) {
					sPicasso.load(url).resize(width, height)
							.transform(new RoundedCornersTransformation(roundedCornerRadius))
							.noFade().into(imageView, callBack);
				} else {
					sPicasso.load(url).resize(width, height).noFade()
							.into(imageView, callBack);
				}
			}
		} else {
			// The fallback validates the URL itself, so it is not validated here first.
			loadImage(imageView, url, roundedCornerRadius, listener);
		}
	}

	/**
	 * <code>loadImage</code> will load the image from a url, URI or file.
	 * 
	 * @param imageView
	 *            the image view to set the image into.
	 * @param target
	 *            it can be a url <code>String</code>, a <code>Uri</code> or a
	 *            <code>File</code>. It can be null.
	 * @param imageCornerRadius
	 *            the rounded coner of the image view.
	 */
	public static void loadImage(ImageView imageView, Object target,
			float imageCornerRadius) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++",
					"loadImage(object, target)", imageView, target,
					imageCornerRadius, "---");
		}

		// Unlike the other overloads, this one skips validateUrl and verify, so init must already
		// have run. Targets other than String, Uri or File are ignored.
		if ((target != null) && (imageView != null)) {
			DebugLog.d(target.getClass().getSimpleName());
			if (imageCornerRadius > 0) {
				if (target instanceof String) {
					sPicasso.load((String) target)
							.noFade()
							.transform(
									new RoundedCornersTransformation(
											imageCornerRadius)).into(imageView);
				} else if (target instanceof Uri) {
					// Uri targets always go through loadLocalImage, which applies the file's
					// rotation and handles the radius itself, in both branches.
					loadLocalImage(imageView, (Uri) target, imageCornerRadius);
				} else if (target instanceof File) {
					sPicasso.load((File) target).noFade()
							.transform(new RoundedCornersTransformation(imageCornerRadius))
							.into(imageView);
				}

			} else {
				if (target instanceof String) {
					sPicasso.load((String) target).noFade().into(imageView);
				} else if (target instanceof Uri) {
					loadLocalImage(imageView, (Uri) target, imageCornerRadius);
				} else if (target instanceof File) {
					sPicasso.load((File) target).noFade().into(imageView);
				}
			}
		}
	}

	/**
	 * <code>loadLocalImage</code> loads the image from the specified path to
	 * <code>imageView</code>.
	 * 
	 * @param imageView
	 *            the view to set the image.
	 * @param imageUri
	 *            it is the path of the image on file system.
	 * @param rounedCornerRadius
	 *            the rounded corner of the image.
	 */
	public static void loadLocalImage(ImageView imageView, Uri imageUri,
			float rounedCornerRadius) {

		// Resolves the Uri to a file and loads it upright. Only OutOfMemoryError is caught; other
		// exceptions reach the caller.
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "loadLocalImage()",
					imageView, imageUri, rounedCornerRadius,
					"---");
		}

		if (imageView == null || imageUri == null) {
			return;
		}

		try {
			Context ctx = imageView.getContext();
			File imageFile = ImageUtils.getFileFromURI(ctx, imageUri);
			DebugLog.d(imageFile);
			// Picasso applies rotate() before custom transformations, so the corners are rounded
			// on the already-rotated image.
			float rotation = ImageUtils.getImageRotation(imageFile);

			if (DebugLog.isInDebugMode()) {
				DebugLog.d("Image Rotation", rotation);
			}

			if (rounedCornerRadius > 0) {

				sPicasso.load(imageFile).noFade().rotate(rotation)
						.transform(new RoundedCornersTransformation(rounedCornerRadius))
						.into(imageView);
			} else {
				sPicasso.load(imageFile).noFade().rotate(rotation).into(imageView);
			}
		} catch (OutOfMemoryError e) {
			DebugLog.ex(e, "Uh oh, OOM");
		}
	}

	/**
	 * <code>loadImage</code> loads the image from the specified path into the
	 * <code>imageView</code> parameter.
	 * 
	 * @param imageView
	 *            the image view to set the image into.
	 * @param imagePath
	 *            it is the path of the image on file system.
	 */
	public static void loadImage(ImageView imageView, File imagePath) {
		loadImage(imageView, imagePath, null);
	}

	/**
	 * <code>loadImage</code> loads the image from the specified path into the
	 * <code>imageView</code> parameter.
	 * 
	 * @param imageView
	 *            the image view to set the image into.
	 * @param imagePath
	 *            it is the path of the image on file system.
	 * @param listener
	 *            notifies caller of the image request is in success or error.
	 */
	public static void loadImage(ImageView imageView, File imagePath,
			ImageLoadListener listener) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "loadImage()",
					imageView, imagePath, listener, "---");
		}

		if (verify(imageView, imagePath)) {
			Callback callBack = getCallBack(listener);
			sPicasso.load(imagePath).noFade().into(imageView, callBack);
		}
	}

	/**
	 * <code>loadImage</code> loads an image from the specified URL.
	 * 
	 * @param context
	 *            the context.
	 * @param url
	 *            the URL of the image.
	 */
	public static void loadImage(Context context, String url) {
		if (context != null) {
			// The view is never attached to a layout; the request only fetches the image into
			// Picasso's caches. There is no verify here, so init must have run.
			ImageView imageView = new ImageView(context);
			sPicasso.load(url).noFade().into(imageView);
		}
	}

	/**
	 * <code>loadImageByLocalUri</code> loads an image from file system by the
	 * specified content URI.
	 * 
	 * @param context
	 *            the context.
	 * @param localContentUri
	 *            the string of UIR string.
	 * @return A <code>Bitmap</code> of the image or <code>null</code> if an
	 *         error occurred.
	 * @see ImageManager#loadLocalImage(ImageView, Uri, float)
	 */
	public static Bitmap loadImageByLocalUri(Context context,
			String localContentUri) {
		try {
			// Any parse failure, including a null string, is logged and yields null.
			Uri url = Uri.parse(localContentUri);
			return loadImageByLocalUri(context, url);
		} catch (Exception e) {
			DebugLog.ex(e);
		}
		return null;
	}

	/**
	 * <code>loadImageByLocalUri</code> loads an image from file system by the
	 * specified content URI.
	 * 
	 * @param context
	 *            the context.
	 * @param localContentUri
	 *            the local content URI.
	 * @return A <code>Bitmap</code> of the image or <code>null</code> if an
	 *         error occurred.
	 * @see ImageManager#loadLocalImage(ImageView, Uri, float)
	 */
	public static Bitmap loadImageByLocalUri(Context context,
			Uri localContentUri) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "loadImageByLocalUri()",
					context, localContentUri, "---");
		}

		try {
			File imageFile = ImageUtils
					.getFileFromURI(context, localContentUri);
			// decodeFile returns null for an unreadable file; rotateImage then returns null as
			// well.
			Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
			int rotation = ImageUtils.getImageRotation(imageFile);
			// Caps the result at 200 * 4 = 800 pixels, the same number as MAX_IMAGE_UPLOAD_SIZE.
			return rotateImage(bitmap, rotation, IMG_SMALL_SIZE * 4);
		} catch (Exception e) {
			DebugLog.ex(e);
		} catch (OutOfMemoryError er) {
			DebugLog.ex(er, "Uh oh, OOM");
		}

		return null;
	}

	/**
	 * <code>getBitmapFromCache</code> loads the image out of in-memory/file
	 * cahce of the specified URI.
	 * 
	 * @param fileUri
	 *            the URI of the image
	 * @return A <code>Bitmap</code> of the image if found; <code>null</code> is
	 *         returned otherwise.
	 */
	public static Bitmap getBitmapFromCache(String fileUri) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++",
					"getBitmapFromCache()", fileUri, "---");
		}

		Bitmap bitmap = null;
		String url = ImageUtils.validateUrl(fileUri);

		// The memory cache is keyed by the validated URL, not the raw fileUri.
		if ((CacheUtils.sImageCache != null) && (!TextUtils.isEmpty(url))) {
			bitmap = CacheUtils.sImageCache.get(url);
		}

		if (bitmap == null) {
			if (CacheUtils.sDiskCache != null) {
				try {
					// Any exception here, including a missing entry, is logged and leaves bitmap
					// null so the next fallback runs.
					bitmap = CacheUtils.sDiskCache.getBitmap(url).getBitmap();
				} catch (Exception e) {
					DebugLog.ex(e);
				}
			}
		}

		// fall back to decoding the original, unvalidated path
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(fileUri);
		}
		return bitmap;
	}

	/**
	 * <code>saveFromCacheToFile</code> loads and saves cached bitmap to a file.
	 * 
	 * @param fileUri
	 *            the URI of the image to load into.
	 * @param savefilePath
	 *            the file name, relative to the DCIM directory, to save into.
	 * @return The absolute path of the saved file; <code>null</code> is
	 *         returned otherwise.
	 * @see ImageManager#getBitmapFromCache(String)
	 */
	public static String saveFromCacheToFile(String fileUri,
			String savefilePath) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++",
					"saveFromCacheToFile()", fileUri, savefilePath,
					"---");
		}

		String absolutePath = null;
		FileOutputStream output = null;
		// The bitmap is looked up before the path check, so an empty savefilePath still costs a
		// lookup.
		Bitmap bitmap = getBitmapFromCache(fileUri);

		try {
			if ((bitmap != null) && (!TextUtils.isEmpty(savefilePath))) {
				File photoFile = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
						savefilePath);

				// An existing file is overwritten.
				if (photoFile.exists() || photoFile.createNewFile()) {

					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					// The image is always re-encoded as JPEG at quality 80, whatever the source
					// format, and buffered fully in memory before writing. For example, an image
					// saved under name "x.png" still holds JPEG bytes.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
					byte[] imageByteArr = bytes.toByteArray();
					output = new FileOutputStream(photoFile);
					output.write(imageByteArr);
					// The path is set only after the write succeeds. Any exception leaves it null,
					// and that null is what the method returns.
					absolutePath = photoFile.getAbsolutePath();
				}
			}
		} catch (Exception e) {
			DebugLog.ex(e);
		} finally {
			// Closed in finally so a failed write still releases the file handle.
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				DebugLog.ex(e);
			}
		}

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("---", absolutePath);
		}

		return absolutePath;
	}

	/**
	 * <code>rotateImage</code> roatates the specified bitmap.
	 * 
	 * @param bitmap
	 *            the bitmap to rotate.
	 * @param degree
	 *            it is the degress to rotate.
	 * @param maxSize
	 *            the max size of the bitmap.
	 * @return <code>null</code> if the parameter <code>bitmap</code> is null;
	 *         otherwise the bitmap is returned with rotated degree.
	 */
	public static Bitmap rotateImage(Bitmap bitmap, int degree,
			double maxSize) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "rotateImage()",
					bitmap, degree, maxSize, "---");
		}

		return ImageUtils.rotateImage(bitmap, degree, maxSize);
	}

	/**
	 * <code>roundImageCorners</code> places round corners on the specified
	 * bitmap.
	 * 
	 * @param bitmap
	 *            the bitmap object.
	 * @param roundedCornerRadius
	 *            the rounded corner radius in pixels.
	 * 
	 * @return Bitmap A <code>Bitmap</code> with rounded corners.
	 */
	public static Bitmap roundImageCorners(Bitmap bitmap, int roundedCornerRadius) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++",
					"roundImageCorners(bitmap)", bitmap, roundedCornerRadius,
					"---");
		}

		return ImageUtils.roundCorners(bitmap, roundedCornerRadius);
	}

	/**
	 * <code>roundImageCorners</code> places round corners on the specified
	 * drawable.
	 * 
	 * @param drawable
	 *            the bitmap object.
	 * @param roundedCornerRadius
	 *            the rounded corner radius in pixels.
	 * 
	 * @return A <code>Bitmap</code> with rounded corners.
	 */
	public static Bitmap roundImageCorners(Drawable drawable,
			float roundedCornerRadius) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++",
					"roundImageCorners(drawable)", drawable,
					roundedCornerRadius, "---");
		}

		return ImageUtils.roundCorners(drawable, roundedCornerRadius, 0, 0);
	}

	/**
	 * <code>roundImageCorners</code> places round corners on the specified
	 * drawable.
	 * 
	 * @param drawable
	 *            the bitmap object.
	 * @param roundedCornerRadius
	 *            the rounded corner radius in pixels.
	 * @param minWidth
	 *            the minimum width of the image
	 * @param minHeight
	 *            the minimum height of the image
	 * 
	 * @return A <code>Bitmap</code> with rounded corners.
	 */
	public static Bitmap roundImageCorners(Drawable drawable,
			float roundedCornerRadius, int minWidth, int minHeight) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++",
					"roundImageCorners(drawable)", drawable,
					roundedCornerRadius, "---");
		}

		return ImageUtils.roundCorners(drawable, roundedCornerRadius,
				minWidth, minHeight);
	}

	/**
	 * <code>decodeSampledBitmapFromBitmap</code> decodes large bitmap into an
	 * existing bitmap.
	 * 
	 * @param bitmap
	 *            the bitmap object.
	 * @param width
	 *            the width of the image
	 * @param height
	 *            the height of the image
	 * @param rotation
	 *            it defines the image rotation.
	 * @return A <code>Bitmap</code> that is sampled from the original bitmap.
	 */
	public static Bitmap decodeSampledBitmapFromBitmap(Bitmap bitmap,
			int width, int height, int rotation) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v(
					"+++",
					"decodeSampledBitmapFromBitmap()",
					bitmap, width,
					height, rotation, "---");
		}

		return ImageUtils.decodeSampledBitmapFromBitmap(bitmap, width,
				height, rotation);
	}

	/**
	 * <code>decodeSampledBitmapFromFile</code> loads image into bitmap.
	 * 
	 * @param ctx
	 *            an instance of <code>Context</code>.
	 * @param imagePath
	 *            a path of the image.
	 * @param width
	 *            the width of the image
	 * @param height
	 *            the height of the image
	 * @return A <code>Bitmap</code> that is sampled from the original bitmap.
	 */
	public static Bitmap decodeSampledBitmapFromFile(Context ctx,
			String imagePath, int width, int height) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++",
					"decodeSampledBitmapFromFile()", ctx, imagePath,
					width, height, "---");
		}

		// Non-positive sizes fall back to the medium size chosen by setupImageSizes. For example,
		// width 0 on the middle memory tier becomes 600.
		width = (width < 1) ? AppConstants.imageMediumSize : width;
		height = (height < 1) ? AppConstants.imageMediumSize : height;
		return ImageUtils.decodeSampledBitmapFromFile(ctx, imagePath,
				width, height);
	}

	/**
	 * <code>getBitmapFromSelectPhotoIntent</code> gets a bitmap image from the
	 * intent that is used to get image from photo album.
	 * 
	 * @param ctx
	 *            the context that starts the intent for the results.
	 * @param imageReturnedIntent
	 *            the result data from the intent.
	 * @return A <code>Bitmap</code> of the selected image from photo album.
	 */
	public static Bitmap getBitmapFromSelectPhotoIntent(Context ctx,
			Intent imageReturnedIntent) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++",
					"getBitmapFromSelectPhotoInent()", ctx,
					imageReturnedIntent, "---");
		}

		return ImageUtils.getBitmapFromSelectPhotoIntent(ctx, imageReturnedIntent);
	}

	/**
	 * <code>getImageDataByteArrayByURL</code> gets byte array data from image
	 * URL.
	 * 
	 * @param ctx
	 *            an application context.
	 * @param url
	 *            url of the image
	 * @param maxResizeSize
	 *            the maximum size to resize the image to.
	 * @return A <code>ByteArrayBody</code> of the image data.
	 */
	public static ByteArrayBody getImageDataByteArrayByURL(Context ctx, String url,
			int maxResizeSize) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++",
					"getImageDataByteArrayByUrl()", ctx, url, maxResizeSize,
					"---");
		}

		return ImageUtils.getImageDataByteArrayByURL(ctx, url, maxResizeSize);
	}

	/**
	 * <code>getImageDataByteArray</code> gets a byte array of the image.
	 * 
	 * @param url
	 *            the image URL.
	 * @param requiredQuality
	 *            the maximum size required for quality;
	 * @return A <code>ByteArrayBody</code> of the image data.
	 */
	public static ByteArrayBody getImageDataByteArray(String url,
			int requiredQuality) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++",
					"getImageDataByteArray()", url, requiredQuality,
					"---");
		}

		// The URL is validated here, not inside ImageUtils.getImageDataByteArray, so callers may
		// pass it raw.
		url = ImageUtils.validateUrl(url);
		return ImageUtils.getImageDataByteArray(url, requiredQuality);
	}

	/**
	 * <code>cancelRequest</code> cancels an existing image request for the
	 * specified image view.
	 * 
	 * @param imageView
	 *            the image view to cancel the request.
	 */
	public static void cancelRequest(ImageView imageView) {

		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "cancelRequest()",
					imageView, "---");
		}

		if ((sPicasso != null) && (imageView != null)) {
			sPicasso.cancelRequest(imageView);
		}
	}

	/**
	 * <code>getCallBack</code> gets the <code>Callback</code> instance that is
	 * associated with the specified <code>ImageLoadListener</code> instance.
	 * 
	 * @param listener
	 *            an instance of <code>ImageLoadListener</code>.
	 * @return A <code>Callback</code> instance that is associated with the
	 *         specified <code>ImageLoadListener</code> instance.
	 */
	private static Callback getCallBack(final ImageLoadListener listener) {
		// The wrapper tolerates a null listener, so callers may omit one and still pass a Callback
		// to Picasso.
		Callback callBack = new Callback() {

			@Override
			public void onSuccess() {

				if (DebugLog.isInDebugMode()) {
					DebugLog.v("+++",
							"onSuccess()", "---");
				}

				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onError() {

				if (DebugLog.isInDebugMode()) {
					DebugLog.v("+++", "onError()",
							"---");
				}

				if (listener != null) {
					listener.onError();
				}
			}
		};
		return callBack;
	}

	/**
	 * <code>processActivityResult</code> processes all actions and logic for a
	 * given request from other activities.
	 * 
	 * @param activity
	 *            an instance of activity that requests an image.
	 * @param imageRetriever
	 *            the retriever to notify of the retrieved image.
	 * @param requestCode
	 *            the request code.
	 * @param resultCode
	 *            the result code of the operation.
	 * @param data
	 *            the embed image data.
	 * 
	 * @return The processed result <code>Intent</code>, or <code>null</code>.
	 */
	public static Intent processActivityResult(Activity activity,
			ImageRetriever imageRetriever, int requestCode, int resultCode,
			Intent data) {

		boolean notify = false;

		// Only RESULT_OK is handled; otherwise data is returned unchanged and the retriever is not
		// notified.
		if (activity != null && resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
            // Camera results carry no payload here; the captured image is at sOutputFileUri, which
            // was set before launch.
            case ImageRetriever.IMAGE_REQUEST_OPEN_CAMERA:
            case ImageRetriever.IMAGE_REQUEST_OPEN_PG_CAMERA:
	            DebugLog.d("Captured image");
	            notify = true;
	            break;

            case ImageRetriever.IMAGE_REQUEST_OPEN_GALLERY:
	            DebugLog.d("Selected image");
	            notify = true;
	            // The decoded bitmap travels back as an extra under KEY_IMAGE_DATA. If decoding
	            // fails, data becomes null, but the retriever is still notified with that null.
	            Bitmap bitmap = getBitmapFromSelectPhotoIntent(activity, data);
	            if (bitmap != null) {
	                data.putExtra(ImageRetriever.KEY_IMAGE_DATA, bitmap);
	            } else {
	                data = null;
	            }

	            break;
            case ImageRetriever.IMAGE_REQUEST_OPEN_SMART_CAMERA:
	            String filePath = data.getStringExtra("key_smartcamera_filepath");
	            DebugLog.d("Internal cam image: filePath=" + filePath);
	            // The stored Uri is parsed from a plain file path, with no scheme. data is nulled
	            // so the caller reads sOutputFileUri instead.
	            sOutputFileUri = Uri.parse(new File(filePath).toString());
	            data = null;
	            notify = true;
	            break;
            default:
	            // unknown action..
	            break;
			}
		}

		// Notification happens only for recognized request codes; unknown codes return data
		// untouched.
		if (notify && imageRetriever != null) {
			imageRetriever.imageRetrieved(data);
		}

		return data;
	}

	/**
	 * Picks image sizes from available memory. For example, 400000000 falls in the middle tier,
	 * giving medium size 600 and thumbnails 220.
	 */
	public static void setupImageSizes(Context context) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setupImageSizes()", context,
					"---");
		}

		if (context != null) {
			long availableMemory = AppUtility.getAvailableMemory(context);
			DebugLog.d("availableMemory", availableMemory);
			// Upper bounds are inclusive: exactly 300000000 takes the small tier, and exactly
			// 520000000 still takes the medium tier.
			if (availableMemory <= 300000000) {
				AppConstants.imageMediumSize = IMG_SMALL_SIZE;
				AppConstants.imageThumbnailSize = IMG_SMALL_THUMBNAIL_SIZE;

			} else if (availableMemory <= 520000000) {
				AppConstants.imageMediumSize = IMG_MEDIUM_SIZE;
				AppConstants.imageThumbnailSize = IMG_MEDIUM_THUMBNAIL_SIZE;

			} else {
				AppConstants.imageMediumSize = IMG_LARGE_SIZE;
				AppConstants.imageThumbnailSize = IMG_LARGE_THUMBNAIL_SIZE;
			}

			DebugLog.d("imageCaptureSize=", AppConstants.imageMediumSize, "imageThumbnail=",
					AppConstants.imageThumbnailSize);
		}
	}
}
