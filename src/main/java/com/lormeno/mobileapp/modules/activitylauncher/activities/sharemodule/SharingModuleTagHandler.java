package com.lormeno.mobileapp.modules.activitylauncher.activities.sharemodule;

import android.text.Editable;
import android.text.Html;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Vector;

import org.xml.sax.XMLReader;

/**
 * Renders the ul, ol and li tags that Html does not handle as plain text lists. Nested lists are
 * indented and items get a bullet or a running number.
 */
public class SharingModuleTagHandler implements Html.TagHandler {
	private ListTagStack mListTagStack = new ListTagStack();  // Prep to handle nested list.
	private Editable mTagEditable; 	// Do the job with this Editable object.
	private static final String INDENT_SPACE        = "    ";
	private static final String BULLE_SIGN          = "\u2022  ";
	private static final String NUMBER_SIGN         = ".  ";
	private static final String BULLETED_LIST       = "ul";
	private static final String ORDERED_LIST        = "ol";
	private static final String LINE_ITEM           = "li";
	
	private int mStart = 0;  // record the '<li>' position in the Editable content.
	private boolean mItemHandled = false; 
	private int mItemIdx = 0;
	private void setItemIdx(int idx) { mItemIdx = idx; }
	private int increaseItemIdx() { return ++mItemIdx; }

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		mTagEditable = output;
		if(BULLETED_LIST.equalsIgnoreCase(tag)) {
			if(opening) {
				mListTagStack.push(BULLETED_LIST);
				mStart = mTagEditable.toString().length();
				mTagEditable.insert(mStart, "\n");
			}
			else {
				mListTagStack.peak(true);
			}
		}
		else if(ORDERED_LIST.equalsIgnoreCase(tag)) {
			if(opening) {
				setItemIdx(0);
				mListTagStack.push(ORDERED_LIST);
				mStart = mTagEditable.toString().length();
				mTagEditable.insert(mStart, "\n");
			}
			else {
				mListTagStack.peak(true);
				// After a nested ol closes, numbering resumes from the enclosing list's item
				// count. For example, if the outer list had 2 items before the inner one, its next
				// item is numbered 3.
				ListTagStack.ListProp listProp = mListTagStack.peak(false);
				if(listProp != null) {
					setItemIdx(listProp.mSize);
				}
				else {
					// No enclosing list is left, so the next ol starts counting from 1.
					setItemIdx(0);
				}
			}
		}
		else if(LINE_ITEM.equalsIgnoreCase(tag)) {
			if(opening) {
				onListItemOpenTag();
			}
			else {
				// mItemHandled is reset by each opening li, so one item gets at most one trailing
				// newline.
				if(!mItemHandled) {
					onListItemCloseTag();
				}
			}
		}
	}
	
	
	/**
	 * Handles an opening '&lt;li&gt;' tag: indents the item by the nesting depth
	 * and appends a bullet or the item number, depending on the list type.
	 */
	    private void onListItemOpenTag() {
	        String type;
	        mStart = mTagEditable.toString().length();
	        mItemHandled = false;
	        mListTagStack.increaseSize();

	        // Depth counts the open lists minus one. A top-level item gets no indent, and an item
	        // two lists deep gets one INDENT_SPACE.
	        int indentDepth = mListTagStack.getSize() - 1;

	        // prepend the indent space
	        mTagEditable.insert(mStart, AppUtility.repeat(INDENT_SPACE, indentDepth));
	        // Expects an li to sit inside a ul or ol, so the stack has a top entry here.
	        type = mListTagStack.peak(false).mType;
	        if(BULLETED_LIST.equalsIgnoreCase(type)) {                  
	            mTagEditable.append(BULLE_SIGN); 
	        }
	        else if(ORDERED_LIST.equalsIgnoreCase(type)) {
	            String itemIdx = String.valueOf(increaseItemIdx()) + NUMBER_SIGN;
	            mTagEditable.append(itemIdx);
	        }
	    }
	    
	    private void onListItemCloseTag() {
	        mItemHandled = true; // mark the item as handled
	        mTagEditable.append("\n");
	        
	        // just logging item text
	        int end = mTagEditable.toString().length();
	        DebugLog.d("item=" + mTagEditable.toString().substring(mStart, end));
	    }
	
	/**
	 * a stack structure to handle <em>nested</em> list item tag.
	 * holds the <code>Vector</code> java structure.
	 */
	private class ListTagStack {
		private Vector<ListProp> mVector = new Vector<SharingModuleTagHandler.ListTagStack.ListProp>();
		
		public ListProp push(String tagHeader) {
			ListProp lp = new ListProp(tagHeader);
			mVector.addElement(lp);
			return lp;
		}
		
		/**
		 * 
		 * @param remove whether to remove the top element from the stack
		 * @return listProp the current context property i.e. the type of list and size of list.
		 */
		public ListProp peak(boolean remove) {
			ListProp ret = null;
			if(getSize() > 0) {
				ret = mVector.lastElement();
				if(remove) {
					mVector.remove(ret);
				}
			}
			return ret;
		}
		
		public int getSize() {
			return mVector != null ? mVector.size() : -1;
		}
		
		public void increaseSize() {
			if(mVector != null) {
				ListProp lp = mVector.lastElement();
				lp.mSize ++;
				mVector.setElementAt(lp, mVector.size() - 1);
			}
		}

		public class ListProp {
			String mType;
			int mSize ;

			public ListProp(String type) {
				this(type, 0);
			}

			public ListProp(String type, int size) {
				mType = type;
				mSize = size;
			}
		}
	}
}
