/*
 * Collects the look of a control from a theme JSON object: colours, background and icon images,
 * sizes, margins, paddings, position, row height, text alignment, text size and font style flags.
 * The constructor first sets every field to null, 0 or false. Then, only when an object is given,
 * it reads each field from its key in the private Names class with optString, optInt, optDouble or
 * optBoolean. ConfigJsonNavigationViewData and ConfigJsonSegmentData build it with false for
 * isEncrypted.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonThemeData extends ConfigDataBaseCls {

    /**
     * String fields are null only when no object is given; with an object, a missing key reads as
     * "", so a caller testing for absence must treat the empty string like null.
     */
    public String buttonType;
    public String colorBg;
    public String colorBgSelected;
    public String colorText;
    public String colorPlaceholderText;
    public String colorTextSelected;
    /**
     * Stored as a double but read with optInt, so a fractional radius is cut to a whole number,
     * e.g. 4.75 in the JSON gives 4.0.
     */
    public double cornerRadius;
    /**
     * An int flag read with optInt; a missing key, or a value optInt cannot turn into a number,
     * gives 0.
     */
    public int hasWebControls;
    /**
     * height, heightInner, width, widthInner, positionX and positionY use optDouble with 0 as
     * fallback and keep fractions, e.g. 48.5 stays 48.5.
     */
    public double height;
    public double heightInner;
    public String imageBg;
    public String imageBgButton;
    public String imageBgSegment;
    public String imageBgSelected;
    public String imageCrop;
    /**
     * The list row colours are three separate strings for even rows, odd rows and the selected
     * row, kept exactly as written in the JSON with no parsing of the colour text.
     */
    public String listRowEvenColorBg;
    public String listRowOddColorBg;
    public String listRowSelectedColorBg;
    /**
     * Margins, paddings, rowHeight and textSize are ints from optInt, so 12.9 in the JSON becomes
     * 12, and a numeric string such as "12" is accepted as 12.
     */
    public int marginX;
    public int marginY;
    public int paddingX;
    public int paddingY;
    public double positionX;
    public double positionY;
    public int rowHeight;
    /**
     * textAlignH and textAlignW are kept as raw strings; nothing here checks them against a set of
     * allowed values.
     */
    public String textAlignH;
    public String textAlignW;
    public int textSize;
    public double width;
    public double widthInner;
    public double widthOverHeight;
    /**
     * boldFont and italicFont come from the keys textBold and textItalic, not from keys named
     * after the fields; optBoolean turns a JSON true or the string "true" into true and anything
     * else into false.
     */
    public boolean boldFont;
    public boolean italicFont;
    public boolean htmlFixedSize;
    /**
     * imageIcon and imageIconSelected are declared last but are read together with the other image
     * strings in the constructor.
     */
    public String imageIcon;
    public String imageIconSelected;


    public ConfigJsonThemeData(final JSONObject jsonObject, final boolean isEncrypted) {
        super(jsonObject, isEncrypted);

        //==============================================================================
        // initialize default values
        //==============================================================================
        buttonType = null;
        colorBg = null;
        colorBgSelected = null;
        colorText = null;
        colorPlaceholderText = null;
        colorTextSelected = null;
        cornerRadius = 0;
        hasWebControls = 0;
        height = 0;
        heightInner = 0;
        imageBg = null;
        imageBgButton = null;
        imageBgSegment = null;
        imageBgSelected = null;
        imageCrop = null;
        listRowEvenColorBg = null;
        listRowOddColorBg = null;
        listRowSelectedColorBg = null;
        marginX = 0;
        marginY = 0;
        paddingX = 0;
        paddingY = 0;
        positionX = 0;
        positionY = 0;
        rowHeight = 0;
        textAlignH = null;
        textAlignW = null;
        textSize = 0;
        width = 0;
        widthInner = 0;
        widthOverHeight = 0;
        boldFont = false;
        italicFont = false;
        htmlFixedSize = false;
        imageIcon = null;
        imageIconSelected = null;


        // A null object keeps every default set above; the superclass has already received the
        // same null.
        if (jsonObject != null) {

            //==============================================================================
            // get string for button Type
            //==============================================================================
            buttonType = jsonObject.optString(Names.buttonType);

            //==============================================================================
            // get string for color Background
            //==============================================================================
            colorBg = jsonObject.optString(Names.colorBg);

            //==============================================================================
            // get string for color Background Selected
            //==============================================================================
            colorBgSelected = jsonObject.optString(Names.colorBgSelected);

            //==============================================================================
            // get string for color Text
            //==============================================================================
            colorText = jsonObject.optString(Names.colorText);

            // Read like the other colours, so it is "" when the key is missing.
            colorPlaceholderText = jsonObject.optString(Names.colorPlaceholderText);

            //==============================================================================
            // get string for color Text Selected
            //==============================================================================
            colorTextSelected = jsonObject.optString(Names.colorTextSelected);

            //==============================================================================
            // get integer for corner radius
            //==============================================================================
            cornerRadius = jsonObject.optInt(Names.cornerRadius);

            //==============================================================================
            // get integer for has web controls
            //==============================================================================
            hasWebControls = jsonObject.optInt(Names.hasWebControls);

            //==============================================================================
            // get height
            //==============================================================================
            height = jsonObject.optDouble(Names.height, 0);

            //==============================================================================
            // get height inner
            //==============================================================================
            heightInner = jsonObject.optDouble(Names.heightInner, 0);

            //==============================================================================
            // get string for image Background
            //==============================================================================
            imageBg = jsonObject.optString(Names.imageBg);

            //==============================================================================
            // get string for image Button Background
            //==============================================================================
            imageBgButton = jsonObject.optString(Names.imageBgButton);

            //==============================================================================
            // get string for image Segment Background
            //==============================================================================
            imageBgSegment = jsonObject.optString(Names.imageBgSegment);

            //==============================================================================
            // get string for image Selected Background
            //==============================================================================
            imageBgSelected = jsonObject.optString(Names.imageBgSelected);

            //==============================================================================
            // get string for image crop Background
            //==============================================================================
            imageCrop = jsonObject.optString(Names.imageCrop);

            //==============================================================================
            // get string for image icon
            //==============================================================================
            imageIcon = jsonObject.optString(Names.imageIcon);

            //==============================================================================
            // get string for image icon selected
            //==============================================================================
            imageIconSelected = jsonObject.optString(Names.imageIconSelected);


            //==============================================================================
            // get string for List Row Even Color Background
            //==============================================================================
            listRowEvenColorBg = jsonObject.optString(Names.listRowEvenColorBg);

            //==============================================================================
            // get string for List Row Odd Color Background
            //==============================================================================
            listRowOddColorBg = jsonObject.optString(Names.listRowOddColorBg);

            //==============================================================================
            // get string for List Row Selected Color Background
            //==============================================================================
            listRowSelectedColorBg = jsonObject.optString(Names.listRowSelectedColorBg);

            //==============================================================================
            // get margin x
            //==============================================================================
            marginX = jsonObject.optInt(Names.marginX);

            //==============================================================================
            // get margin y
            //==============================================================================
            marginY = jsonObject.optInt(Names.marginY);

            //==============================================================================
            // get padding x
            //==============================================================================
            paddingX = jsonObject.optInt(Names.paddingX);

            //==============================================================================
            // get padding y
            //==============================================================================
            paddingY = jsonObject.optInt(Names.paddingY);

            //==============================================================================
            // get position x
            //==============================================================================
            positionX = jsonObject.optDouble(Names.positionX, 0);

            //==============================================================================
            // get position y
            //==============================================================================
            positionY = jsonObject.optDouble(Names.positionY, 0);


            //==============================================================================
            // get row height
            //==============================================================================
            rowHeight = jsonObject.optInt(Names.rowHeight);

            //==============================================================================
            // get string for Text alignment Horizontal
            //==============================================================================
            textAlignH = jsonObject.optString(Names.textAlignH);

            //==============================================================================
            // get string for Text alignment Width
            //==============================================================================
            textAlignW = jsonObject.optString(Names.textAlignW);

            //==============================================================================
            // get text size
            //==============================================================================
            textSize = jsonObject.optInt(Names.textSize);


            //==============================================================================
            // get width
            //==============================================================================
            width = jsonObject.optDouble(Names.width, 0);

            //==============================================================================
            // get inner width
            //==============================================================================
            widthInner = jsonObject.optDouble(Names.widthInner, 0);


            // Falls back to 0 when absent; unlike cornerRadius it is read as a double, so a value
            // such as 1.5 keeps its fraction.
            widthOverHeight = jsonObject.optDouble(Names.widthOverHeight, 0);

            //==============================================================================
            // get bold font
            //==============================================================================
            boldFont = jsonObject.optBoolean(Names.textBold);

            //==============================================================================
            // get italic font
            //==============================================================================
            italicFont = jsonObject.optBoolean(Names.textItalic);

            //==============================================================================
            // get fixed size
            //==============================================================================
            htmlFixedSize = jsonObject.optBoolean(Names.htmlFixedSize);

        }
    }

    /**
     * The key names are private here, unlike the public Names classes of the other config types,
     * so code outside this class cannot refer to these spellings.
     */
    private static final class Names {
        private static final String buttonType = "buttonType";
        private static final String colorBg = "colorBg";
        private static final String colorBgSelected = "colorBgSelected";
        private static final String colorPlaceholderText = "colorPlaceholderText";
        private static final String colorText = "colorText";
        private static final String colorTextSelected = "colorTextSelected";
        private static final String cornerRadius = "cornerRadius";
        private static final String hasWebControls = "hasWebControls";
        private static final String height = "height";
        private static final String heightInner = "heightInner";
        private static final String imageBg = "imageBg";
        private static final String imageBgButton = "imageBgButton";
        private static final String imageBgSegment = "imageBgSegment";
        private static final String imageBgSelected = "imageBgSelected";
        private static final String imageCrop = "imageCrop";
        private static final String imageIcon = "imageIcon";
        private static final String imageIconSelected = "imageIconSelected";
        private static final String listRowEvenColorBg = "listRowEvenColorBg";
        private static final String listRowOddColorBg = "listRowOddColorBg";
        private static final String listRowSelectedColorBg = "listRowSelectedColorBg";
        private static final String marginX = "marginX";
        private static final String marginY = "marginY";
        private static final String paddingX = "paddingX";
        private static final String paddingY = "paddingY";
        private static final String positionX = "positionX";
        private static final String positionY = "positionY";
        private static final String rowHeight = "rowHeight";
        private static final String textAlignH = "textAlignH";
        private static final String textAlignW = "textAlignW";
        private static final String textBold = "textBold";
        private static final String textItalic = "textItalic";
        private static final String textSize = "textSize";
        private static final String width = "width";
        private static final String widthInner = "widthInner";
        private static final String widthOverHeight = "widthOverHeight";
        private static final String htmlFixedSize = "htmlFixedSize";
    }
}
