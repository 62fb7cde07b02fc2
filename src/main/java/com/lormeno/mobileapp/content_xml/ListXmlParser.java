package com.lormeno.mobileapp.content_xml;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_json.ConfigJsonContentItemMetaData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldsData;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.ximpleware.AutoPilot;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Used to parse content data into a List View. Used to parse the data using information provided
 * by the api when the requested info is in list view format.
 */

public class ListXmlParser {

    /**
     * Fields of this data type have "android" appended to their code.
     */
    private static final String FIELD_BUTTON_MULTIDEVICE = "btn_multidevice";
    private static final String SLASH = "/";
    /**
     * Column name to path, for example "guid" to the item guid path.
     */
    private Map<String, String> mMappings;
    /**
     * Compared with the slash-joined element path built while pulling, for example
     * "/feed/item/keyword".
     */
    private String mKeywordXPath;
    private XPath mXPath;
    /**
     * When non-empty, content is read through the DOM and XPath instead of VTD.
     */
    private Map<String, String> mNamespaces;

    /**
     * Constructor used to pass MetaData and DCM data for creating the XPATH.
     *
     * @param dcmData used to associate the url data with the values to fill creating the names and XPATH values.
     */
    public ListXmlParser(ConfigJsonDCMData dcmData) {
        XPathFactory xPathFact = XPathFactory.newInstance();
        mXPath = xPathFact.newXPath();

        // getItemMappings appends "android" to multi-device field codes inside dcmData itself, so
        // building a second parser from the same dcmData appends the suffix again.
        mMappings = getItemMappings(dcmData);
        mKeywordXPath = getKeywordMapping(dcmData);

        ConfigJsonContentItemMetaData metaData = dcmData.contentItemMeta;
        if (null != metaData) {
            mNamespaces = metaData.getNamespacesMap();
            if (null != mNamespaces && mNamespaces.size() > 0) {
                // Without configured namespaces no context is set, and prefixed paths cannot
                // resolve.
                ListXmlNamespaceContext namespaceContext = new ListXmlNamespaceContext(mNamespaces);
                mXPath.setNamespaceContext(namespaceContext);
            }
        }
    }

    /**
     * Parses the content xml data using the item mappings.
     *
     * @param cacheXmlFile file container to get xml data from for parsing.
     * @param shouldDeleteFile should the cache file be deleted when finished.
     * @param itemPath path for selection.
     * @return the parsed item data.
     */
    public ArrayList<ContentValues> parseXmlContentData(CacheXmlFile cacheXmlFile,
                                                        boolean shouldDeleteFile,
                                                        String itemPath) throws
            IllegalArgumentException {
        DebugLog.startPerformance();
        DebugLog.method(5, cacheXmlFile, shouldDeleteFile, itemPath);
        ArrayList<ContentValues> valuesList = null;

        // Requires that cacheXmlFile has already been stored or parsed, since this reads its DOM
        // or VTD and opens no stream of its own.
        if (null != mNamespaces && !mNamespaces.isEmpty()) {
            Document cacheXmlDoc = cacheXmlFile.getXmlDocument();
            valuesList = getContentDataWithNamespace(itemPath, cacheXmlDoc);
        } else {
            VTDGen vtdGen = cacheXmlFile.getVTDGen();
            if (null != vtdGen) {
                valuesList = getContentData(itemPath, vtdGen);
            }
        }
        // Closes any stream left open by an earlier getXmlPullParser call on the same file.
        cacheXmlFile.closeFileInputStream();

        if (shouldDeleteFile) {
            // deleteFile also clears the file reference inside cacheXmlFile.
            cacheXmlFile.deleteFile();
        }
        DebugLog.endPerformance();
        DebugLog.method(6, valuesList);
        return valuesList;
    }

