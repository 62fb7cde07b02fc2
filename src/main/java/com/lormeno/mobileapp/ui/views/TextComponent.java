/*
 * Wraps one TextView that fills the component and shows text from strings or config data, rendered
 * as HTML. initializeComponent creates the TextView on its first call and on every call reapplies
 * the color, size, padding, gravity and typeface from inherited fields. updateComponentData calls
 * initializeComponent itself when needed, so data can arrive before setup. setTheme stores the
 * placeholder and selected colors before passing the theme to the parent. setComponentText adds
 * map, email or dial tap actions based on mDataType unless stand-alone mode is on, and
 * clearTextView brings back a dropdown default label or the placeholder.
 */
package com.lormeno.mobileapp.ui.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdown;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdownOption;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.IntentUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

public class TextComponent extends ViewComponent {
	protected TextView   mTextView;
	/**
	 * Stays black until setTheme parses a selected-text color from a ConfigJsonThemeData.
	 */
	protected int  mTextSelectedColor = Color.BLACK;
	/**
	 * A value of 0 makes setupPlaceHolderText skip showing the placeholder and makes clearTextView
	 * skip recoloring.
	 */
	protected int  mPlaceHolderTextColor = Color.BLACK;
    /**
     * Starts empty, but init can overwrite it with null, so readers such as clearTextView test it
     * with TextUtils.isEmpty.
     */
    protected String mPlaceHolderText = "";

	public TextComponent(Context context, String mmpURL) {
		super(context, mmpURL);
	}

	public TextComponent(Context context, String mmpURL, String mmpName, int x,
			int y) {
		super(context, mmpURL, mmpName, x, y);
	}

	public TextComponent(Context context, int x, int y, int widthMeasureSpec, int heightMeasureSpec) {
		super(context, x, y, widthMeasureSpec, heightMeasureSpec);
	}

