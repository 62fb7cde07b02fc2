/*
 * Shows a dialog where the user picks search keywords from a checkbox list loaded from the
 * keywords table. The constructor wires the buttons and the text field, then initDialogData
 * installs the adapter and starts LoadKeywords. That task reads keyword rows in the background,
 * marks those already active in the activity's current search keywords, and refreshes the list.
 * Typing filters the adapter rows by comma-separated prefix, and checkbox changes are written to
 * the displayed row and to the matching entry of mKeywordPropertyAL. OK passes all of
 * mKeywordPropertyAL to the activity and notifies the listener, while bLoading blocks Clear and OK
 * until loading ends.
 */
package com.lormeno.mobileapp.dialogs;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.KeywordsTable;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**Provides Search Refinement capability.
 *
 */
public class SearchAlert extends SmartAlertBase implements View.OnClickListener
{
	/**
	 * Supplies the mboId used to open the KeywordsTable during the background load.
	 */
	protected ConfigJsonModuleData	mModuleConfigData = null;
	
	private BaseAdapter	mAdapter;
	/**
	 * Filled by LoadKeywords and handed to the adapter by reference through setRows. OK passes all
	 * of it on, including entries hidden by the current filter.
	 */
	protected List<KeywordProperty>	mKeywordPropertyAL		= new ArrayList<KeywordProperty>();	//full set of keywords
	/**
	 * Written only by setKeywordsFoundViews; it becomes false after a load that returned no rows.
	 */
	protected boolean	mKeywordsFound = true;

	protected ListView		mCheckBoxContainer	= null;
	protected EditText		mKeywordInput	= null;
	protected Button		mClearBtn		= null;
	protected Button		mCancelBtn		= null;
	protected Button		mOkBtn			= null;
	
	protected View			mProgressBar;
	
	/**
	 * True from LoadKeywords.onPreExecute until onPostExecute. Clear and OK do nothing while it is
	 * set, but Cancel still works.
	 */
	private boolean			bLoading;
	
	public	SearchRefineDialogListener	mSearchRefineListener	= null;
	
	/**
	 * Called after OK has stored the chosen keywords on the activity.
	 */
	public static interface SearchRefineDialogListener
	{
		public abstract void handleOKClick();
	}
	
	
	/**
	 * All views are looked up in mAlertDlgView, so layoutId must be positive (the base class
	 * inflates only positive ids). It must also contain the list, progress bar, three buttons,
	 * keyword field and no-keywords label.
	 */
	public SearchAlert( SmartModuleActivity activity, SearchRefineDialogListener listener, ConfigJsonModuleData config
									, int layoutId, int titleId, int iconId )
	{
		super(activity, layoutId, titleId, iconId);
		
		mSearchRefineListener = listener;
		mModuleConfigData = config;
		
		mCheckBoxContainer 	= (ListView)mAlertDlgView.findViewById(android.R.id.list);
		mProgressBar 		= mAlertDlgView.findViewById(R.id.progressBar);
		mClearBtn			= (Button) mAlertDlgView.findViewById(R.id.SearchRefineDlg_Clear_BtnId);
		mCancelBtn			= (Button) mAlertDlgView.findViewById(R.id.SearchRefineDlg_Cancel_BtnId);
		mOkBtn				= (Button) mAlertDlgView.findViewById(R.id.SearchRefineDlg_OK_BtnId);
		
		mClearBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
									
		mKeywordInput	= (EditText) mAlertDlgView.findViewById(R.id.SearchRefineDlg_Keyword_EdTextId);
		
		mKeywordInput.addTextChangedListener( new TextWatcher()
			{
				@Override
				public void afterTextChanged(Editable s)
				{
					// Each edit re-runs the adapter filter with the whole current text; Filter
					// publishes the results asynchronously.
					DebugLog.method( 7, s );
					
					((KeywordsArrayAdapter)mAdapter).getFilter().filter(s);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{}
			});
		// Hide the soft keyboard when the "done" action is pressed.
		mKeywordInput.setOnEditorActionListener( new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					// Returning true only for DONE consumes that action; any other action falls
					// through to default handling.
					boolean bRet = false;
					
					if(actionId==EditorInfo.IME_ACTION_DONE)
					{
						InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
						imm.hideSoftInputFromWindow( v.getWindowToken(), 0 );
						bRet = true;
					}
					
					return bRet;
				}
			});
			
