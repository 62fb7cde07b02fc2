package com.lormeno.mobileapp.ui.canvas;

import android.content.ContentValues;
import android.view.View;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonObject;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonSharableFieldData;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;

/**
 * A canvas as CanvasViewFactory builds it: a view holding the widgets of a view config, filled
 * from content values (database rows) or a mapped REST response, and read back for input. setTag
 * is the View's own.
 */
public interface CanvasViewInterface
{
	View getView();

	View getCanvas();

	RelativeLayout getChildContainer();

	void setData(ConfigJsonChildData childData);

	void setWebViewListener(WebViewListener webViewListener);

	void setClassificationId(String classificationId);

	void setContentValues(ContentValues contentValues, boolean translateClassOptions);

	void setContentValues(ContentValues contentValues, boolean translateClassOptions, ItemViewFolderDataMap foldersDataMap);

	ContentValues getContentValues();

	String getContentValueByColumn(String columnName);

	void setValues(RESTHttpResponseFromJsonObject itemMapper);

	RESTHttpResponseFromJsonObject getListItemMapper();

	void setJumioValues(ContentValues jumioValues);

	ContentValues getJumioContentValues();

	void setDefaultValues(String defaultValue);

	boolean containsShareableFields(ConfigJsonSharableFieldData sharableFieldData);

	void clearContentValues();

	void resetContentValues();

	void setButtonListeners(View.OnClickListener listener);

	boolean requiredFieldsReady();

	void setTag(Object tag);
}