    /**
     * Parses the keyword data of the content xml using the keyword path.
     *
     * @param cacheXmlFile file container to get xml data from for parsing.
     * @param shouldDeleteFile should the cache file be deleted when finished.
     * @return the keywords found, or null if none.
     */
    public ArrayList<String> parseXmlKeywordData(CacheXmlFile cacheXmlFile, boolean shouldDeleteFile) {
        DebugLog.startPerformance();
        ArrayList<String> keywordArrayList = null;
        // Null when the file is missing, in which case nothing is closed or deleted.
        XmlPullParser parser = cacheXmlFile.getXmlPullParser();
        if (null != parser) {
            keywordArrayList = parseXmlKeywordData(parser, mKeywordXPath);
            cacheXmlFile.closeFileInputStream();

            if (shouldDeleteFile) {
                cacheXmlFile.deleteFile();
            }
        }
        DebugLog.endPerformance();
        return keywordArrayList;
    }
    /**
     * Collects the text of every element whose path matches the keyword path.
     *
     * @param parser parser over the xml content of the document.
     * @param keywordPath slash separated element path of the keyword element.
     * @return the keywords found, or null if none.
     */
    public ArrayList<String> parseXmlKeywordData(XmlPullParser parser, String keywordPath) {
        // Example: for <feed><item><kw>a</kw></item></feed> with keywordPath "/feed/item/kw" the
        // result is ["a"]. Empty or whitespace-only text is skipped, and a null keywordPath never
        // matches, so the result is null.
        DebugLog.startPerformance();
        ArrayList<String> contentItemList = null;
        try {
            int event = parser.getEventType();
            String xpath = "";
            String elementName = null;
            String elementValue = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for TEXT events, so the name of the last tag is kept.
                elementName = parser.getName() != null ? parser.getName() : elementName;
                switch (event) {
                    case XmlPullParser.START_TAG:
                        xpath = xpath + SLASH + elementName;
                        break;
                    case XmlPullParser.TEXT:
                        if (xpath.equals(keywordPath)) {
                            // Each TEXT event inside the element overwrites the previous one; only
                            // the last chunk reaches the list.
                            elementValue = parser.getText().trim();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xpath.equals(keywordPath) && AppUtility.isValidString(elementValue)) {
                            if (null == contentItemList) {
                                contentItemList = new ArrayList<>();
                            }
                            contentItemList.add(elementValue);
                            elementValue = null;
                        }

                        // Trimmed after the check so END_TAG compares the full path of the element
                        // being closed.
                        xpath = subtractTagFromXpath(xpath);

                        break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            DebugLog.e(e);
        } catch (IOException e) {
            DebugLog.e(e);
        }

        DebugLog.endPerformance();
        return contentItemList;
    }

    /**
     * "/a/b" becomes "/a". "/a" becomes "", because a slash at index 0 is not greater than 0.
     */
    private String subtractTagFromXpath(String xpath) {
        String subtractedXPath = "";
        int length = xpath.lastIndexOf(SLASH);

        if (length > 0) { //ensure that the slash is found and the remainder is greater than 0
            subtractedXPath = xpath.substring(0, length); //remove the last target from the xpath
        }

        return subtractedXPath;
    }

    /**
     * Get the Content List Data from the VTD source.
     *
     * @param keyword item path, only logged here.
     * @param vtdGen VTD data from the cached XML file.
     * @return Arraylist of ContentValues data for all the items found.
     */
    private ArrayList<ContentValues> getContentData(String keyword, VTDGen vtdGen) {
        // Each mapped path is evaluated over the whole document, and its n-th match is merged into
        // the n-th item. Values line up by match order, so a field missing from one item shifts
        // that field for the items after it.
        DebugLog.startPerformance();
        DebugLog.method(5, keyword, vtdGen);
        // Matches of the guid path also supply the virtualItemId attribute.
        String contentItemID = mMappings.get("guid");
        DebugLog.d(contentItemID);
        VTDNav vtdNav = vtdGen.getNav();
        AutoPilot autoPilot = new AutoPilot(vtdNav);
        //Reverse the keys and values for ease of use.
        Map<String, String> mapping = getValueKeyMap(mMappings);
        ArrayList<ContentValues> contentDataList = null;
        // With no mappings the list stays null and null is returned.
        if (!mMappings.isEmpty()) {
            contentDataList = new ArrayList<>();
        }

        //Loop through to get all the xpath path values
        for (String key : mapping.keySet()) {
            try {
                // evalXPath moves the vtdNav cursor onto each match, which is where
                // addParsedAttribute and addParsedContent read from.
                autoPilot.selectXPath(key);
                int index = 0;
                while (autoPilot.evalXPath() != -1) {
                    if (key.equals(contentItemID)) {
                        DebugLog.d("virtualItemId");
                        contentDataList = addParsedAttribute(contentDataList,
                                "virtualItemId",
                                vtdNav, index);
                    }
                    contentDataList = addParsedContent(contentDataList, vtdNav, index,
                            mapping.get(key));
                    index++;
                }
            } catch (Exception ex) {
                DebugLog.ex(ex);
            }
        }
        DebugLog.method(6, contentDataList);
        DebugLog.endPerformance();
        return contentDataList;
    }

    /**
     * Get the Content List Data from the DOM document.
     *
     * @param keyword item path, indexed to select a single item when a field matches more nodes than items.
     * @param document XML file loaded into memory
     * @return Arraylist of ContentValues data for all the items found.
     */
    private ArrayList<ContentValues> getContentDataWithNamespace(String keyword,
                                                                 Document document) {
        // Items are counted by the guid path; if that path fails to evaluate the count stays 0.
        DebugLog.startPerformance();
        DebugLog.method(5, keyword, document);
        String contentItemID = mMappings.get("guid");
        DebugLog.d(contentItemID);

        int itemListLength = 0;

        try {
            NodeList itemList = (NodeList) mXPath.evaluate(contentItemID, document,
                    XPathConstants.NODESET);
            itemListLength = itemList.getLength();
            DebugLog.d(itemListLength);
        } catch (XPathExpressionException e) {
            DebugLog.ex(e);
        }

        ArrayList<ContentValues> contentDataList = null;
        //Reverse the keys and values for ease of use.
        Map<String, String> mapping = getValueKeyMap(mMappings);


        if (!mMappings.isEmpty()) {
            contentDataList = new ArrayList<>();
        }

        //Loop through to get all the xpath path values
        for (String key : mapping.keySet()) {
            try {
                NodeList nodeList = (NodeList) mXPath.evaluate(key, document, XPathConstants.NODESET);
                int subListLength = nodeList.getLength();
                // A field matching more nodes than there are items gets one lookup per item. For
                // example, keyword "/feed/item" turns "/feed/item/tag" into "/feed/item[1]/tag"
                // and "/feed/item[2]/tag", and only the first match of each is kept. The guid path
                // never takes this branch, since its count equals itemListLength.
                if (subListLength > itemListLength) {
                    for (int i = 0; i < itemListLength; i++) {
                        // replace rewrites every occurrence of keyword within key.
                        String indexedPath = key.replace(keyword, keyword + "[" + (i + 1) + "]");

                        nodeList = (NodeList) mXPath.evaluate(indexedPath, document, XPathConstants.NODESET);
                        Node node = nodeList.item(0);
                        // An item without a match simply lacks this column.
                        if (node != null) {
                            while (contentDataList != null && contentDataList.size() < i) {
                                contentDataList.add(new ContentValues());
                            }
                            contentDataList = addParsedContent(contentDataList, node, i,
                                    mapping.get(key));
                        }
                    }
                } else {
                    // Otherwise the i-th match goes to the i-th item, in document order.
                    for (int i = 0; i < subListLength; i++) {
                        Node node = nodeList.item(i);
                        if (node != null) {
                            if (key.equals(contentItemID)) {
                                contentDataList = addParsedAttribute(contentDataList,
                                        "virtualItemId",
                                        node, i);
                            }
                            contentDataList = addParsedContent(contentDataList, node, i,
                                    mapping.get(key));
                        }
                    }
                }

            } catch (XPathExpressionException e) {
                DebugLog.ex(e);
            }
        }
        DebugLog.method(6, contentDataList);
        DebugLog.endPerformance();
        return contentDataList;
    }

    /**
     * Add a new content value entry to the list.
     * Parse the data as specified in the object parameter.
     *
     * @param contentValuesList The list object to populate with the described data.
     * @param source data containing the xml values to retrieve and parse out.
     *  Use either Node or VTDNav class based on the XML library selected for use.
     * @param index position of the item for use in list retrieval and updates of the data.
     * @param columnName the column name for the content value entry.
     * @return The list object with the new entry added.
     */
    private ArrayList<ContentValues> addParsedContent(
            ArrayList<ContentValues> contentValuesList,
            Object source, int index, String columnName) {
        // The entry at index is removed, merged into a copy and reinserted. An index equal to the
        // list size appends a new entry; index must not exceed the size.
        ContentValues contentValues = new ContentValues();

        if (contentValuesList != null) {
            try {
                // This size check keeps remove from throwing.
                if (contentValuesList.size() > index) {
                    contentValues.putAll(contentValuesList.remove(index));
                }
            } catch (IndexOutOfBoundsException ex) {
                DebugLog.ex(ex);
            }
        }

        if (source instanceof Node) {
            Node node = (Node) source;
            // getTextContent joins the text of all descendants.
            contentValues.put(columnName, node.getTextContent());
        } else if (source instanceof VTDNav) {
            try {
                VTDNav nav = (VTDNav) source;
                // toNormalizedString trims the text and collapses its inner whitespace.
                String text = nav.toNormalizedString(nav.getText());
                DebugLog.d(text);

                if (text != null) {
                    contentValues.put(columnName, text);
                }
            } catch (Exception e) {
                DebugLog.d("ex=" + e.getMessage());
            }
        }
        if (null != contentValuesList) {
            contentValuesList.add(index, contentValues);
        }

        return contentValuesList;
    }

    /**
     * Add a new content value entry to the list.
     * Parse the data as specified in the object parameter.
     *
     * @param contentValuesList The list object to populate with the described data.
     * @param name the name of the attribute to retrieve the value from.
     * @param source data containing the xml values to retrieve and parse out.
     *  Use either Node or VTDNav class based on the XML library selected for use.
     * @param index position of the item for use in list retrieval and updates of the data.
     * @return The list object with the new entry added.
     */
    private ArrayList<ContentValues> addParsedAttribute(ArrayList<ContentValues> contentValuesList,
                                                        String name, Object source, int index) {
        //Check to see if we're using a Document instead of a VTD attribute.
        if (source instanceof Node) {
            //Get the attributes of the node.
            Node node = (Node) source;
            // Nodes without attributes leave the entry unchanged.
            NamedNodeMap nodeAttributes = node.getAttributes();
            if (nodeAttributes != null && nodeAttributes.getLength() > 0) {
                //Get the named attribute and merge it into the item's entry.
                Node nodeAttribute = nodeAttributes.getNamedItem(name);
                if (nodeAttribute != null) {
                    ContentValues nodeContentValues = new ContentValues();
                    try {
                        nodeContentValues.putAll(contentValuesList.remove(index));
                    } catch (IndexOutOfBoundsException ex) {
                        DebugLog.ex(ex);
                    }
                    nodeContentValues.put(name, nodeAttribute.getNodeValue());
                    contentValuesList.add(index, nodeContentValues);
                }
            }
        } else if (source instanceof VTDNav) {
            VTDNav vtdNav = (VTDNav) source;
            // Counts the attributes of the element at the current cursor, which evalXPath has just
            // moved to.
            int count = vtdNav.getAttrCount();
            DebugLog.d(count);
            // Only look for the attribute value if the element has attributes.
            if (count > 0) {
                int position;
                try {
                    position = vtdNav.getAttrVal(name);

                    String attributeValue = vtdNav.toNormalizedString(position);
                    // An empty or missing value leaves the entry unchanged.
                    if (!TextUtils.isEmpty(attributeValue)) {
                        ContentValues contentValues = new ContentValues();
                        try {
                            contentValues.putAll(contentValuesList.remove(index));
                        } catch (IndexOutOfBoundsException ex) {
                            DebugLog.ex(ex);
                        }
                        contentValues.put(name, attributeValue);
                        contentValuesList.add(index, contentValues);
                    }

                } catch (Exception e) {
                    DebugLog.ex(e);
                }
            }
        }
        return contentValuesList;
    }

    /**
     * Reverse the map passed in.
     */
    private Map<String, String> getValueKeyMap(final Map<String, String> mapping) {
        // The first key seen keeps a duplicated value; since HashMap order is unspecified, which
        // column wins is not defined.
        Map<String, String> reversedMap = new HashMap<>();

        for (String key : mapping.keySet()) {
            DebugLog.d("getValueKeyMap:", "key=" + key, "value=" + mapping.get(key));
            if (!reversedMap.containsKey(mapping.get(key))) {
                reversedMap.put(mapping.get(key), key);
            }
        }

        return reversedMap;
    }

    /**
     * Method used to create a map from keys needed for various column names to the fields provided by the server
     * these values will be used to create an xpath and retrieve data from the XML file
     *
     * @param dcmData holder of the name and code data for the fields
     * @return map of column name to code
     */
    private Map<String, String> getItemMappings(final ConfigJsonDCMData dcmData) {

        // Without item metadata the map is empty, and both parse methods return null.
        Map<String, String> mappingData = new HashMap<>();

        final ConfigJsonContentItemMetaData metaData = dcmData.contentItemMeta;
        if (null == metaData) {
            return mappingData;
        }

        if (AppUtility.isValidString(metaData.mGuid)) {
            mappingData.put("guid", metaData.mGuid);
        }
        if (AppUtility.isValidString(metaData.mKeyword)) {
            mappingData.put("keyword", metaData.mKeyword);
        }
        if (AppUtility.isValidString(metaData.mClassification)) {
            mappingData.put("classification", metaData.mClassification);
        }

        final ConfigJsonFieldsData fieldsData = dcmData.fields;
        ConfigJsonFieldData[] fieldDataArr;
        if (fieldsData != null && (fieldDataArr = fieldsData.mFieldDataArr) != null) {
            for (final ConfigJsonFieldData field : fieldDataArr) {
                // Multi-device buttons use the android specific code.
                if (field != null && FIELD_BUTTON_MULTIDEVICE.equals(field.mDataType)) {
                    // Mutates the shared field object, so the suffix is appended each time this
                    // runs on the same dcmData.
                    field.mCode += "android";
                }

                // The first column to claim a code keeps it, and later columns with the same code
                // are dropped. Codes are checked only against entries already added.
                if (!mappingData.containsValue(field.mCode)) {
                    mappingData.put(field.mColName, field.mCode);
                }
            }
        }

        return mappingData;
    }

    /**
     * Get the value from the ConfigJsonDCMData passed in.
     * @param dcmData the DCM data passed in from the json
     * @return String The value from the json or null
     */
    private String getKeywordMapping(final ConfigJsonDCMData dcmData) {

        // Keywords are returned only when a content classification is configured; otherwise the
        // result is null and no keywords are collected.
        String keywordMapping = null;

        final ConfigJsonContentItemMetaData metaData = dcmData.contentItemMeta;
        if (null != metaData && AppUtility.isValidString(metaData.mContentClassification)) {
            keywordMapping = dcmData.contentItemMeta.mContentKeywords;
        }

        return keywordMapping;
    }

    /**
     * Resolves XPath prefixes to URIs from the configured map; a prefix that is not in the map
     * resolves to null.
     */
    private class ListXmlNamespaceContext implements NamespaceContext {

        private final Map<String, String> mMapPrefixToURI = new HashMap<>();

        /**
         * @param namespaceMap - Map of namespaces, where key is prefix and value is uri
         */
        public ListXmlNamespaceContext(final Map<String, String> namespaceMap) {
            mMapPrefixToURI.putAll(namespaceMap);
        }

        @Override
        public String getNamespaceURI(String prefix) {
            return mMapPrefixToURI.get(prefix);
        }

        /**
         * Prefix lookup is not needed to evaluate expressions, so only getNamespaceURI is
         * implemented.
         */
        @Override
        public String getPrefix(String namespaceURI) {
            // not supported, required for interface implementation
            throw new UnsupportedOperationException();
        }
        @SuppressWarnings("rawtypes")
        @Override
        public Iterator getPrefixes(String namespaceURI) {
            // not supported, required for interface implementation
            throw new UnsupportedOperationException();
        }
    }
}
