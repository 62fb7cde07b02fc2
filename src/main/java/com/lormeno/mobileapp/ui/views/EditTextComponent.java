package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Component that displays an EditText.
 */
public class EditTextComponent extends ViewComponent
{
	/** Constant for normal input. */
	public static final int INPUT_HINT_NORMAL      = 0;

	/** Constant for email input. */
	public static final int INPUT_HINT_EMAIL       = 1;

	/** Constant for numeric input. */
	public static final int INPUT_HINT_NUMERIC     = 2;

	/** The field that that identifies this EditTextComponent is to hold a password value. */
	private static final String PASSWORD = "Password";

	/** Edit text field used in the view. */
	protected EditText mEditTextView;

	/** The text color for the edit text. */
	protected int mTextColor = Color.BLACK;

	/** Text to use when nothing is entered in. */
	protected String mPlaceHolderText = "";

	/** Text color to use when displaying a placeholder. */
	protected int mPlaceHolderTextColor = 0;

	/** Unscaled resource text size. */
	protected int mTextSize = 14;

	/** {@inheritDoc} */
	public EditTextComponent(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** {@inheritDoc} */
	public EditTextComponent(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/** {@inheritDoc} */
	public EditTextComponent(Context context, String datatType)
	{
		super(context, datatType);
	}

	/** {@inheritDoc} */
	public EditTextComponent(Context context, String type, String imageId, int width, int height)
	{
		super(context, type, imageId, width, height);
	}

	/**
	 * Override so that we can grab the place-holder attribute.
	 *
	 * @param attrs {@inheritDoc}
	 */
	@Override
	protected void init(AttributeSet attrs)
	{
		super.init(attrs);
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.ComponentView);
		if (a != null)
		{
			// TypedArray.getString returns null when the attribute is absent, so the "" default
			// can become null here.
			mPlaceHolderText = a.getString(6);
			a.recycle();
		}

	}

	/** {@inheritDoc} */
	@Override
	public void setTheme(Object data)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "setTheme()", data, "---");
		}

		if (data instanceof ConfigJsonThemeData)
		{
			ConfigJsonThemeData themeData = (ConfigJsonThemeData)data;

			// These values reach the EditText only when initializeComponent runs, which applies
			// the color, size, alignment and hint color.
			mPlaceHolderTextColor = ColorUtils.parseMCDColor(themeData.colorPlaceholderText);
			mTextColor = ColorUtils.parseMCDColor(themeData.colorText);
			// EditText.setTextSize(float) takes sp, so the ratio-adjusted pixel size is converted
			// to sp.
			mTextSize = ViewUtilities.pixelsToSp(mContext, (float)ViewUtilities.adjustTextPxByRatio(themeData.textSize));
			mTextAlignment = ComponentUtilities.parseTextAlignment(themeData.textAlignH);
		}

		super.setTheme(data);
	}

	/**
	 * Basic EditTextView setup, setting its default attributes. The EditTextView is only created if it does not exist yet.
	 *
	 * @see ViewComponent#initializeComponent()
	 */
	@Override
	protected void initializeComponent()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "initializeComponent()", "---");
		}

		final InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The EditText is created once. Later calls only reapply theme values and listeners.
		if (mEditTextView == null)
		{
			mEditTextView = new EditText(mContext);

			int textViewLayoutHeight;
			// TextBox is a single-line field that wraps its height and is centered vertically.
			// Every other type, such as TextArea, fills the component height.
			if ("TextBox".equalsIgnoreCase(mDataType))
			{
				mEditTextView.setInputType(InputType.TYPE_CLASS_TEXT);
				textViewLayoutHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
			}
			else
			{
				mEditTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				textViewLayoutHeight = FrameLayout.LayoutParams.MATCH_PARENT;
			}

			FrameLayout.LayoutParams editTextLayoutParams =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, textViewLayoutHeight);

			if ("TextBox".equalsIgnoreCase(mDataType))
			{
				editTextLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			}

			addView(mEditTextView, editTextLayoutParams);
		}
		mEditTextView.setTextColor(mTextColor);

		mEditTextView.setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, false));
		mEditTextView.setTextSize(mTextSize);
		mEditTextView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);
		mEditTextView.setHintTextColor(mPlaceHolderTextColor);

		// The cursor stays hidden until the field has focus.
		mEditTextView.setCursorVisible(false);
		// Show the cursor and keyboard only while the text field has focus.
		mEditTextView.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					mEditTextView.setCursorVisible(true);
					imm.showSoftInput(mEditTextView, InputMethodManager.SHOW_IMPLICIT);
				}
				else
				{
					mEditTextView.setCursorVisible(false);
					imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);
				}
			}
		});

		mEditTextView.setCursorVisible(false);
		mEditTextView.setFocusable(true);
		mEditTextView.setFocusableInTouchMode(true);
		mEditTextView.setBackgroundColor(Color.TRANSPARENT);

		// Taps anywhere on the component, including its padding, move focus to the field, which
		// shows the cursor and keyboard.
		this.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mEditTextView.requestFocus();
			}
		});

		setTypeFace(mEditTextView);
	}

	/** {@inheritDoc} */
	@Override
	protected void updateComponentData(Object updatedData)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "updateComponentData()", updatedData, "---");
		}

		if (mEditTextView == null)
		{
			initializeComponent();
		}

		if (updatedData instanceof String)
		{
			// A plain String sets only the text. Input type, password handling and hint stay as
			// they were.
			mEditTextView.setText((String)updatedData);
			return;
		}

		if (updatedData instanceof ConfigJsonBaseData)
		{
			ConfigJsonBaseData baseData = (ConfigJsonBaseData)updatedData;

			if (DebugLog.isInDebugMode())
			{
				DebugLog.d("baseData.mKeyboardTypeInt", baseData.mKeyboardTypeInt);
			}
			// mKeyboardTypeInt uses the INPUT_HINT_* values. Any other number falls back to plain
			// text input.
			switch (baseData.mKeyboardTypeInt)
			{
				case INPUT_HINT_EMAIL:
					mEditTextView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					// The raw type is set next, so the keyboard gets TYPE_CLASS_TEXT combined with
					// the email variation.
					mEditTextView.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					break;
				case INPUT_HINT_NUMERIC:
					mEditTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
					break;
				case INPUT_HINT_NORMAL:
				default:
					mEditTextView.setInputType(InputType.TYPE_CLASS_TEXT);
					break;
			}

			if ("TextArea".equalsIgnoreCase(mDataType))
			{
				mEditTextView.setSingleLine(false);
			}

			// Runs after the keyboard switch, so a password column overrides the input type just
			// chosen.
			checkPasswordField(baseData.mColName);
			mPlaceHolderText = baseData.mPlaceholderText;
			// Display text takes precedence. The hint is set only when there is no display text,
			// so a field that has text keeps its earlier hint.
			if (!TextUtils.isEmpty(baseData.mDisplayText))
			{
				mEditTextView.setText(baseData.mDisplayText);
			}
			else
			{
				mEditTextView.setHint(mPlaceHolderText);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setComponentText(String text)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "setComponentText()", text, "---");
		}

		if (mEditTextView != null)
		{
			mEditTextView.setText(text);
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getComponentText()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "getComponentText()");
		}

		// Falls back to the parent's text until the EditText exists.
		String textValue = super.getComponentText();
		if (mEditTextView != null)
		{
			Editable editableText = mEditTextView.getText();
			if (editableText != null)
			{
				textValue = editableText.toString();
			}
		}

		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("---", textValue);
		}

		return textValue;
	}

	/** {@inheritDoc} */
	@Override
	public void clear()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "clear()", "---");
		}

		// May be called before the mEditTextView is initialized.
		if (mEditTextView == null)
		{
			return;
		}

		// Clearing restores the default value when one is set; otherwise the field is emptied.
		if (TextUtils.isEmpty(mDefaultValue))
		{
			mEditTextView.setText("");
		}
		else
		{
			mEditTextView.setText(mDefaultValue);
		}
	}

	/**
	 * Returns the placeholder text.
	 *
	 * {@inheritDoc}
	 */
	@Override
	public String getPlaceholderText()
	{
		return mPlaceHolderText;
	}

	/** {@inheritDoc} */
	@Override
	public void setTag(Object tag)
	{
		super.setTag(tag);

		if (tag instanceof String)
		{
			String fieldName = (String)tag;
			checkPasswordField(fieldName);
		}
	}

	/**
	 * Performs a check to see if the passed in field name is the one for passwords, adjusts the keyboard to a password view if it is.
	 *
	 * @param fieldName The name of the TextView entry field.
	 */
	private void checkPasswordField(String fieldName)
	{
		// An exact, case-sensitive match against "Password". Either the column name from data or a
		// String tag can trigger it.
		if (PASSWORD.equals(fieldName))
		{
			mEditTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mEditTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mEditTextView.setTypeface(Typeface.SANS_SERIF);  // set it normal while resetting the password transform
		}
	}
}
