package com.lormeno.mobileapp.utilities.imagemanager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import cz.msebera.android.httpclient.entity.mime.content.ByteArrayBody;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

/**
 * Utility class for dealing with various image operations.
 */
public final class ImageUtils
{
    private static final int MAX_DIM_SIZE = 1024;
    /**
     * Images picked from the gallery are decoded and then fitted inside 600x800, keeping their
     * aspect ratio.
     */
    private static final int MAX_IMAGE_WIDTH = 600;
    private static final int MAX_IMAGE_HEIGHT = 800;
    /**
     * JPEG quality, on the 0-100 scale, for the encoded image bodies.
     */
    private static final int IMAGE_QUALITY = 80;

    /**
     * removeImageFileExtension checks these in this order, and the first one found anywhere in the
     * name wins.
     */
    private static final String[] IMAGE_EXTENSIONS  = new String[] {".jpg", ".gif", ".png", ".jpeg", ".bmp"};

    /**
     * These are the degrees getImageRotation returns for the EXIF rotate-90, rotate-180 and
     * rotate-270 orientations.
     */
    public static final int ONE_EIGHTY = 180;
    public static final int NINETY = 90;
    public static final int TWO_SEVENTY = 270;
	public static final double DEFAULT_SCALAR_VALUE = 800;
    private ImageUtils()
    {
        // to prevent instantiation...
    }

    /**
     * Replaces spaces in the url with %20.
     *
     * @param imageUrl The url to validate.
     *
     * @return The encoded url, or an empty string if none was given.
     */
    public static String validateUrl(String imageUrl)
    {
        if(DebugLog.isInDebugMode())DebugLog.v("+++","validateUrl()", imageUrl);

        // Only spaces are encoded and other reserved characters pass through unchanged. Null or
        // empty input yields "".
        String url = "";
        if (!TextUtils.isEmpty(imageUrl))
        {
            url = imageUrl.replace(" ", "%20");
        }

        if(DebugLog.isInDebugMode())DebugLog.v("---",url);
        return url;
    }

    /**
     * Support function to do a simple conversion from Drawable to a Bitmap.
     *
     * @param drawable The drawable to convert to a bitmap.
     *
     * @return A bitmap that represents the passed in drawable.
     */
    protected static Bitmap getBitmapFromDrawable(Drawable drawable)
    {
        // Null input returns null. A plain BitmapDrawable hands back its own bitmap rather than a
        // copy, so recycling the result recycles the drawable's bitmap. Other drawables need a
        // positive intrinsic width and height, because createBitmap throws for sizes of zero or
        // less.
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "getBitmapFromDrawable()", drawable);
        Bitmap bitmap = null;
        if (drawable == null)
        {
            return bitmap;
        }

        // RoundedCornersDrawable is a BitmapDrawable, but its getBitmap() is the unclipped source.
        // It must go through draw() so the rounded clip is applied.
        if (drawable instanceof BitmapDrawable && !(drawable instanceof RoundedCornersDrawable))
        {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        else
        {
            // try to do the bitmap conversion
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A drawable's default bounds are empty, so without this nothing would be drawn into
            // the bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        if (DebugLog.isInDebugMode()) DebugLog.v("---", bitmap);
        return bitmap;
    }

    /**
     * Resolves the file behind a content uri via its data column, falling back to the
     * uri string itself.
     *
     * @param context
     * @param captureUri
     */
    public static File getFileFromURI(Context context, Uri captureUri){
        // captureUri must not be null, because the fallbacks call toString() on it outside any
        // catch. Without a context, the uri string itself is used as the path.
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "getFileFromURI()",context, captureUri);
        File captureFile = null;
        if (context == null){
            captureFile = new File(captureUri.toString());
        }
        else{
	        String[] proj = { MediaStore.Images.Media.DATA };
	        Cursor cursor = null;
	        try{
	            cursor = context.getContentResolver().query(captureUri, proj, null, null, null);

	            if(cursor != null)
	            {
	                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	                // An empty cursor, a missing DATA column or a null value throws here. The
	                // catch below then falls back to the uri string.
	                cursor.moveToFirst();
	                captureFile = new File( cursor.getString(columnIndex));
	            }
	            else
	            {
	                captureFile = new File(captureUri.toString());
	            }
	        }
	        catch(Exception ex)
	        {
	            captureFile = new File(captureUri.toString());
	        }
	        finally
	        {
	            if (cursor != null)
	            {
	                cursor.close();
	            }
	        }
        }
        if (DebugLog.isInDebugMode()) DebugLog.v("---",captureFile);
        return captureFile;
    }

