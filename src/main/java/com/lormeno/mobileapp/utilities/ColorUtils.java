/*
 * Converts color strings from several formats into Android color ints, and resolves theme colors.
 * The getColor and parseColor methods reorder nine-character "#RRGGBBAA" strings into the
 * "#AARRGGBB" form that Color.parseColor expects, by moving the last two digits to the front. The
 * other helpers strip the trailing alpha digits, test them for full opacity, or derive a
 * brightened or inverted color.
 */
package com.lormeno.mobileapp.utilities;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.ui.canvas.ViewConstants;

import org.json.JSONObject;

/**
 * Contains utilities for color conversion, etc.
 */
public class ColorUtils {
    private static final String COLOR_PREFIX = "#";

    private static final String BLACK_COLOR = "#000000";

    /**
     * Length of "#" plus eight hex digits, the only length that triggers the alpha reordering.
     */
    private static final int AARRGGBB_LENGTH = 9;

    /**
     * Null or "0" gives black, and any length other than 8 gives white. An 8-character string has
     * its first two characters skipped and characters 2 to 7 read as red, green and blue. The
     * color is forced opaque and brightened in HSV: a value of 0.10 becomes 0.22 and then 0.297
     * after the 1.35 factor.
     */
    public static int hexToColor(String color) {
        if (color == null || color.equals("0")) {
            return Color.BLACK;
        } else if (color.length() == 8) {

            float[] hsv = new float[3];
            int r, g, b;

            r = Integer.parseInt("" + color.charAt(2) + color.charAt(3), 16);
            g = Integer.parseInt("" + color.charAt(4) + color.charAt(5), 16);
            b = Integer.parseInt("" + color.charAt(6) + color.charAt(7), 16);


            int color_int = Color.argb(255, r, g, b);

            Color.colorToHSV(color_int, hsv);

            if (hsv[2] < 0.12) {
                hsv[2] = (float) (hsv[2] + 0.12);
            }
            hsv[2] *= 1.35F;

            return Color.HSVToColor(hsv);
        } else {
            return Color.WHITE;
        }
    }
    /**
     * The JSON key is the enum constant's name, and a missing key falls back to fully transparent
     * "#00000000". The literal "transparent" and an empty string both give 0. "#11223344" becomes
     * "#44112233", while other strings go to Color.parseColor unchanged, so a malformed value
     * throws there.
     */
    public static int getColor(ViewConstants.ThemeProperty property, JSONObject meo) {
        String transparent = meo.optString(property.name(), "#00000000");
        if (!transparent.contentEquals("transparent")) {
            int bc = transparent.length();
            if (bc > 0) {
                if (transparent.startsWith(COLOR_PREFIX) && bc == AARRGGBB_LENGTH) {
                    int alpha_position = bc - 2;
                    String alpha = transparent.substring(alpha_position);
                    transparent = "#" + alpha + transparent
                            .substring(1, 8 - alpha.length() + 1);
                }
                return Color.parseColor(transparent);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public static int parseMCDColor(String baseColor) {
        return parseColor(baseColor, 0);
    }

    public static int parseMCDTextColor(String baseColor, int defaultColor) {
        // A non-null string uses 0 as the fallback, so defaultColor applies only when baseColor is
        // null.
        return parseColor(baseColor, baseColor != null ? 0 : defaultColor);
    }

    /**
     * Returns defaultColor for null or strings without "#". For example, "#11223344" parses as
     * "#44112233", and shorter "#" strings are parsed as given.
     */
    public static int parseColor(String baseColor, int defaultColor) {
        int color = defaultColor;
        if (baseColor != null && baseColor.startsWith(COLOR_PREFIX) && baseColor.length() == AARRGGBB_LENGTH) {
            // #RRGGBBAA -> #AARRGGBB
            int alphaPosition = 7;
            String formatedColor = baseColor.substring(alphaPosition);
            formatedColor = "#" + formatedColor + baseColor.substring(1, 8 - formatedColor.length() + 1);
            color = Color.parseColor(formatedColor);
        } else if (baseColor != null && baseColor.startsWith(COLOR_PREFIX)) {
            color = Color.parseColor(baseColor);
        }
        return color;
    }

    /**
     * "#11223344" becomes "#112233", other "#" strings are returned unchanged, and anything else
     * gives "#000000".
     */
    public static String parseHexColorNoTransparency(String baseColor) {
        if (AppUtility.isValidString(baseColor) && baseColor.startsWith(COLOR_PREFIX)) {
            if (baseColor.length() == AARRGGBB_LENGTH) {
                return baseColor.substring(0,baseColor.length() - 2);
            } else {
                return baseColor;
            }

        } else {
            return BLACK_COLOR;
        }
    }

    /**
     * value.data holds the resolved color because resolveRefs is true, so attribute references are
     * followed to the final value.
     */
    public static int getThemeAccentColor(final Context context) {
        final TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }

    public static int getThemePrimaryColor(final Context context) {
        final TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /**
     * baseColor must be non-null. The check is case-insensitive: "#112233ff" is solid, while
     * "#11223380" is not.
     */
    public static boolean isSolidMCDColor(String baseColor) {
        String color = baseColor.toUpperCase();
        if (color.endsWith("FF")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * For an RGB value with zero alpha bits, each channel becomes 255 minus itself, so 0x123456
     * gives 0xEDCBA9.
     */
    public static int invertColor(int colorToInvert) {
        int RGBMAX = 0xFFFFFF;
        return RGBMAX - colorToInvert;
    }
}
