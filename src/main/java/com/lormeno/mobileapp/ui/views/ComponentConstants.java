package com.lormeno.mobileapp.ui.views;

import android.graphics.Color;

/**
 * Global static class for HTML and View items.
 * 
 */
public final class ComponentConstants
{
	/** Android platform string for an HTML MIME type. */
	public final static String HTML_MIME_TYPE = "text/html; charset=UTF-8";

	/** Text alignment for views. */
	public enum TextAlignment
	{
		/* Alignment to the left. */
		left,
		/* Alignment to the center. */
		center,
		/* Alignment to the right. */
		right
	};

	/** The text size used when a component's text size is not set. */
	public final static int DEFAULT_TEXT_SIZE = 14;

	/**
	 * The text size used when a button's text size is not set. typically this
	 * is a little larger.
	 */
	public final static int DEFAULT_BUTTON_TEXT_SIZE = 18;

	/** Default text color for views. */
	public static int DEFAULT_TEXT_COLOR = Color.BLACK;
	
	/** Default text color for views in hex. */
	public static String DEFAULT_TEXT_COLOR_HEX = "";

	/** The alpha level for the non-selected state. */
	public static final float ALPHA_LEVEL = 1.f;

	/** The alpha level for the selected state. */
	public static final float TOUCH_ALPHA_LEVEL = .50f;

	/* The string "marker" for components. */
	public final static String BUTTON_MARK = "btn_mark";

	/* The string "class" to append for matching class types. */
	public final static String CLASS_PREFIX = "class";

	/**
	 * Lower-case form of IMAGE ("Image").
	 */
	public final static String LC_IMAGE = "image";

	/**
	 * Set as the view tag by CarouselComponent.
	 */
	public final static String CAROUSEL_FRAGMENT_TAG = "Carousel";
	
	/**
	 * Constant names keep the exact spelling and case of the type strings, e.g. btn_mark equals
	 * BUTTON_MARK and CheckBox equals INPUT_CHECK_BOX. Renaming one breaks that match.
	 */
	public enum ComponentType
	{
			// Button(UI) has prefix btn_
			btn_add,
			btn_add_camera_ar,
			btn_add_to_calendar,
			btn_bookmark,
			btn_bookmark_filter,
			btn_camera,
			btn_cancel,
			btn_customalert,
			btn_delete,
			btn_directions,
			btn_edit,
			btn_fastfill_netverify,
			btn_instr_done,
			btn_instr_next,
			btn_instr_open,
			btn_instr_prev,
			btn_map,
			btn_mark,
			btn_more,
			btn_multidevice, 
			btn_oauth_login,
			btn_optin_submit,
			btn_refine,
			btn_refresh,
			btn_reset,
			btn_rest_action,
			btn_rest_add,
			btn_rest_delete,
			btn_rest_edit,
			btn_rest_goto_searchresults,
			btn_rest_submit,
			btn_save,
			btn_search,
			btn_select,
			btn_share,
			btn_udfsubmit,
			// Button Type
			ButtonIcon,
			ButtonImage,
			ButtonText,
			ButtonTextIcon,
			ButtonTextImage,
		
			// Class Display Type
			classesMenu,

			// Display Type
			url_web,
			/**
			 * Names in this group start with URL_PREFIX.
			 */
			url_audio,
			url_video,
			/**
			 * Same spelling as DISPLAY_CHECK_BOX.
			 */
			check_box,

			// Data Type
			TextLabel,
			/**
			 * text_ names share TEXT_PREFIX.
			 */
			text_memo,
			text_datetime,
			text_label,
			text_date,
			text_time,
			text_email,
			text_address,
			text_phone,
			ToolHTMLDisplay,
			ToolCarousel,
			ToolFlyout,

			// Image Type
			img_full,
			/**
			 * img_ names share IMAGE_PREFIX.
			 */
			img_icon,
			img_thumbnail,
			Image,

