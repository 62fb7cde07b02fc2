/*
 * Reads the metadata of a CMS content item from JSON: a classification, a content classification,
 * content keywords, a keyword, a guid, an updated date, an item XPath, and a list of namespace
 * prefix and URI pairs. String fields are set only when their key exists, so absent ones stay
 * null. getNamespacesMap turns the parsed namespaces into a map from prefix to URI.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CMS content item meta data.
 */

public class ConfigJsonContentItemMetaData extends ConfigDataBaseCls {

	public static final class ConfigJsonContentItemMetaNames {
		public static final String classification = "classification";
		public static final String contentItemXPath = "contentItemXPath";
		public static final String content_classification = "content_classification";
		public static final String content_keywords = "content_keywords";
		public static final String guid = "guid";
		public static final String keyword = "keyword";
		public static final String namespaces = "namespaces";
		public static final String updatedDate = "updatedDate";
	}
	
	public String mClassification = null;
	public String mContentItemXPath = null;
	public String mContentClassification = null;
	public String mContentKeywords = null;
	public String mGuid = null;
	public String mKeyword = null;
	public String mUpdatedDate = null;
	public ConfigJsonNameSpaceData[] mNamespaces = null;

	public ConfigJsonContentItemMetaData(JSONObject jInfo, boolean isValid) {
		super(jInfo, isValid);
		// All parsing runs in one try block that catches any Exception and logs it. A failure
		// stops parsing at that point, and fields already read keep their values.
		try {
			if (jInfo.has(ConfigJsonContentItemMetaNames.classification)) {
				mClassification = jInfo.getString(ConfigJsonContentItemMetaNames.classification);
			}

			if (jInfo.has(ConfigJsonContentItemMetaNames.contentItemXPath)) {
				mContentItemXPath = jInfo.getString(ConfigJsonContentItemMetaNames.contentItemXPath);
			}

			if (jInfo.has(ConfigJsonContentItemMetaNames.content_classification)) {
				mContentClassification = jInfo.getString(ConfigJsonContentItemMetaNames.content_classification);
			}

			if (jInfo.has(ConfigJsonContentItemMetaNames.content_keywords)) {
				mContentKeywords = jInfo.getString(ConfigJsonContentItemMetaNames.content_keywords);
			}

			if (jInfo.has(ConfigJsonContentItemMetaNames.guid)) {
				mGuid = jInfo.getString(ConfigJsonContentItemMetaNames.guid);
			}

			if (jInfo.has(ConfigJsonContentItemMetaNames.keyword)) {
				mKeyword = jInfo.getString(ConfigJsonContentItemMetaNames.keyword);
			}

			if (jInfo.has(ConfigJsonContentItemMetaNames.updatedDate)) {
				mUpdatedDate = jInfo.getString(ConfigJsonContentItemMetaNames.updatedDate);
			}

			// getJSONArray throws when "namespaces" is absent or is not an array. The outer catch
			// logs the error and mNamespaces stays null, after all the string fields have already
			// been read.
			JSONArray namespaceArray = jInfo.getJSONArray(ConfigJsonContentItemMetaNames.namespaces);
			if (null != namespaceArray) {
				final int length = namespaceArray.length();
				// An element that is not an object has its stack trace printed and its slot left
				// null, while the rest of the array is still parsed.
				if (length > 0) {
					mNamespaces = new ConfigJsonNameSpaceData[length];
					for (int n = 0; n < length; n++) {
						try {
							JSONObject nameSpaceObject = namespaceArray.getJSONObject(n);
							mNamespaces[n] = new ConfigJsonNameSpaceData(nameSpaceObject, false);
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}catch(Exception ex){
			DebugLog.e(ex);
		}

	}

	/**
	 * 
	 * @return map of prefixes, uri
	 */
	public Map<String, String> getNamespacesMap() {
		// Returns null when there are no namespaces. Null slots are skipped, and a repeated prefix
		// keeps the URI of the later entry, so the pairs ("a","u1") and ("a","u2") map "a" to
		// "u2".
		if (null != mNamespaces && mNamespaces.length > 0) {
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < mNamespaces.length; i++) {
				if (null != mNamespaces[i]) {
					map.put(mNamespaces[i].mPrefix, mNamespaces[i].mUri);
				}
			}
			return map;
		}
		return null; 
	}

}