		// Must come last, because the adapter and the load task use the views looked up above.
		initDialogData();
	}


	public SearchAlert( SmartModuleActivity activity, SearchRefineDialogListener listener
						, ConfigJsonModuleData config )
	{
		// Supplies the default layout, title and icon for the standard search dialog.
		this( activity, listener, config, R.layout.dialog_serch_refine_layout
					 , R.string.Search, R.drawable.ic_magnifying );
	}

	
	/**Initialize the dlg data: sets the adapter and starts loading the keywords.
	 * 
	 */
	protected void initDialogData()
	{
		// The adapter has no rows (getCount returns 0) until refreshList hands it the loaded
		// keywords.
		mAdapter = new KeywordsArrayAdapter();
		mCheckBoxContainer.setAdapter( mAdapter );
		
		new LoadKeywords().execute();
	}

	protected void setKeywordsFoundViews(boolean bKeywordsFound)
	{
		mKeywordsFound					= bKeywordsFound;
		// One flag drives two sets of views in opposite ways. With keywords, the input, list,
		// Clear and OK are shown and the label is hidden; without keywords, only the label and
		// Cancel remain.
		int vId							= (mKeywordsFound)? View.VISIBLE: View.GONE;
		
		mKeywordInput.setVisibility( vId );
		mCheckBoxContainer.setVisibility( vId );
		mClearBtn.setVisibility( vId );
		mOkBtn.setVisibility( vId );

		View noKeywordsFoundLV			= mAlertDlgView.findViewById( R.id.SearchRefineDlg_NoKeywords_LabelId);
		noKeywordsFoundLV.setVisibility( (mKeywordsFound)? View.GONE: View.VISIBLE );
	}
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		
		if( R.id.SearchRefineDlg_Clear_BtnId == id )
		{
			DebugLog.d( "onClick: Clear");
			// Unchecks every keyword in the master list, not only the filtered ones. Because
			// refreshList rebuilds the rows, this also drops any active filter from the list.
			if( !bLoading )
				checkAllCheckBoxes(false);
		}
		else if( R.id.SearchRefineDlg_Cancel_BtnId == id )
		{
			DebugLog.d( "onClick: Cancel");
			dismissAlert();
		}
		else if( R.id.SearchRefineDlg_OK_BtnId == id )
		{
			DebugLog.d( "onClick: OK");
			if( !bLoading )
			{
				// The dialog closes on OK even when no keywords were loaded; in that case the
				// activity is left unchanged.
				dismissAlert();
				
				if( isDlgKeywordPropertiesValid() )
				{
					// This returns the full set of keywords, whether or not a filter is active.
					KeywordProperty[] searchGroups = mKeywordPropertyAL.toArray( new KeywordProperty[mKeywordPropertyAL.size()] );
									
					// Applying a keyword search turns the bookmark filter off, and the options
					// menu is rebuilt to reflect that.
					mSmartActivity.setUsesBookmarkFilter( false );
					
					mSmartActivity.invalidateOptionsMenu();
					
					onClickOK( searchGroups );						
				}
			}
		}
	}
	
	/**
	 * Stores the selection on the activity before calling the listener, so handleOKClick can read
	 * it. mSearchRefineListener must be non-null here.
	 */
	protected void onClickOK( KeywordProperty[] searchGroups )
	{
		DebugLog.method( 7, (Object[])searchGroups );
		
		mSmartActivity.setCurModuleSearchKeywords(searchGroups);
		
		mSearchRefineListener.handleOKClick();
	}
	
	/**Check or deselect the checkboxes.
	 * 
	 * @param bActive
	 */
	private void checkAllCheckBoxes( boolean bActive )
	{
		DebugLog.method( 7, bActive );
		if( isDlgKeywordPropertiesValid() )
		{
			for( KeywordProperty kp : mKeywordPropertyAL )
				kp.mActive = bActive;
			
			refreshList();
		}
	}

	/**Checks to see if the current list of KeywordProperties is valid.
	 * 
	 */
	protected boolean isDlgKeywordPropertiesValid()
	{
		DebugLog.method( 7 );
 
		// An empty list counts as invalid, so Clear and OK skip their work before a load completes
		// or when it found nothing.
		return		( mKeywordPropertyAL != null )
				&&	( mKeywordPropertyAL.size() > 0 );
	}
	
	/**Returns the active state of the given keyword within groups.
	 * 
	 * @param keyword
	 * @param groups - may be null
	 * @return false if the keyword is not found
	 */
	protected boolean isKeywordChecked( String keyword, KeywordProperty[] groups )
	{
		DebugLog.method( 7, keyword, (Object[])groups );
		// Defaults to false, so a keyword missing from groups, or a null groups or keyword, loads
		// unchecked. The first match wins; for example, groups {("red",true)} gives true for "red"
		// and false for "blue".
		boolean bActive = false;
		
		if ( (groups != null) && (keyword != null) )
		{
			for( KeywordProperty kp : groups )
			{
				if( keyword.equals(kp.mKeyword) )
				{
					bActive = kp.mActive;
					break;
				}
			}
		}
		
		return bActive;
	}
	
	/**Repopulates list by setting the rows then telling adapter to notify the list.
	 * 
	 */
	private void refreshList()
	{
		// setRows makes mKeywordPropertyAL the default rows and rebuilds the displayed rows from
		// it, so the list shows the master state without any filter.
		if( mAdapter != null )
		{
			((KeywordsArrayAdapter)mAdapter).setRows(mKeywordPropertyAL);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private class LoadKeywords extends AsyncTask<String, Void, Integer>
	{
		/**
		 * Names the column that is both queried and read back from each returned row.
		 */
		private static final String COL = "content_keywords";
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if( mProgressBar != null )
				mProgressBar.setVisibility( View.VISIBLE );
			
			bLoading = true;
		}
		
		@Override
		protected Integer doInBackground(String... args)
		{
			// Runs on a background thread. The activity's previous search selection decides each
			// keyword's initial check state.
			KeywordsTable table = new KeywordsTable(mSmartActivity, mModuleConfigData.mboId);

			KeywordProperty currentKw;
			KeywordProperty[] currentKeywords = mSmartActivity.getCurModuleSearchKeywords();
			ArrayList<ContentValues> queriedValues = table.getContentValuesByColumn( COL, null, null );
			
			if(queriedValues!=null && queriedValues.size() > 0)
			{
				for ( ContentValues cv : queriedValues )
				{
					// Each returned row becomes one entry appended to the master list, duplicates
					// included.
					String keyword = cv.getAsString(COL);
					currentKw = new KeywordProperty( keyword, false);
					currentKw.mActive = isKeywordChecked( keyword, currentKeywords );
					
					mKeywordPropertyAL.add(currentKw);
				}
			}
			
			
			// Returns the raw row count, or 0 when the query returns null.
			return queriedValues!=null? queriedValues.size(): 0;
		}

		@Override
		protected void onPostExecute(Integer msg)
		{
			super.onPostExecute(msg);
			refreshList();

			
			// Only a count of zero or less switches to the no-keywords views; otherwise the
			// default views stay.
			if(msg<=0)
				setKeywordsFoundViews(false);
			
			if( mProgressBar != null )
				mProgressBar.setVisibility( View.GONE );
			
			bLoading = false;
		}

	}



	private class KeywordsArrayAdapter extends BaseAdapter implements Filterable
	{
		/**
		 * Holds the rows currently shown, which the filter may narrow.
		 */
		private List<KeywordProperty> mRows;
		/**
		 * Holds the unfiltered source rows; after setRows this is the same list object as
		 * mKeywordPropertyAL.
		 */
		private List<KeywordProperty> mDefaultRows;
		
		public List<KeywordProperty> cloneList( List<KeywordProperty> items )
		{
			// Builds a new list with one entry per item, each made by the KeywordProperty copy
			// constructor.
			final List<KeywordProperty> newArrayList = new ArrayList<KeywordProperty>(items.size());
			for(KeywordProperty kp : items)
			{
				newArrayList.add(new KeywordProperty(kp));
			}
			return newArrayList;
		}
		
		public void setRows( List<KeywordProperty> rows ) 
		{
			mDefaultRows = rows;
			resetList();
		}
	
		protected void resetList()
		{
			mRows = cloneList(mDefaultRows);
		}
		
		public KeywordProperty[] getKeywords() 
		{
			KeywordProperty[] retVal = new KeywordProperty[mRows.size()];
			return mRows.toArray(retVal);
		}
	
		public int getCount()
		{
			return mRows != null ? mRows.size() : 0;
		}
	
		public KeywordProperty getItem(int position)
		{
			// An out-of-range position returns null instead of throwing; getView then hides the
			// checkbox.
			return mRows != null && mRows.size() > position ? mRows.get(position) : null;
		}
	
		public long getItemId(int position)
		{
			return position;
		}
	
		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			final ViewHolder holder;
			if ( convertView == null )
			{
				final LayoutInflater inflater = (LayoutInflater) mSmartActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				convertView = inflater.inflate(R.layout.dialog_serch_refine_checkbox, parent, false);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
	
			final KeywordProperty item = getItem(position);
			
			// The row position is stored as the checkbox id so the change listener can find the
			// row. It is reset on every bind because row views are recycled.
			holder.checkBox.setId( position );
			if ( item != null )
			{
				holder.checkBox.setText(item.mKeyword);
				holder.checkBox.setChecked(item.mActive);
				holder.checkBox.setVisibility( View.VISIBLE );
			}
			else
			{
				holder.checkBox.setText("");
				holder.checkBox.setChecked(false);
				holder.checkBox.setVisibility( View.GONE );
			}
	
			// The listener is replaced on every bind and reads the position from the checkbox id
			// rather than capturing it.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					final int position = buttonView.getId();
					
					// mRows may be the filtered list, so the position indexes the visible rows,
					// not the master list.
					final KeywordProperty keywordProperty = mRows.get(position);

					// Set the filtered item's active property.
					keywordProperty.mActive = isChecked;
					 
					/* Set the original keyword item's active property.
					 * The filtered item is a clone, so the original is looked up by equality. */
					if( mKeywordPropertyAL.contains(keywordProperty) )
					{
						// indexOf relies on KeywordProperty equality, and only the first equal
						// entry in the master list is updated.
						KeywordProperty k = mKeywordPropertyAL.get(mKeywordPropertyAL.indexOf(keywordProperty));
						k.mActive = isChecked;
					}
				}
			} );
			
			return convertView;
		}
	
		@Override
		public Filter getFilter()
		{
			return new Filter()
			{
				/**A null entry in the results resets the rows to the full set.
				 * 
				 * @param constraint
				 * @param results
				 */
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results)
				{
					// Null results change no rows but still notify the list.
					if ( results != null )
					{
						final List<KeywordProperty> values = (List<KeywordProperty>) results.values;

						if (mRows != null)
						{
							// The list is cleared in place. The null marker that performFiltering
							// produces for an empty constraint makes resetList replace mRows with
							// a fresh copy of all default rows.
							mRows.clear();
							if (values != null)
								for( KeywordProperty item : values )
								{
									if( item == null )
										resetList();
									else
										mRows.add(item);
								}
						}
					}
					
					notifyDataSetChanged();
				}
	
				/**An empty constraint yields a single null entry.
				 * 
				 * @param constraint
				 * @return
				 */
				@Override
				protected FilterResults performFiltering(CharSequence constraint)
				{
					final FilterResults results = new FilterResults();
					
					final List<KeywordProperty> values = new ArrayList<KeywordProperty>();
	
					if ( mDefaultRows != null )
					{
						// Both the constraint and each keyword are lower-cased with Locale.US, so
						// matching ignores case.
						String fixed = constraint.toString().toLowerCase(Locale.US);
						
						for ( final KeywordProperty value : mDefaultRows )
						{
							// This check sits inside the loop, so an empty constraint with no
							// default rows yields an empty list, and publishResults then shows no
							// rows.
							if ( TextUtils.isEmpty(fixed) )
							{
								values.add( null );
								break;
							}
			
							// Skips an entry already added; contains relies on KeywordProperty
							// equality.
							if ( values.contains( value ) )
								continue;
							
			
							// For example, the keyword "Red, Blue" lowers to "red, blue", and the
							// constraint "bl" matches the trimmed part "blue".
							if ( verifyConstraintLC( fixed, value.mKeyword.toLowerCase(Locale.US) ) )
								values.add( value );
						}
	
						results.count = values.size();
						results.values = values;
					}

					return results;
				}
	
			};
	
		}
	
		@Override
		public boolean isEnabled(int position)
		{
			// Rows are never selectable as list items; taps are handled by the checkboxes
			// themselves.
			return false;
		}

	}


	/**Checks whether any comma separated part of s starts with constraint.
	 * 
	 */
	private static boolean verifyConstraintLC( String constraint, String s )
	{
		// For example, s "alpha,beta" with constraint "be" splits into "alpha" and "beta", and
		// "beta" starts with "be", so the result is true. An empty constraint would match any
		// part, but performFiltering never passes one.
		boolean bVerified = false;

		for ( String kstr : Arrays.asList( s.split(",") ) )
		{
			if ( kstr.trim().startsWith( constraint ) )
			{
				bVerified = true;
				break;
			}
		}

		return bVerified;
	}
	
	/** Holder containing the checkbox.
	 * 
	 */
	private class ViewHolder
	{

		/**
		 * Stored in the row view's tag by getView, so recycled rows skip findViewById.
		 */
		CheckBox checkBox;

	}


}