			// Input Controls
			// Input Types
			CheckBox,
			CheckBoxOptIn,
			DatePicker,
			DateTimePicker,
			TimePicker,
			ImagePicker,
			SliderBar,
			DropDown,
			TextArea,
			TextBox,
			TextLabelHTML,
			// Class Image Type
			classIcon,
			classThumb,
			classImage,
			/**
			 * unknown is last; inserting constants before it shifts the ordinals of the ones
			 * after.
			 */
			TabComponent, unknown;
	}

	/** Button display and data type. */
	public static final String BUTTON = "Button";

	/** Alert button display and data type. */
	public static final String ALERT = "alert";

	/** Bookmark button display and data type. */
	public static final String BOOKMARK = "bookmark";

	/** Checkbox control display and data type. */
	public static final String CHECKBOX = "checkbox";

	/** The display value for check box data type. */
	public static final String INPUT_CHECK_BOX = "CheckBox";

	/** The display value for text label html data type. */
	public static final String INPUT_TEXT_LABEL_HTML = "TextLabelHTML";

	public static final String INPUT_SLIDER_BAR = "SliderBar";

	public static final String INPUT_DROP_DOWN = "DropDown";

	/** The display value for text box data type. */
	public static final String INPUT_TEXT_BOX = "TextBox";

	/** The display value for picker data type. */
	public static final String INPUT_PICKER = "Picker";

	/** The display value for date picker data type. */
	public static final String INPUT_DATE_PICKER = "DatePicker";

	/** The display value for time picker data type. */
	public static final String INPUT_TIME_PICKER = "TimePicker";

	/** The display value for date time picker data type. */
	public static final String INPUT_DATE_TIME_PICKER = "DateTimePicker";

	/** The display value for image picker data type. */
	public static final String INPUT_IMAGE_PICKER = "ImagePicker";

	/** The display value for text area data type. */
	public static final String INPUT_TEXT_AREA = "TextArea";

	/** Display type for a check box. */
	public static final String DISPLAY_CHECK_BOX = "check_box";

	/** String value for true. */
	public static final String TRUE = "true";

	/** Data type for an image. */
	public static final String IMAGE = "Image";

	/** Data type for an html view. */
	public static final String HTML = "html";

	/** Data type for a label. */
	public static final String LABEL = "label";

	/** Data type for a text_time. */
	public static final String TIME = "time";

	/** Data type for a text_date. */
	public static final String DATE = "date";

	/** Data type for an text_email. */
	public static final String TEXT_EMAIL = "text_email";

	/** Data type for an text_address. */
	public static final String TEXT_ADDRESS = "text_address";

	/** Data type for an text_phone. */
	public static final String TEXT_PHONE = "text_phone";

	/**
	 * Same spelling as the enum constant classesMenu.
	 */
	public static final String CLASSES_MENU = "classesMenu";

	public static final String TOOL_FLYOUT = "ToolFlyout";
	/**
	 * Same spelling as the enum constant ToolHTMLDisplay.
	 */
	public static final String TOOL_HTML_DISPLAY = "ToolHTMLDisplay";

	/**
	 * Differs from LABEL ("label") in case, so the two do not match in a case-sensitive
	 * comparison.
	 */
	public static final String TEXTLABEL = "TextLabel";
	/** Ui level display type for looking at class thumbnails. */
	public final static String CLASS_IMAGE = "classImage";
	/**
	 * Same spelling as the enum constants classThumb and classIcon.
	 */
	public final static String CLASS_THUMB = "classThumb";
	public final static String CLASS_ICON = "classIcon";

	/** The string "img_" to append for component IDs for images. */
	public final static String IMAGE_PREFIX = "img_";

	/** The string "text_" prefix for text types. */
	public final static String TEXT_PREFIX = "text_";

	/** The string "url_" prefix for URL types. */
	public final static String URL_PREFIX = "url_";
	
	/** The string "btn_" to append for component IDs for Button. */
	public final static String BUTTON_PREFIX = "btn_";

	/** Default button selected background color */
	public static final int DEFAULT_SELECTED_COLOR = 0x33949494; 
	
	/** Private constructor for constants class. */
	private ComponentConstants()
	{

	}
}