	public TextComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);

        // retrieve placeholder text if specified in XML
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.ComponentView);
        if(a != null) {
            // Reads the ComponentView styleable entry at index 6; TypedArray.getString returns
            // null when the attribute is absent.
            mPlaceHolderText = a.getString(6);
            a.recycle(); // Always recycle a TypedArray
        }
    }

    @Override
	public void setTheme(Object themeData) {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setTheme()", themeData, "---");
		// Only config theme objects supply colors; any other type keeps the black defaults but
		// still reaches the parent.
		if (themeData instanceof ConfigJsonThemeData) {
			ConfigJsonThemeData mcdThemeData = (ConfigJsonThemeData) themeData;
			mPlaceHolderTextColor = ColorUtils.parseMCDColor(mcdThemeData.colorPlaceholderText);
			mTextSelectedColor = ColorUtils.parseMCDColor(mcdThemeData.colorTextSelected);
		}
		super.setTheme(themeData);
	}

	@Override
	protected void initializeComponent() {
		if (DebugLog.isInDebugMode()) DebugLog.v("+++", "initializeComponent()", "---");
		// The TextView is built only once, and later calls just reapply styling, so this method
		// can be rerun to refresh the view after inherited fields change.
		if (mTextView == null) {
			mTextView = new TextView(mContext);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			addView(mTextView, params);
			// Puts the text above any sibling views already added to this layout.
			bringChildToFront(mTextView);
		}
		mTextView.setTextColor(mTextColor);
		// Links use the body text color rather than the platform link color.
		mTextView.setLinkTextColor(mTextColor);
		mTextView.setLinksClickable(true);
		mTextView.setTextSize(mTextSize);
		// Horizontal padding goes on the left and right, vertical padding on the top and bottom.
		mTextView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);
		setTextGravity();
		setTypeFace(mTextView);
	}

	/**
	 * Shows the given data: strings are passed to translateDataFormat, config data sets the display
	 * and placeholder text, anything else shows empty text.
	 * @param dataObject
	 */
    @Override
	protected void updateComponentData(Object dataObject) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "updateComponentData()", dataObject, "---");
		}

        // the text view may not exist yet, so create it
		if (mTextView == null) {
			initializeComponent();
		}

        // Strings go only to translateDataFormat and never reach setComponentText in this method.
        if (dataObject instanceof String) {
            translateDataFormat((String) dataObject);
            return;
        }

        // Stays empty for anything that is not config data, so an unknown object ends up as empty
        // text.
        String data = "";
        if (dataObject instanceof ConfigJsonBaseData) {
            ConfigJsonBaseData componentData = (ConfigJsonBaseData) dataObject;

            // use the data defined directly in the component instead of the selected value
            if (!TextUtils.isEmpty(componentData.mDisplayText)) {
                mDisplayText = componentData.mDisplayText;
                mContentValue = componentData.mDisplayText;
                mDisplayTextSelected = componentData.mDisplayTextSelected;
            }

            data = getDisplayTextFromData(componentData);
            // The placeholder is written and colored first; when real text follows, the normal
            // color is restored and setComponentText replaces the placeholder text.
            setupPlaceHolderText(componentData, mTextView);
            if (!TextUtils.isEmpty(data)) {
                mTextView.setTextColor(mTextColor);
            }
        }

        DebugLog.d("mDisplayTextSelected=" + mDisplayTextSelected,
                "mDisplayText=" + mDisplayText,
                "showing text=" + mTextView.getText());
        // Receives the display text from getDisplayTextFromData, or "" for non-config objects.
        setComponentText(data);
    }


    /**
     * Update the view with HTML supported
     * @param text
     */
    @Override
	public void setComponentText(String text) {
        // no empty or null text
        if(text == null) {
            // Null becomes "" so that trim and Html.fromHtml below always get a string.
            text = "";
        }
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setComponentText()", text, "---");
		}
		if (mTextView != null) {

		    // address, email and phone links are only set up when stand-alone mode is off
            if (!SmartApplication.sAppCredentials.isStandAloneModeEnabled()) {
                // email, phone linked apps
                final String data = text.trim();
                // Only these three data types get a click listener on the inner TextView; other
                // types add none here.
                if ("text_address".equals(mDataType)) {
                    final String validText = text;
                    mTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // record the address for analytics reporting
                            AnalyticsTrackService.trackData(getContext(), "Map", mMboid, data);

                            IntentUtils.showGoogleMaps(mContext, validText.trim());
                        }
                    });
                } else if ("text_email".equals(mDataType)) {
                    final String validText = text;
                    mTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // record the email for analytics reporting
                            AnalyticsTrackService.trackData(getContext(), "Email", mMboid, data);

                            Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
                            sendEmailIntent.setType("text/html");

                            // EXTRA_EMAIL takes an array of addresses, and the whole text is used
                            // as the single recipient.
                            sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{validText});

                            // The chooser lets the user pick which mail app handles the message.
                            getContext().startActivity(Intent.createChooser(sendEmailIntent, "Send Email"));
                        }
                    });
                } else if ("text_phone".equals(mDataType)) {
                    final String validText = text;
                    mTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            // request the call permission before dialing
                            DebugLog.d("Check pemission: Manifest.permission.CALL_PHONE");
                            
                            // CALL_PHONE is requested at tap time; onNext receives whether it was
                            // granted.
                            RxPermissions.getInstance(mContext)
                                    .request(Manifest.permission.CALL_PHONE)
                                    .subscribe(new Subscriber<Boolean>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            DebugLog.d(mContext.getString(R.string.Permission_error));
                                        }

                                        @Override
                                        public void onNext(Boolean granted) {

                                            if (granted) {
                                                try {

                                                    // record the phone call for analytics reporting
                                                    AnalyticsTrackService.trackData(getContext(), "Phone", mMboid, data);

                                                    // For example, text "555 1234" becomes "tel:555
                                                    // 1234".
                                                    String uri = "tel:" + validText;
                                                    // ACTION_DIAL opens the dialer with the number
                                                    // filled in and does not place the call.
                                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                                    intent.setData(Uri.parse(uri));
                                                    mContext.startActivity(intent);
                                                }
                                                catch (SecurityException e){
                                                    DebugLog.w(e);
                                                }
                                            }
                                            else {
                                                // permission denied
                                                DebugLog.d(mContext.getString(R.string.Permission_not_granted));
                                            }
                                        }
                                    });

                        }
                    });
                }
            }

			// The layout editor preview shows the raw text without HTML parsing.
			if (isInEditMode()) {
				// plain text in the layout editor
				mTextView.setText(text);
			} else {
				try {
					// The text is parsed as HTML, so tags are rendered and entities decoded
					// instead of shown literally.
					Spanned html = Html.fromHtml(text);
                    mTextView.setText(html);
				} catch (OutOfMemoryError e) {
					DebugLog.ex(e);
				}
			}
		}
	}

	@Override
	public String getComponentText() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "getComponentText()");
		}

		// The parent's value is used only when no TextView exists yet.
		String result = super.getComponentText();

        if(mTextView != null) {
            CharSequence temp = mTextView.getText();
            if(temp != null) {
                // Returns what is actually on screen: HTML tags are already stripped, and a
                // placeholder that is showing comes back as the text.
                result = temp.toString();
            }
        }
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("---", result);
		}
		return result;
	}

	@Override
	public void clear() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "clear()", "---");
		}
		// needsClear decides whether anything is reset.
		if (needsClear()) {
			clearTextView();
		}
	}

	@Override
	public String getPlaceholderText() {
		return mPlaceHolderText;
	}

	protected void setupPlaceHolderText(ConfigJsonBaseData dataObject, TextView textView) {

		if (dataObject != null && textView != null) {

			// check for placeholder text from the dataObject
            String temp = dataObject.mPlaceholderText;
            if (!TextUtils.isEmpty(temp)) {
				// The regex \n matches a newline, so "a\nb" becomes "a\r\nb".
				mPlaceHolderText = temp.replaceAll("\\n", "\r\n");
			} else {
				// Reset to empty so that a placeholder from earlier data does not carry over.
				mPlaceHolderText = "";
			}

            // show the placeholder text if a placeholder color is set
            if(mPlaceHolderTextColor != 0) {
                textView.setTextColor(mPlaceHolderTextColor);
                textView.setText(mPlaceHolderText);
            }
        }
	}

	protected void clearTextView() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "clearTextView()", "---");
		}

		if (mTextView != null) {
			// Cleared first, so the view stays empty when neither branch below sets any text.
			mTextView.setText(null);
			// A dropdown with a default value shows the label of the matching option, or the raw
			// value if none matches, and records that value as selectedOptionId metadata.
			if (ComponentConstants.ComponentType.DropDown.name().equals(mDataType) && !TextUtils.isEmpty(mDefaultValue)) {
				String label = getDropdownLabel();
				if (!TextUtils.isEmpty(label)) {
					mTextView.setText(label);
				} else {
					mTextView.setText(mDefaultValue);
				}
				setMetaData("selectedOptionId", mDefaultValue);
			} else if (!TextUtils.isEmpty(mPlaceHolderText)) {
				if (mPlaceHolderTextColor != 0) {
					mTextView.setTextColor(mPlaceHolderTextColor);
				}
				mTextView.setText(mPlaceHolderText);
			}
		}
	}

	private String getDropdownLabel() {
		// look up dropdown option
		String result = null;
		// The "options" metadata is cast directly; a non-null object of another type throws
		// ClassCastException.
		ConfigRESTDropdown dropdownData = (ConfigRESTDropdown) getMetaDataObject("options");
		if(dropdownData == null) {
			return null;
		}
		// The loop does not stop at the first match, so the last match wins: options with values
		// a, b, a and default a return the third label.
		for(ConfigRESTDropdownOption optionItem : dropdownData.options) {
			if(optionItem.value.equals(mDefaultValue)) {
				result = optionItem.label;
			}
		}
		return result;
	}

	protected void setTextGravity() {
		if (DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setTextGravity()", "---");
		}
		// Passes false to convertTextAlignment; ToggleComponent overrides this and passes true.
		mTextView.setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, false));
	}

    protected String getDisplayTextFromData(ConfigJsonBaseData componentData) {
        String result = componentData.mDisplayText;
        // A missing display text becomes "", so callers never get null.
        if (result == null) {
            result = "";
        }
        return result;
    }


}
