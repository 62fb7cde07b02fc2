/*
 * Holds one classification record, filled from a JSON object, from ContentValues, or from the
 * attributes of a classification XML tag. All three sources use the same key strings from
 * ClassificationConfigDataNames. Fields a source does not supply keep their declared defaults of
 * null or 0. Only the JSON constructor passes its object to the base class, which keeps it for
 * getJsonObject when saveSelf is true.
 */
package com.lormeno.mobileapp.config_data;

import android.content.ContentValues;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class ClassificationConfigData extends ConfigDataBaseCls {
    public String mClassIcon = null;
    public String mClassImage = null;
    public String mClassThumb = null;
    public String mId = null;
    /**
     * Both int fields stay 0 when a source lacks them. The JSON path uses the current value as its
     * fallback, and the XML path passes 0 explicitly.
     */
    public int mKeywordLevel = 0;
    public int mListPriority = 0;
    public String mName = null;
    public String mNumericCode = null;
    public String mParentId = null;

    public static class ClassificationConfigDataNames {
        public static final String classIcon = "classIcon";
        public static final String classImage = "classImage";
        public static final String classThumb = "classThumb";
        public static final String id = "id";
        public static final String keywordLevel = "keywordLevel";
        public static final String listPriority = "listPriority";
        public static final String name = "name";
        public static final String numericCode = "numericCode";
        public static final String parentId = "parentId";
    }   // ClassificationConfigDataNames

    /**
     * Adds the XML tag name to the shared keys, so the attribute lookups and the tag match use one
     * set of constants.
     */
    public static class ClassificationConfigXmlNames extends ClassificationConfigDataNames {
        public static final String xmlTagName = "classification";
    }   // ClassificationConfigXmlNames

    public ClassificationConfigData(JSONObject jo, boolean saveSelf) {
        super(jo, saveSelf);
        if (jo != null) {
            // optString gives an empty string, not null, for a missing key. So once a non-null
            // JSONObject has been read, no string field is left null.
            mClassIcon = jo.optString(ClassificationConfigDataNames.classIcon);
            mClassImage = jo.optString(ClassificationConfigDataNames.classImage);
            mClassThumb = jo.optString(ClassificationConfigDataNames.classThumb);
            mId = jo.optString(ClassificationConfigDataNames.id);
            // optInt falls back to the field's current value of 0 when the key is missing or the
            // value cannot be read as a number. A numeric string such as "3" is converted to 3.
            mKeywordLevel = jo.optInt(ClassificationConfigDataNames.keywordLevel, mKeywordLevel);
            mListPriority = jo.optInt(ClassificationConfigDataNames.listPriority, mListPriority);
            mName = jo.optString(ClassificationConfigDataNames.name);
            mNumericCode = jo.optString(ClassificationConfigDataNames.numericCode);
            mParentId = jo.optString(ClassificationConfigDataNames.parentId);
        }   // if the JSONObject is not null
    }   // JSONObject constructor

    /**
     * values must not be null. A field whose key is absent keeps its default of null or 0, as does
     * an int field whose value is null or cannot be converted.
     */
    public ClassificationConfigData(ContentValues values) {
        if (values.containsKey(ClassificationConfigDataNames.classIcon)) {
            mClassIcon = values.getAsString(ClassificationConfigDataNames.classIcon);
        }
        if (values.containsKey(ClassificationConfigDataNames.classImage)) {
            mClassImage = values.getAsString(ClassificationConfigDataNames.classImage);
        }
        if (values.containsKey(ClassificationConfigDataNames.classThumb)) {
            mClassThumb = values.getAsString(ClassificationConfigDataNames.classThumb);
        }
        if (values.containsKey(ClassificationConfigDataNames.id)) {
            mId = values.getAsString(ClassificationConfigDataNames.id);
        }
        // getAsInteger returns null for an absent key or for a value it cannot convert, and
        // assigning that null to an int would throw when unboxed. The check guards both cases: for
        // example, a stored "7" becomes 7, while "abc" leaves 0.
        if (values.getAsInteger(ClassificationConfigDataNames.keywordLevel) != null) {
            mKeywordLevel = values.getAsInteger(ClassificationConfigDataNames.keywordLevel);
        }
        if (values.getAsInteger(ClassificationConfigDataNames.listPriority) != null) {
            mListPriority = values.getAsInteger(ClassificationConfigDataNames.listPriority);
        }
        if (values.containsKey(ClassificationConfigDataNames.name)) {
            mName = values.getAsString(ClassificationConfigDataNames.name);
        }
        if (values.containsKey(ClassificationConfigDataNames.numericCode)) {
            mNumericCode = values.getAsString(ClassificationConfigDataNames.numericCode);
        }
        if (values.containsKey(ClassificationConfigDataNames.parentId)) {
            mParentId = values.getAsString(ClassificationConfigDataNames.parentId);
        }
    }   // ContentValues constructor

    // XmlPullParser should be set to the "classification" tag when calling this constructor.
    // The name is taken from the tag's text by the caller.
    public ClassificationConfigData(final XmlPullParser xpp) {
        // String attributes go through getStringAttribute's alternate keys. For parentId the tries
        // are parentId, parentID, ParentId, ParentID, parentid and PARENTID, and the first valid
        // value is returned trimmed.
        mClassIcon = getStringAttribute(xpp, ClassificationConfigXmlNames.classIcon, true);
        mClassImage = getStringAttribute(xpp, ClassificationConfigXmlNames.classImage, true);
        mClassThumb = getStringAttribute(xpp, ClassificationConfigXmlNames.classThumb, true);
        mId = getStringAttribute(xpp, ClassificationConfigXmlNames.id, true);
        // Int attributes are read by their exact name only. If present they must be decimal
        // integers, because Integer.valueOf throws NumberFormatException otherwise and nothing
        // here catches it.
        mKeywordLevel = getIntAttribute(xpp, ClassificationConfigXmlNames.keywordLevel, 0);
        mListPriority = getIntAttribute(xpp, ClassificationConfigXmlNames.listPriority, 0);
        mNumericCode = getStringAttribute(xpp, ClassificationConfigXmlNames.numericCode, true);
        mParentId = getStringAttribute(xpp, ClassificationConfigXmlNames.parentId, true);
    }   // XmlPullParser constructor

    @Override
    public String toString() {
        // Each field goes on its own line and a blank line ends the record, so a list's toString
        // shows the records separated by blank lines.
        String str = "";
        str += "mClassIcon=" + mClassIcon + "\n";
        str += "mClassImage=" + mClassImage + "\n";
        str += "mClassThumb=" + mClassThumb + "\n";
        str += "mId=" + mId + "\n";
        str += "mKeywordLevel=" + mKeywordLevel + "\n";
        str += "mListPriority=" + mListPriority + "\n";
        str += "mName=" + mName + "\n";
        str += "mNumericCode=" + mNumericCode + "\n";
        str += "mParentId=" + mParentId + "\n\n";
        return str;
    }   // toString()
}   // ClassificationConfigData