    /**
     * Opens the stream and decodes it on the calling thread. Any failure gives null, including a
     * malformed URL, a network error, or Android refusing network access on the main thread.
     */
    public static Drawable getDrawableFromUrlAsync(String imageUrl)
    {
        InputStream urlStream = null;
        try
        {
            URL url = new URL(imageUrl);
            urlStream = url.openStream();
            return Drawable.createFromStream(urlStream, "src");

        }
        catch (Exception e)
        {
            DebugLog.ex(e);
        }
        finally
        {
            IOUtils.closeQuietly(urlStream);
        }
        return null;
    }

    /**
     * Simple get image rotation from file metadata.
     */
    public static int getImageRotation(File file)
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "getImageRotation()", file);
        int rotation = 0;
        if (file != null)
        {
            rotation = getImageRotation(file.getPath());
        }
        return rotation;
    }

    /**
     * Simple get image rotation from file metadata.
     */
    public static int getImageRotation(String filePath)
    {
        // Only the three pure rotations are mapped. A missing tag, a normal, flipped or transposed
        // orientation, an invalid path or an unreadable file all give 0.
        int rotation = 0;
        try
        {
            if (AppUtility.isValidString(filePath))
            {
                ExifInterface exif = new ExifInterface(filePath);

                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (DebugLog.isInDebugMode()) DebugLog.d("orientation", orientation);

                if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                {
                    rotation = ImageUtils.ONE_EIGHTY;
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                {
                    rotation = ImageUtils.NINETY;
                }
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                {
                    rotation = ImageUtils.TWO_SEVENTY;
                }

            }
        }
        catch (Exception e)
        {
            DebugLog.ex(e);
        }
        if (DebugLog.isInDebugMode()) DebugLog.v("---", rotation);
        return rotation;
    }

    /**
     * Simple rotation of image with optional scaling.
     */
    @SuppressWarnings("unused")
    protected static Bitmap rotateImage(Bitmap inBitmap, int rotation, double width)
    {
        Bitmap newBitmap = null;
        if (inBitmap != null)
        {
            newBitmap = inBitmap;

            if (width > 0)
            {
                double ratio = width / inBitmap.getWidth();
                int height = (int)(inBitmap.getHeight() * ratio);
                newBitmap = Bitmap.createScaledBitmap(inBitmap, (int)width, height, true);
            }

            if (rotation != 0)
            {
                Matrix matrix = new Matrix();

                matrix.postRotate(rotation);

                Bitmap result = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix,
                        true);

                newBitmap.recycle();
                // only recycle the input bitmap if it is not the result.
                if (result != inBitmap)
                {
                    inBitmap.recycle();
                }
                newBitmap = result;
            }
        }
        return newBitmap;
    }



    /**
     * Function will wrap the {@link RoundedCornersDrawable} class to
     * produce an bitmap that has rounded corners drawn on it.
     *
     * It will handle any potential null conditions produced by either the
     * convert Drawable to bitmap support routine or the RoundedCornersDrawable
     * class.
     *
     * When a target size is given the radius is taken as a percentage of the
     * image's smallest dimension.
     *
     * @param drawable The drawable that we want to draw rounded corners on.
     * @param cornerRadius The radius for a corner.
     *
     * @return A new bitmap that has the corners rounded with a given radius.
     */
    protected static Bitmap roundCorners(Drawable drawable, float cornerRadius, int targetWidth, int targetHeight)
    {
        // If drawable is a plain BitmapDrawable, its own bitmap is passed on and recycled once a
        // rounded copy is made. The drawable must not be drawn afterwards.
        Bitmap rounded = null;
        Bitmap bitmap = getBitmapFromDrawable(drawable);
        if (bitmap != null)
        {
              rounded = roundCorners(bitmap, cornerRadius, targetWidth, targetHeight);
        }
        return rounded;
    }

    /**
     * Function will wrap the {@link RoundedCornersDrawable} class to
     * produce an bitmap that has rounded corners drawn on it.
     *
     * It will handle any potential null conditions produced by either the
     * convert Drawable to bitmap support routine or the RoundedCornersDrawable
     * class.
     *
     * @param bitmap The bitmap image that we want to draw rounded corners on.
     * @param cornerRadius The radius for a corner.
     *
     * @return A new bitmap that has the corners rounded with a given radius.
     */
    protected static Bitmap roundCorners(Bitmap bitmap, float cornerRadius)
    {
        // Without a target size, cornerRadius is in pixels. The four-argument form with both
        // targets > 0 treats it as a percentage instead.
        return roundCorners(bitmap, cornerRadius, 0,0);
    }

    /**
     * Generates a rounded corner on an image if the cornerRadius is greater than 0.
     * @param bitmap The image to apply the rounded corner radius to.
     * @param cornerRadius - the radius of the rounded corner
     * @param targetWidth - a resize occurs, if this and targetHeight are > 0
     * @param targetHeight - a resize occurs, if this and targetWidth are > 0
     * @return the rounded corner image.
     */
    protected static Bitmap roundCorners(Bitmap bitmap, float cornerRadius, int targetWidth, int targetHeight)
    {
        // Null input, or a radius of 0 or less, returns the input unchanged and recycles nothing.
        if (bitmap != null && cornerRadius > 0)
        {
            Bitmap rounded;
            RoundedCornersDrawable drawable = null;
            // When both targets are > 0, the output is targetWidth x targetHeight with the bitmap
            // stretched to fill it. The radius is then a percentage of the smaller target side;
            // e.g. 10 on 200x300 gives 20 px.
            if (targetWidth > 0 && targetHeight > 0){
                drawable = new RoundedCornersDrawable(bitmap, targetWidth, targetHeight, cornerRadius);
            }else{
                drawable = new RoundedCornersDrawable(bitmap, cornerRadius);
            }
            rounded = getBitmapFromDrawable(drawable);
            // The rounded result is drawn into a freshly created bitmap, so the input is recycled
            // and callers must switch to the returned one.
            if (rounded != bitmap)
            {
                try
                {
                    bitmap.recycle();
                }
                catch (NoSuchMethodError ex){
                    DebugLog.ex(ex);
                }
            }
            bitmap = rounded;
        }
        return bitmap;
    }


    /**
     * Support function to decode a bitmap sampled to a specific width and height. This routine will
     * try and preserve the aspect ratio of the original image.
     * @param bitmap
     * @param maxCaptureSize
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    protected static Bitmap decodeSampledBitmapFromBitmap(Bitmap bitmap,int maxCaptureSize, int reqWidth, int reqHeight)
    {
        if(DebugLog.isInDebugMode()) DebugLog.v("+++", "decodeSampledBitmapFromBitmap()", bitmap,maxCaptureSize, reqWidth, reqHeight ) ;
        Bitmap scaledBitmap = null;
        if(bitmap == null)
        {
        	return null;
        }

        double initialWidth;
        double initialHeight;
        try
        {
            initialWidth = bitmap.getWidth();
            initialHeight = bitmap.getHeight();
        }
        catch (NullPointerException e)
        {
            initialWidth = maxCaptureSize;
            e.printStackTrace();
            initialHeight = maxCaptureSize;
        }

        // This sets the cap on the longest side: max(reqWidth, reqHeight) when reqHeight is below
        // maxCaptureSize, otherwise maxCaptureSize. Both callers pass maxCaptureSize as reqWidth,
        // so the cap equals it; e.g. (800, 800, 1024) gives 800.
        int targetWidth = reqHeight < maxCaptureSize ? (reqHeight < reqWidth ? reqWidth : reqHeight) : maxCaptureSize;
        int width = 0;
        int height = 0;
        // The longest side is capped and the other side follows the aspect ratio; squares take the
        // else branch. Images already within the cap keep their size. E.g. 3000x2000 with cap 800
        // gives multiplier 0.267 and 800x533.
        if (initialWidth > initialHeight)
        {
        	width = initialWidth > targetWidth ? targetWidth : (int) initialWidth;

        	double multiplier = width / initialWidth;

        	height = (int) (initialHeight * multiplier);
        }
        else
        {
	        height = initialHeight > targetWidth ? targetWidth : (int) initialHeight;

	        double multiplier = height / initialHeight;

	        width = (int) (initialWidth * multiplier);
        }

        if(DebugLog.isInDebugMode())DebugLog.d("MaxCaptureSize:", targetWidth, "targetMaxDim:", reqHeight,
                "Width:", initialWidth, " scaled to w: ", width, "Height:", initialHeight, " scaled to h: ", height);

        try
        {
        	// An out-of-memory failure is logged and null is returned. The input is never recycled
        	// here, and createScaledBitmap can return it unchanged when the size already matches.
        	scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        catch(OutOfMemoryError e)
        {
        	DebugLog.ex(e, "Out of Memory");
        }

        return scaledBitmap;
    }

    /**
     * A support function to properly decode a sampled bitmap based upon the filename of the selected image.
     *
     * @param context - Context of the current application.
     * @param filePath - The name of the file that we are going to decode.
     * @return The sampled bitmap of the requested image.
     */
    protected static Bitmap decodeSampledBitmapFromFile(Context context, String filePath, int reqWidth, int reqHeight)
    {
        Bitmap bitmap = null;
        try
        {
        	// filePath is parsed as a uri. A plain path that resolves to no content row falls back
        	// to itself.
        	File file = getFileFromURI(context, Uri.parse(filePath));
			// First decode with inJustDecodeBounds=true to check dimensions
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        // The bounds-only pass reads the size without allocating pixels. inJustDecodeBounds
	        // must be reset before the real decode, or decodeFile returns null.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

	        // Calculate in sample size
	        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	        // Decode bitmap with inSampleSize set
	        options.inJustDecodeBounds = false;

	        // Gather some additional image metadata so that we can apply the appropriate transforms to the bitmap.
	        int rotation = getImageRotation(file);

	        Bitmap result = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	        // Fits the decoded image inside reqWidth x reqHeight, enlarging it if smaller, and
	        // applies the EXIF rotation. A failed decode gives null. Only OutOfMemoryError is
	        // caught.
	        bitmap = transformResult(result, rotation, reqWidth, reqHeight);
        }
        catch (OutOfMemoryError e)
        {
            DebugLog.ex(e);
        }
        return bitmap;
    }

    /**
    	Creates a new inSampleSize for a bitmap.
     */
    protected static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        // outWidth and outHeight are -1 when the bounds decode failed, which leaves the sample
        // size at 1.
        final int width = options.outWidth;
        int inSampleSize = 1;
        DebugLog.d("options outheight=", height, ", options outwidth=", options.outWidth);
        // Landscape images sample by height and others by width. E.g. 4000x3000 with 600x800 gives
        // round(3000/800) = 4, and 12,000,000 / 16 = 750,000 stays under the 960,000 cap. A result
        // rounded to 0 (e.g. 700x300) is lifted to 1 by the loop, because the float division by 0
        // gives Infinity.
        if (height > reqHeight || width > reqWidth)
        {

            // Calculate ratios of height and width to requested height and width
        	if(width > height)
        	{
        		inSampleSize = Math.round((float) height / (float) reqHeight);
        	}
        	else
        	{
        		inSampleSize = Math.round((float) width / (float) reqWidth);
        	}

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more
            // aggressive with sample down the image (=larger inSampleSize).

            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
            {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }



    /**
     * Break down the selected pull image into a bitmap.
     *
     * @param context
     * @param intent
     *
     * @return
     */
    protected static Bitmap getBitmapFromSelectPhotoIntent(Context context, Intent intent)
    {
        // Returns null when the context, the intent or a resolvable path is missing.
        Bitmap newImage = null;
        if (context != null && intent != null)
        {
            final int reqWidth = MAX_IMAGE_WIDTH;
            final int reqHeight = MAX_IMAGE_HEIGHT;
            // From select photo
            String path = convertMediaUriToPath(context, intent.getData());
            if(!TextUtils.isEmpty(path))
            {
	            newImage = ImageUtils.decodeSampledBitmapFromFile(context, path, reqWidth, reqHeight);
            }
        }
        return newImage;
    }
    public static Bitmap getScaledBitmapFromImagePickIntent(Context context, View parentlayout, Intent imagePickPhotoIntent)
    {

    	// parentlayout must already be laid out, because a zero view size gives a zero scale and
    	// createBitmap then throws. Only FileNotFoundException is swallowed; an undecodable stream
    	// leaves srcBitMap null, and the code then throws.
    	Bitmap destBitmap = null;
    	if(context != null && imagePickPhotoIntent != null)
    	{

            InputStream stream = null;
            try
            {
                stream = context.getContentResolver().openInputStream(imagePickPhotoIntent.getData());
                Bitmap srcBitMap = BitmapFactory.decodeStream(stream);
                int viewWidth = parentlayout.getWidth();
                int viewHeight = parentlayout.getHeight();
                destBitmap = ImageUtils.scaleImage(srcBitMap, viewWidth, viewHeight, srcBitMap.getWidth(), srcBitMap.getHeight());
            }
            catch (FileNotFoundException e)
            {
            }
            finally
            {
                IOUtils.closeQuietly(stream);
            }

        }

    	return destBitmap;
    }

    /**
     *  Convert a media uri to a full file system path.
     *
     * @param context - The current application context
     * @param mediaPath - The path to the media
     *
     * @return - The full file system path to the media file.
     */
    public static String convertMediaUriToPath(Context context, Uri mediaPath)
    {
        // Returns "" when the context or the uri is null.
        String realPath = "";
        if(context != null && mediaPath != null)
        {
	        File imageFile = getFileFromURI(context, mediaPath);
	        if(imageFile != null)
	        {
	        	realPath = imageFile.getPath();
	        }
        }
        return realPath;
    }

    /**
     * Support routine to generate a byte array for a bitmap that has been pulled out of the application image cache.
     *
     * @param cacheKey
     * @param width
     *
     * @return
     */
    protected static ByteArrayBody getImageDataByteArray(String cacheKey, int width)
    {
        ByteArrayOutputStream baos = null;
        ByteArrayBody imageBody = null;
        // The cached bitmap is only read and is never recycled here.
        Bitmap imageBitmap = ImageManager.getBitmapFromCache(cacheKey);

        if (imageBitmap != null)
        {
            try
            {
                baos = new ByteArrayOutputStream();
                // Caps the longest side at width, using the cap rule in
                // decodeSampledBitmapFromBitmap, then encodes as JPEG at IMAGE_QUALITY. cacheKey
                // becomes the part's file name.
                Bitmap bmImageOutput = ImageUtils.decodeSampledBitmapFromBitmap(imageBitmap, width, width,MAX_DIM_SIZE);

                if (bmImageOutput != null)
                {
                    bmImageOutput.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, baos);

                    byte[] data = baos.toByteArray();
                    if (data != null)
                    {
                        imageBody = new ByteArrayBody(data, cacheKey);
                    }
                }
            }

            catch (OutOfMemoryError e)
            {
                DebugLog.ex(e);
            }
        }
        return imageBody;
    }

    protected static ByteArrayBody getImageDataByteArrayByURL(Context context, String imageDataUrl, int sdSize)
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "getImageDataByteArrayByURL: imageDataUrl=", imageDataUrl,sdSize,"---");
        ByteArrayOutputStream baos = null;
        ByteArrayBody imageBody = null;
        if(imageDataUrl != null)
        {
            String imageLoc = null;
	        File file = getFileFromURI(context, Uri.parse(imageDataUrl));
	        if(file != null)
	        {
                imageLoc = file.getAbsolutePath();
	        }
            if (AppUtility.isValidString(imageLoc))
            {
                try
                {
                    Bitmap imageBitmap = BitmapFactory.decodeFile(imageLoc);
                    if (imageBitmap != null)
                    {
                        int width = imageBitmap.getWidth();
                        int height = imageBitmap.getHeight();
                        if (width > 0 && height > 0)
                        {
                            int defaultMaxWidth = sdSize;
                            int defaultMaxHeight = MAX_DIM_SIZE;
                            int rotation = getImageRotation(file);
                            
                            // Rotation comes first and, when non-zero, recycles the decoded
                            // original, which is why imageBitmap is reassigned. The longest side
                            // is then capped at sdSize. sdSize must be > 0, or createScaledBitmap
                            // throws and nothing here catches it.
                            imageBitmap = rotateImage(imageBitmap, rotation, 0);

                            Bitmap bmImageOutput = decodeSampledBitmapFromBitmap(imageBitmap, defaultMaxWidth,defaultMaxWidth, defaultMaxHeight);
                            baos = new ByteArrayOutputStream();
                            if (bmImageOutput != null)
                            {
                                if (bmImageOutput.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, baos))
                                {
                                    byte[] data = baos.toByteArray();
                                    if (data != null)
                                    {
                                        imageBody = new ByteArrayBody(data, imageDataUrl);
                                    }
                                }
                            }
                        }
                    }
                }
                catch (OutOfMemoryError e)
                {
                    DebugLog.ex(e);
                }
            }
        }

        return imageBody;
    }


    public static String getUniqueFileName(String prefix)
    {
        // sAppCredentials and its back-office credentials must be set before calling. The result
        // is the package id, then the prefix, then a GUID.
        String backofficeId = SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId;
        return backofficeId+prefix+ AppUtility.getGUIDAsString();
    }

    /**
     * Perform some scaling and rotation to our original bitmap image so that we can set some
     * sizing constraints and optionally provide some rotation (pretty typical for camera images
     * since they come back rotated depending on the physical camera orientation on the handset).
     *
     * The original bitmap is recycled when a new bitmap is produced.
     *
     * @param bitmap The bitmap to transform.
     * @param rotation The rotation in degrees.
     * @param targetWidth The width to fit into, or 0 for no scaling.
     * @param targetHeight The height to fit into, or 0 for no scaling.
     *
     * @return The transformed bitmap.
     */
    protected static Bitmap transformResult(Bitmap bitmap, int rotation, int targetWidth, int targetHeight)
    {
        Bitmap newBitmap = null;

        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "transformResult()", bitmap, rotation, targetWidth, targetHeight);

        if (bitmap != null)
        {
            int inWidth = bitmap.getWidth();
            int inHeight = bitmap.getHeight();

            Matrix matrix = new Matrix();

            float scale = 1.0f;

            if (DebugLog.isInDebugMode()) DebugLog.d("inWidth", inWidth, "inHeight", inHeight);

            // A target of 0 on either side disables scaling. The scale is the smaller ratio, so
            // the image fits inside the target and small images are enlarged. E.g. 3000x2000 into
            // 600x800 gives ratios 0.2 and 0.4, so 0.2 and 600x400.
            if (targetWidth != 0 && targetHeight != 0)
            {
                // only scale if the size differs from the target
                if (targetWidth != inWidth || targetHeight != inHeight)
                {
                    float widthRatio = (float) targetWidth / (float) inWidth;
                    float heightRatio = (float) targetHeight / (float) inHeight;
                    scale = (widthRatio < heightRatio) ? widthRatio : heightRatio;

                    if (DebugLog.isInDebugMode())
                        DebugLog.d("widthRatio", widthRatio, "heightRatio", heightRatio, "scale", scale);

                    matrix.preScale(scale, scale);
                }
            }
            // The scale is uniform, so its order relative to the rotation does not change the
            // result. createBitmap shifts the rotated image back to positive coordinates.
            if (rotation != 0)
                matrix.preRotate(rotation);

            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, inWidth, inHeight, matrix, false);

            // make certain we don't release the original bitmap if no scaling or rotation occurred.
            if (result != bitmap)
            {
                bitmap.recycle();
            }
            else{
                result = bitmap;
            }
            if (DebugLog.isInDebugMode())
            {
                if (result != null) DebugLog.d(result.getWidth(), result.getHeight());
                DebugLog.v("---", result);
            }
            newBitmap = result;
        }
        return newBitmap;
    }

	/**
	 * Scales the bitmap by the larger of the view to bitmap ratios.
	 */
	public static Bitmap scaleImage( Bitmap srcBitmap, int viewWidth, int viewHeight, int newWidth, int newHeight)
	{
		// Uses the larger ratio, so the result covers the view in both directions. E.g. view
		// 640x640 with source 1280x960 gives ratios 0.5 and 0.667, so 853x640. newWidth and
		// newHeight describe the source region and must not exceed the source size. The source is
		// not recycled.
		float scaleX = (float) viewWidth / newWidth;
		float scaleY = (float) viewHeight / newHeight;
		float newScale = (scaleX >= scaleY) ? scaleX : scaleY;

		 Matrix matrix = new Matrix();
	     matrix.postScale(newScale, newScale);

	      return Bitmap.createBitmap(srcBitmap, 0 , 0, newWidth, newHeight, matrix, true);
	   }


    /**
     * Scales the image for a 640x640 view and re-encodes it as JPEG.
     * @param rawbytes
     * @return
     */
    public static byte[] shrinkImageSize(byte[] rawbytes)
    {
        // convert byte array back to bitmap
        Bitmap bitmap = BitmapFactory.decodeByteArray(rawbytes, 0, rawbytes.length);

        // scale the image
        int viewWidth = 640; //640x640 px
        int viewHeight = 640;
        // Null or undecodable rawbytes throw. The output covers 640x640, so small images are
        // enlarged.
        bitmap = scaleImage(bitmap, viewWidth, viewHeight, bitmap.getWidth(), bitmap.getHeight());

        //bitmap to byte array
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, baos);
        return baos.toByteArray();
    }

    public static Bitmap rotateImage(Bitmap src, int degree, boolean isVerticalFlip)
    {

        // create a matrix object
        Matrix matrix = new Matrix();
        // preScale applies the flip before the rotation. The source is not recycled.
        matrix.postRotate(degree);


        if(isVerticalFlip)
        	matrix.preScale(1.0f, -1.0f); //y flip


        // create a new bitmap from the original using the matrix to transform the result
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }


    /**
     * The scan runs asynchronously and the callback only logs. A null MIME type list lets the
     * scanner infer the type from the file extension.
     */
    public static void scanMediaForGallery(Context context, File file)
    {
        // creates a new path string
        String strPath = file.getPath();
        // allocates size for array
        String facelist[] = new String[1];
        // sets the image path/name to first array element
        facelist[0] = strPath;

        // method for storing the image so it appears in gallery
        MediaScannerConnection.scanFile(context, facelist, null, new MediaScannerConnection.OnScanCompletedListener() {
            // Called when the scan has completed
            public void onScanCompleted(String path, Uri uri)
            {
                DebugLog.d("MediaScannerConnection", "scanned=" + path);

            }
        });
    }

    public static void updatePhoneGallery(Context context, File file)
    {
        ContentValues values = new ContentValues();
        // The entry is recorded as image/jpeg whatever the file actually holds.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @SuppressWarnings("deprecation")
	public static Drawable resizeImage(Activity currentActivity, int navImageId ){

		try{
			// Scales the resource to the screen width, keeping its aspect; e.g. 540x200 on a
			// 1080-wide screen gives 1080x400. The resource must be a BitmapDrawable. Any failure,
			// including a ClassCastException, returns null.
			double screenwidth = currentActivity.getWindowManager().getDefaultDisplay().getWidth();
			BitmapDrawable bd = (BitmapDrawable) currentActivity.getResources().getDrawable(navImageId);
	        int height = (int) (bd.getBitmap().getHeight()*(screenwidth/bd.getBitmap().getWidth()));
	        Bitmap bitmapOrg = BitmapFactory.decodeResource(currentActivity.getResources(), navImageId);
	        // getResizedBitmap takes the height before the width.
	        return new BitmapDrawable(currentActivity.getResources(), getResizedBitmap(bitmapOrg, height, (int)screenwidth));
		}catch (OutOfMemoryError out)
		{ DebugLog.ex(out);

		} catch (Exception e)
		{
			 DebugLog.ex(e);
		}
        return null;
	}
	/**
	 * Stretches to exactly newWidth x newHeight without keeping the aspect ratio. Returns null on
	 * failure.
	 */
	private static Bitmap getResizedBitmap(Bitmap bitmapOrg, int newHeight, int newWidth) {
		try{

		    int width = bitmapOrg.getWidth();
		    int height = bitmapOrg.getHeight();
		    float scaleWidth = ((float) newWidth) / width;
		    float scaleHeight = ((float) newHeight) / height;
		    // CREATE A MATRIX FOR THE MANIPULATION
		    Matrix matrix = new Matrix();
		    // RESIZE THE BITMAP
		    matrix.postScale(scaleWidth, scaleHeight);

		    // "RECREATE" THE NEW BITMAP
		    return Bitmap.createBitmap(
		        bitmapOrg, 0, 0, width, height, matrix, false);
		}catch (OutOfMemoryError out)
		{DebugLog.ex(out);
		} catch (Exception e)
		{
			DebugLog.ex(e);
		}

		return null;
	    }

    public static int getDrawableFromProject(Context context, String imgName){
        imgName = removeImageFileExtension(imgName);
        String packName = context.getPackageName();
        // Returns 0 when no drawable has that name. This includes a name with no listed extension,
        // which comes back as "".
        return context.getResources().getIdentifier(imgName, "drawable", packName );
    }

    public static String removeImageFileExtension(String imgName){
        for (String extension : IMAGE_EXTENSIONS){
            // This uses contains, not endsWith, so the first listed extension found anywhere is
            // removed everywhere in the name; e.g. "a.png" gives "a". Null input or no match
            // returns "".
            if (imgName != null && imgName.contains(extension)){
                return imgName.replace(extension, "");
            }
        }
        return "";
    }

}
