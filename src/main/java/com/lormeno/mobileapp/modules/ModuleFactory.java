package com.lormeno.mobileapp.modules;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Creates module fragments by reflection from their type names.
 */
public final class ModuleFactory {
	private ModuleFactory() {
	}

	/**
	 * Returns an instance of a module given its config data
	 * @param moduleConfigXmlData config data for the module
	 * @param dcmModuleTypeStr DCM type; when it names a flex module, it is appended to the module's data type
	 * @return instance of a module
	 */
	public static Fragment getModuleFragmentContainer(ConfigJsonModuleData moduleConfigXmlData, String dcmModuleTypeStr) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("+++", "getModuleFragmentContainer(dcmModuleTypeStr, moduleConfigXmlData)", dcmModuleTypeStr, moduleConfigXmlData);
		}

		Fragment moduleFragment = null;

		if (moduleConfigXmlData != null) {
			String moduleType = moduleConfigXmlData.dataType;

			// Tries the flex variant first, using the module type plus the DCM type. For example,
			// "FlexModule" + "LocationsList" gives "FlexModuleLocationsList". DCM types outside
			// FLEX_MODULE_MAP skip this step.
			if (!TextUtils.isEmpty(dcmModuleTypeStr) && ModuleConstants.DCMTypes.FLEX_MODULE_MAP.containsKey(dcmModuleTypeStr)) {
				moduleFragment = getModuleFragmentContainer(moduleType + dcmModuleTypeStr);
			}

			// Falls back to the plain type when there is no flex variant or it could not be
			// created.
			if (moduleFragment == null) {
				moduleFragment = getModuleFragmentContainer(moduleType);
			}
		}

		// Null when moduleConfigXmlData is null or no class could be created.
		return moduleFragment;
	}

	/**
	 * Returns any module type including DCM when given its types name
	 * @param moduleType module type name
	 * @return Fragment instance or null
	 */
	public static Fragment getModuleFragmentContainer(String moduleType) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("+++", "getModuleFragmentContainer()", moduleType);
		}
		Fragment fragment = null;
		String moduleFragmentClassName = null;
		try {
			moduleFragmentClassName = ModuleUtilities.getModuleClassName(moduleType);
			// Needs a public no-argument constructor. Any failure, including a null class name, is
			// caught below and logged.
			fragment = (Fragment) Class.forName(moduleFragmentClassName).newInstance();
			// check for any needed bundle
			ModuleUtilities.ModuleInfo moduleInfo = ModuleUtilities.getModuleInfo(moduleType);

			if(fragment != null && moduleInfo != null){
				if(moduleInfo.hasBundle()){
					fragment.setArguments(moduleInfo.getBundle());
				}
			}
		} catch(ClassNotFoundException e) {
			DebugLog.ex(e, moduleType, moduleFragmentClassName);
		} catch (Exception e) {
			DebugLog.ex(e, moduleType, moduleFragmentClassName);
		}

		if (DebugLog.isInDebugMode()) {
			DebugLog.d("---", fragment);
		}
		// Null if the class could not be found or created. If a later step throws, the fragment is
		// still returned, but without arguments.
		return fragment;
	}

	public static Fragment getCustomModule(String moduleType) {
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("+++", "getModuleFragmentContainer()", moduleType);
		}
		Fragment fragment = null;
		// The custom native type is resolved first and then created like any other type.
		String customType = ModuleUtilities.getCustomNativeType(moduleType);
		DebugLog.d(customType);
		fragment = getModuleFragmentContainer(customType);
		if (DebugLog.isInDebugMode()) {
			DebugLog.d("---", fragment);
		}
		return fragment;
	}

}
