/*
 * Turns a component configuration into a new list, detail or input component by comparing
 * componentType, ignoring case, with the three constants. The configuration is passed to the new
 * component straight away, so it is in place before the fragment's onCreate copies it.
 */
package com.lormeno.mobileapp.components.framework;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;

/**
 * Create UI framework components based on configuration data.
 */
public abstract class ComponentFactory
{
    public static final String LIST_COMPONENT = "list view";
    public static final String DETAIL_COMPONENT = "detail view";
    public static final String INPUT_COMPONENT = "input view";

    /**
     * Returns null for a null configuration or an unmatched type; for example "LIST VIEW" still
     * yields a ListComponent.
     */
    public static Component getComponent(ConfigRESTComponent config)
    {
        Component component = null;
        if (config != null)
        {
            if (LIST_COMPONENT.equalsIgnoreCase(config.componentType))
            {
                component = ListComponent.newInstance();
            }
            else if (DETAIL_COMPONENT.equalsIgnoreCase(config.componentType))
            {
                component = DetailComponent.newInstance();
            }
            else if (INPUT_COMPONENT.equalsIgnoreCase(config.componentType))
            {
                component = InputComponent.newInstance();
            }
            if (component != null)
            {
                component.setConfiguration(config);
            }
        }
        return component;
    }
}
