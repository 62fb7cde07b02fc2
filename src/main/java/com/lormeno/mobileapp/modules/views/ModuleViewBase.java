package com.lormeno.mobileapp.modules.views;

import com.lormeno.mobileapp.modules.SmartFragmentBase;

/**
 * Base of the view fragments a module shows inside its container (home screen, detail, custom
 * text, photo detail). It sits beside SmartModuleBase rather than under it, so showing a view
 * leaves the module's settings on the activity as the module made them.
 */
public abstract class ModuleViewBase extends SmartFragmentBase
{
    /**
     * A view is not tracked on its own: the module fragment hosting it logs the app block.
     */
    @Override
    protected void logAnalytics()
    {
    }
}
