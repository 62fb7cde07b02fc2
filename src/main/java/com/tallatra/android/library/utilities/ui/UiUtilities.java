package com.tallatra.android.library.utilities.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tallatra.android.library.utilities.debug.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A set of common convenience methods for the UI.
 */
public final class UiUtilities {
    
    public static final double FRACTION = 0.25;
    public static final int DEFAULT_SELECTED_COLOR = 0x33949494;
    public static final int MAX_COLOR_VALUE = 255;

    
    /**
     * Instances are never needed, since every member is static.
     */
    private UiUtilities() {
    }
        

    public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment) {
        replaceFragment(activity, containerId, fragment, false);
    }

    public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment,
            boolean addToBackStack) {
        replaceFragment(activity, containerId, fragment, -1, addToBackStack);
    }

    public static void replaceFragment(FragmentActivity activity, int containerId, Fragment fragment, 
            int transit, boolean addToBackStack) {
        // A null activity is a no-op. Any exception, such as committing after the activity's state
        // was saved, is swallowed, and the fragment is then silently not replaced.
        if(activity != null) {
            try {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.replace(containerId, fragment);            
                // A negative transit, such as the -1 passed by the shorter overload, means no
                // transition is set.
                if(transit >= 0)
                    ft.setTransition(transit);                            
                if(addToBackStack)
                    ft.addToBackStack(null);
                ft.commit();
            } catch (Exception e) {
            };
        }
    }
    
    public static String getQueryString(Map<String, String> parameters) {
        StringBuilder b = new StringBuilder();
        // An empty map yields "", not "?".
        if (parameters.isEmpty() == false) {
            b.append("?");
            Set<Map.Entry<String, String>> entries = parameters.entrySet();
            Iterator<Map.Entry<String, String>> iter = entries.iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                // After the leading "?" the length is 1, so '&' goes before every entry except the
                // first. For {a=1, b="x y"} the result is "?a=1&b=x+y", since URLEncoder turns a
                // space into '+'. Entry order follows the map's iteration order.
                if (b.length() > 1) {
                    b.append('&');
                }
                try {
                    b.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    b.append('=');
                    b.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    DebugLog.ex(e);
                }
            }
        }
        return b.toString();
    }
    
    public static JSONArray loadJSONArrayFromRaw(Context context, int resId) {
        JSONArray result = null;
        try {
            InputStream is = context.getResources().openRawResource(resId);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            result = new JSONArray(json);
        } catch (Exception ex) {
            DebugLog.ex(ex);
            result = null;
        }
        return result;
    }

    public static String getParsedString(String value, String delimiter) {
        StringBuilder labelBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(value)) {
            // The delimiter is a regular expression, and split drops trailing empty strings.
            String[] values = value.split(delimiter);
            // A single piece returns the input unchanged, so "a," split on "," gives ["a"] and
            // "a," is returned as is. "a,b,c" becomes "a\nb\nc".
            if(values.length > 1) {
                for(int i = 0; i < values.length; i++) {
                    labelBuilder.append(values[i]);
                    if (i < values.length - 1) {
                        labelBuilder.append("\n");
                    }
                }
            } else {
                labelBuilder.append(value);
            }
            
        }
        return labelBuilder.toString();
    }
    
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void addAsContact(Context context, Contact contact) {
        if (contact != null) {
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.fullName);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.phone);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.email);
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, contact.address);
            byte[] bytes = null;
            if (contact.photo != null) {
                if (contact.photo instanceof Bitmap) {
                    bytes = bitmapToByteArray((Bitmap) contact.photo);
                    ((Bitmap) contact.photo).recycle();
                } else if (contact.photo instanceof Drawable) {
                    bytes = drawableToByteArray((Drawable) contact.photo);
                }
                // The photo row is attached only when conversion produced bytes; a failed
                // conversion still opens the insert screen without a photo.
                if (bytes != null) {
                    ArrayList<ContentValues> data = new ArrayList<ContentValues>();
                    ContentValues photo = new ContentValues();
                    photo.put(ContactsContract.Contacts.Photo.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                    photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, bytes);
                    data.add(photo);
                    intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
                }
            }
            context.startActivity(intent);
        }
    }
    
    /**
     * A representation of a contact
     */
    public static class Contact {
        public String fullName;
        public String phone;
        public String email;
        public String address;
        public Object photo;
        
        @Override
        public String toString() {
            return "Contact [fullName=" + fullName + ", phone=" + phone + ", email="+ email + ", address=" + address
                    + ", photo=" + photo + "]";
        }
    }

    
    /**
     * Retrieves a string from a JSON object.
     * 
     * @param key the key to look up
     * @param jsonObject the object to read from, may be null
     * @return a string or ""
     */
    public static String getString(final String key, final JSONObject jsonObject) {
        String result = "";
        if(jsonObject != null) {
            // org.json's optString returns the text "null" for a JSON null, so the check below
            // maps both that and a literal "null" string to "".
            result = jsonObject.optString(key, "");
        }
        if("null".equalsIgnoreCase(result)) {
            result = "";
        }
        if(result == null) {
            result = "";
        }
        return result;
    }

    public static boolean isExternalAppURL(String value) {
        if(DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "isExternalAppURL()", value, "---");
        }
        return !(!TextUtils.isEmpty(value) && 
                (!value.contains("market.android.com") && !value.contains("play.google.com") && 
                !value.matches("http://www\\.youtube\\.[a-z]{2,3}(\\.[a-z]{2})?/.*") &&   //youtube urls
                !value.matches("http://maps\\.google\\.[a-z]{2,3}(\\.[a-z]{2})?[/?].*") &&  //google maps urls
                !value.matches("http://www\\.google\\.[a-z]{2,3}(\\.[a-z]{2})?/maps.*") &&  //google maps urls
                value.startsWith("http")));
    }
    
    public static void launchBrowser(Context context, String value) {
        try {
            Intent intentBrowser = new Intent();
            intentBrowser.setAction(Intent.ACTION_VIEW); 
            intentBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
            intentBrowser.setData(Uri.parse(value));
            context.startActivity(intentBrowser);
        } catch(Exception e) {
            DebugLog.ex(e);
        }
    }
    
    /**
     * Hides the soft keyboard for the given activity.
     * 
     * @param activity the current activity
     * @param viewToFocus the view to focus on
     */
    public static void hideSoftKeyboard(Activity activity, View viewToFocus) {
        if(activity != null && viewToFocus != null){
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
            // The view serves only to supply a window token; no focus change is made.
            imm.hideSoftInputFromWindow(viewToFocus.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Converts the bitmap into a byte array which can then be transferred via a contact intent.
     * 
     * @param bitmap to convert
     * @return the converted bitmap as a byte array
     * @see #addAsContact(android.content.Context, com.tallatra.android.library.utilities.ui.UiUtilities.Contact)
     */
     public static byte[] bitmapToByteArray(final Bitmap bitmap) {
        byte[] data = null;
        try {
           // The bitmap is encoded as a JPEG image at full quality. Any exception or
           // OutOfMemoryError leaves the result null.
           final ByteArrayOutputStream baos = new ByteArrayOutputStream();
           bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
           data = baos.toByteArray();
        } catch(OutOfMemoryError e) {
            DebugLog.ex(e);
        } catch (Exception e) {
            DebugLog.ex(e);
        }
        return data;
     }

     /**
      * Converts the drawable into a byte array which can then be transferred via a contact intent.
      * 
      * @param drawable to convert
      * @return the converted drawable as a byte array
      * @see #addAsContact(android.content.Context, com.tallatra.android.library.utilities.ui.UiUtilities.Contact)
      */
     public static byte[] drawableToByteArray(final Drawable drawable) {
         byte[] data = null;
         try {
             Bitmap bitmap;
             if (drawable instanceof BitmapDrawable) {
                 bitmap = ((BitmapDrawable) drawable).getBitmap();
             } else { // some other implementation of drawable - we'll need to create a bitmap
                 // Drawables without an intrinsic size report 0 here. Bitmap.createBitmap rejects
                 // a zero width or height, which is caught below, so null is returned.
                 int width = drawable.getMinimumWidth();
                 int height = drawable.getMinimumHeight();
                 bitmap = convertToBitmap(drawable, width, height);
             }
             final ByteArrayOutputStream baos = new ByteArrayOutputStream();
             // JPEG has no alpha channel, so transparent areas do not keep their transparency.
             bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
             data = baos.toByteArray();
         } catch(OutOfMemoryError e) {
             DebugLog.ex(e);
         } catch (Exception e) {
             DebugLog.ex(e);
         }
        return data;
     }
     
     /**
      * Converts the given Drawable to a Bitmap.
      * 
      * @param value         the drawable to convert
      * @param bitmapWidth   the width of the newly created bitmap
      * @param bitmapHeight  the height of the newly created bitmap
      * @return the converted bitmap
      */
     public static Bitmap convertToBitmap(final Drawable value, final int bitmapWidth, final int bitmapHeight) {
         // Width and height must both be positive. The drawable's bounds are overwritten so it
         // fills the whole bitmap.
         final Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
         final Canvas canvas = new Canvas(bitmap);
         value.setBounds(0, 0, bitmapWidth, bitmapHeight);
         value.draw(canvas);
         return bitmap;
     }

     
    /**
     * Displays the primary view with the html content (and the secondary view) if the content is available and not
     * empty; otherwise hides the secondary view, or the primary view if there is no secondary view.
     * 
     * @param primary the primary view to display
     * @param secondary the secondary view, hidden instead of the primary view if html content is not available
     * @param html the html content to display in the primary view
     */
    public static void displayOrHideView(View primary, View secondary, String html) {
        if(DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "displayOrHideView()", primary, secondary, html, "---");
        }
        if(primary != null) {
            // The text "null" in any letter case counts as missing content.
            if(!TextUtils.isEmpty(html) && !"null".equalsIgnoreCase(html)) {
                if(secondary != null) {
                    secondary.setVisibility(View.VISIBLE);
                }
                primary.setVisibility(View.VISIBLE);
                if(primary instanceof TextView) {
                    ((TextView)primary).setText(Html.fromHtml(html));
                }
            } else {
                // With a secondary view, only that view is hidden, and the primary keeps whatever
                // visibility it had. Only a TextView primary receives the text.
                if(secondary != null) {
                    secondary.setVisibility(View.GONE);
                } else {
                    primary.setVisibility(View.GONE);
                }
            }
        }
    }
    
    public static String getBoldLabelWithText(String label, String text) {
        String result = text;
        // If either part is empty, text is returned unchanged, which may be null.
        if(!TextUtils.isEmpty(text) && !TextUtils.isEmpty(label)) {
            result = "<b>" + label +"</b> " + text;
        }
        return result;
    }
    
    /**
     * Determines if the given string is empty or null. Before performing the evaluation, 
     * the string is trimmed to remove any white space. For alternate functionality use 
     * {@link android.text.TextUtils#isEmpty(CharSequence)}.
     * 
     * @param value to assess
     * @return true if the value is empty or null, false otherwise
     */
    public static boolean isEmpty(String value) {
        boolean result = true;
        if(null != value) {
            // A value of only whitespace counts as empty.
            result = TextUtils.isEmpty(value.trim());
        }
        return result;
    }

    /**
     * Retrieves the given string if is not empty, otherwise returns an empty string.
     * 
     * @param value the string to retrieve
     * @return the given string or an empty string
     */
    public static String getString(String value) {
        String result = value;
        // Only null is actually replaced; a non-null empty string is returned as is.
        if(TextUtils.isEmpty(value)) {
            result = "";
        }
        return result;
    }

    /**
     * Retrieves the boolean given a string.
     * 
     * @param value the string to get the boolean value from
     * @return true if the string is "yes" or "true" (ignoring case), false if it is anything else
     */
    public static boolean getBoolean(String value) {
        // Only "yes" and "true", ignoring case, give true; "1", "on" and null give false.
        return (!TextUtils.isEmpty(value) && (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true")));
    }
    
    public static void callNumber(Context context, String phone) {
        try {
            if(context != null && !TextUtils.isEmpty(phone)){
                // Only dashes are stripped, so "555-1234" becomes "tel:5551234" while spaces and
                // brackets stay. ACTION_CALL needs the CALL_PHONE permission; a SecurityException
                // lands in the catch and shows the same toast.
                String uri = "tel:" + phone.replace("-", "");
                context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(uri)));
            } else if(context != null) {
                // A null or empty phone shows a toast whose text contains the value as given,
                // which may read "null".
                Toast.makeText(context, "Could not call " + phone, Toast.LENGTH_LONG).show();
            }
        } catch(Exception e) {
            DebugLog.ex(e);
            Toast.makeText(context, "Could not call " + phone, Toast.LENGTH_LONG).show();
        }
    }

    public static void goToAddress(Activity activity, int prefixRes, String address) {
        try {
            if(activity != null && !TextUtils.isEmpty(address)) {
                String prefix = activity.getString(prefixRes);
                // The address is URL-encoded before being appended to the resource prefix, so "a
                // b" is sent as "a+b".
                activity.startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse(prefix + URLEncoder.encode(address, "UTF-8"))));
            } else if(activity != null) {
                Toast.makeText(activity, "Could not load address " + address, Toast.LENGTH_LONG).show();
            }
        } catch(Exception e) {
            DebugLog.ex(e);
            e.printStackTrace();
            Toast.makeText(activity, "Could not load address " + address, Toast.LENGTH_LONG).show();
        }
    }
    
}
