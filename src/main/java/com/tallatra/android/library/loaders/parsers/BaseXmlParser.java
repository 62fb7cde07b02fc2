/*
 * SAX handler base that gathers element text into mTempBuf; text that arrives before resetBuffer
 * first creates the buffer is dropped.
 */
package com.tallatra.android.library.loaders.parsers;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseXmlParser extends DefaultHandler {

	protected StringBuilder mTempBuf;
	
	protected void resetBuffer() {
		mTempBuf = new StringBuilder();
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(mTempBuf != null) {
			// SAX may split one text node across several calls, so each chunk is appended rather
			// than assigned.
			for(int i = start; i < start + length; i++) {
				mTempBuf.append(ch[i]);
			}
		}
	}
	
}
