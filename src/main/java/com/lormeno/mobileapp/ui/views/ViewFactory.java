/*
 * Turns a component type string into a concrete ViewInterface component. getView first picks a
 * family from the string's prefix, substring or exact enum name, then hands off to a per-family
 * method. That method resolves the string to a ComponentType through ComponentUtilities and
 * switches on it to choose the class, while navigation items go through getNavigationItem instead.
 * Branches that don't recognise the string or its enum return null, so callers must check the
 * result. The methods are static and share no state.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.text.TextUtils;

import com.lormeno.mobileapp.ui.views.ComponentConstants.ComponentType;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Holds only static factory methods and no instance state; being abstract it cannot be
 * instantiated itself, so calls go through the class name.
 */
public abstract class ViewFactory {

    /**
     * Values accepted for the mcdButtonType argument; getButton compares against these exactly, so
     * any other spelling or case yields no button, and the three-argument getView always passes
     * the image value.
     */
    public static final String MCD_BUTTONTYPE_IMAGE = "image";
    public static final String MCD_BUTTONTYPE_TEXT = "text";

    /**
     * Get a view; navigation items when isNav is set, otherwise an image type view
     * @return View depending on view type, null if don't know how to handle that type
     */
    public static ViewInterface getView(Context context, String viewType, boolean isNav) {
        DebugLog.method(7, context, viewType, isNav);
        ViewInterface view;

        if(isNav) {
            view = getNavigationItem(context, viewType);
        } else {
            // Non-navigation requests get defaults: image button style, no title or image path,
            // zero width and height and no background, so a button type built here becomes an
            // image button and other families get zero dimensions.
            view = getView(context, viewType, MCD_BUTTONTYPE_IMAGE, null, 0, 0, false);
        }

        return view;
    }

    /**
     * Get any type of view, but not navigation types
     * @param viewType
     * @param titleData will either contain a title or an image path
     * @return View depending on view type, null if don't know how to handle that type
     */
    public static ViewInterface getView(Context context, String viewType, String mcdButtonType, String titleData, int width, int height, boolean setBG) {
        DebugLog.method(5, viewType, titleData, width, height);
        ViewInterface view = null;

        if(viewType != null) {
            // WebView checks
            if(viewType.toLowerCase().contains("html") && !viewType.toLowerCase().contains("label") && !viewType.equalsIgnoreCase(ComponentType.ToolHTMLDisplay.name())) {
                // Any type whose lowercase form contains html becomes a web view unless it also
                // contains label or is ToolHTMLDisplay; for example TextLabelHTML contains both
                // html and label, so it falls through to the HTML display branch, while a string
                // like btn_html lands here before the button check is reached.
                view = getWebView(context, viewType, titleData, width, height);
            } else if(viewType.equalsIgnoreCase(ComponentType.ToolHTMLDisplay.name()) ||
                    viewType.equalsIgnoreCase(ComponentType.TextLabelHTML.name())) {
                // Only the two HTML display enum names reach here, compared without case.
                view = getHtmlDisplay(context, viewType, titleData, width, height);
            } else if(viewType.startsWith("btn_") || viewType.startsWith("Button") || viewType.startsWith("url_") ||
                    viewType.equals(ComponentType.ToolFlyout.name()) || viewType.equals(ComponentType.classesMenu.name())) {
                // Exact ToolFlyout and classesMenu are sent here before the class prefix check
                // below, so classesMenu becomes a button rather than a folder image; mcdButtonType
                // then decides between text and image buttons.
                view = getButton(context, viewType, mcdButtonType, titleData, width, height, setBG);
            } else if(viewType.startsWith("img_") || viewType.equalsIgnoreCase(ComponentType.Image.name())) {
                view = getImage(context, viewType, titleData, width, height, setBG);
            } else if(viewType.startsWith("text_") || viewType.equalsIgnoreCase(ComponentType.TextLabel.name())) {
                view = getText(context, viewType, titleData, width, height);
            } else if(viewType.contains("Picker") || viewType.equalsIgnoreCase(ComponentType.DropDown.name())) {
                // Any type containing Picker with that capitalisation goes here, including
                // ImagePicker.
                view = getPicker(context, viewType, titleData, width, height);
            } else if(viewType.startsWith(ComponentType.CheckBox.name()) || viewType.equalsIgnoreCase(ComponentType.check_box.name())) {
                // The CheckBox prefix check also covers longer names such as CheckBoxOptIn, while
                // check_box must match whole.
                view = getToggle(context, viewType, titleData, width, height);
            } else if(viewType.equalsIgnoreCase(ComponentType.TextBox.name()) || viewType.equalsIgnoreCase(ComponentType.TextArea.name())) {
                view = getInputText(context, viewType, titleData, width, height);
            } else if(viewType.equalsIgnoreCase(ComponentType.TabComponent.name())) {
                // Tab and carousel components are built with the canonical enum name rather than
                // the passed string, and ignore titleData, size and setBG.
                view = new TabComponent(context, ComponentType.TabComponent.name());
            } else if(viewType.equalsIgnoreCase(ComponentType.ToolCarousel.name())) {
                view = new CarouselComponent(context, ComponentType.ToolCarousel.name());
            } else if(viewType.startsWith("class")) {
                // Reached by any remaining string starting with class, such as classIcon;
                // classesMenu never gets here because the button branch matched it first.
                view = getFolderImageComponent(context, viewType, titleData, width, height);
            }
        }

        DebugLog.method(6, view);
        return view;
    }

    // ---------------------------------------------------------------------------------------------
    // Delegates
    public static ViewInterface getButton(Context context, String viewType, String mcdButtonType, String titleData, int width, int height, boolean setBG) {
        DebugLog.method(5, viewType, titleData, width, height);
        ViewInterface view = null;

        if(!TextUtils.isEmpty(mcdButtonType)) {
            switch(mcdButtonType) {
                case MCD_BUTTONTYPE_TEXT:
                    view = getTextButton(context, viewType, titleData, width, height, setBG);
                    break;
                case MCD_BUTTONTYPE_IMAGE:
                    view = getImageButton(context, viewType, titleData, width, height, setBG);
                    break;
            }
        }

        return view;
    }

    // ---------------------------------------------------------------------------------------------
    // Buttons
    public static ViewInterface getTextButton(Context context, String viewType, String titleData, int width, int height, boolean setBG) {
        DebugLog.method(5, viewType, titleData, width, height);
        ViewInterface view = null;
        ComponentType type = ComponentUtilities.getComponentType(viewType);

        switch (type) {
            case url_web:
            case url_audio:
            case url_video:
            case btn_multidevice: {
                // Link-type buttons and btn_multidevice use ExternalButtonComponent in both the
                // text and the image variant.
                view = new ExternalButtonComponent(context, viewType, titleData, width, height);
                break;
            }
            case btn_customalert:
            case btn_mark:
            case btn_bookmark: {
                view = new ToggleComponent(context, viewType, titleData, width, height);
                break;
            }
            case ButtonText:
            case ToolFlyout: {
                // setBG chooses the custom-background class over the plain one; with setBG false,
                // ToolFlyout becomes a ButtonComponent here but an ImageButtonComponent in
                // getImageButton.
                if(setBG) {
                    view = new CustomButtonComponent(context, viewType, titleData, width, height);
                } else {
                    view = new ButtonComponent(context, viewType, titleData, width, height);
                }
                break;
            }
            case classesMenu: {
                view = new ClassesMenuButtonComponent(context, viewType, titleData, width, height);
                break;
            }
            default: {
                // Backup for cases where this might not be listed, but pass the flow control above
                // Check for certain string prefix and treat those as text buttons
                if(viewType != null && viewType.startsWith("btn_")) {
                    // A btn_ string whose enum is not listed above still yields a ButtonComponent;
                    // any other unlisted type yields null.
                    view = new ButtonComponent(context, viewType, titleData, width, height);
                }
                break;
            }
        }

        DebugLog.method(6, view);
        return view;
    }

    /**
     * Same mapping as getTextButton except that ButtonImage and ButtonIcon are accepted,
     * ButtonText is not, and plain buttons use ImageButtonComponent.
     */
    public static ViewInterface getImageButton(Context context, String viewType, String titleData, int width, int height, boolean setBG) {
        DebugLog.method(5, viewType, titleData, width, height);
        ViewInterface view = null;
        ComponentType type = ComponentUtilities.getComponentType(viewType);

        switch(type) {
            case url_web:
            case url_audio:
            case url_video:
            case btn_multidevice: {
                view = new ExternalButtonComponent(context, viewType, titleData, width, height);
                break;
            }
            case classesMenu: {
                view = new ClassesMenuButtonComponent(context, viewType, titleData, width, height);
                break;
            }
            case btn_customalert:
            case btn_mark:
            case btn_bookmark: {
                view = new ToggleComponent(context, viewType, titleData, width, height);
                break;
            }
            case ButtonImage:
            case ButtonIcon:
            case ToolFlyout: {
                if(setBG) {
                    view = new CustomButtonComponent(context, viewType, titleData, width, height);
                } else {
                    view = new ImageButtonComponent(context, viewType, titleData, width, height);
                }
                break;
            }
            default: {
                // Backup for cases where this might not be listed, but pass the flow control above
                // Check for certain string prefix and treat those as image buttons
                if(viewType != null && viewType.startsWith("btn_")) {
                    // The btn_ fallback builds an image button here, matching the mcdButtonType
                    // the caller chose.
                    view = new ImageButtonComponent(context, viewType, titleData, width, height);
                }
                break;
            }
        }

        DebugLog.method(6, view);
        return view;
    }

    // ---------------------------------------------------------------------------------------------
    // Images
    public static ViewInterface getImage(Context context, String viewType, String imageName, int width, int height, boolean isBackground) {
        DebugLog.method(5, viewType, imageName, width, height);
        ImageComponent view = null;
        ComponentType type = ComponentUtilities.getComponentType(viewType);

        switch(type) {
            case Image: {
                view = new FullImageComponent(context, viewType, imageName, width, height, isBackground);
                break;
            }
            default:
                break;
        }

        if(viewType != null && viewType.startsWith("img_")) {
            view = new ImageComponent(context, viewType, imageName, width, height);
        }

        DebugLog.method(6, view);
        return view;
    }

    // ---------------------------------------------------------------------------------------------
    // Text
    public static ViewInterface getText(Context context, String viewType, String textData, int width, int height) {
        DebugLog.method(5, viewType, textData, width, height);
        TextComponent view = null;
        ComponentType type = ComponentUtilities.getComponentType(viewType);

        switch(type) {
            case text_label:
            case text_memo:
            case text_phone:
            case text_address:
            case text_email:
            case TextLabel: {
                view = new TextComponent(context, viewType, textData, width, height);
                break;
            }
            case text_date:
            case text_time:
            case text_datetime: {
                view = new DateTimeTextView(context, viewType, textData, width, height);
                break;
            }
        }

        DebugLog.method(6, view);
        return view;
    }

    // ---------------------------------------------------------------------------------------------
    // Pickers
    public static ViewInterface getPicker(Context context, String viewType, String textData, int width, int height) {
        DebugLog.method(5, viewType, textData, width, height);
        PickerButtonComponent view = null;
        ComponentType type = ComponentUtilities.getComponentType(viewType);

        switch(type) {
            case DropDown:
            case DateTimePicker:
            case DatePicker:
            case TimePicker: {
                view = new PickerButtonComponent(context, viewType, textData, width, height);
                break;
            }
            case ImagePicker: {
                view = new ImagePickerButtonComponent(context, viewType, textData, width, height);
                break;
            }
        }

        DebugLog.method(6, view);
        return view;
    }

    // ---------------------------------------------------------------------------------------------
    // Toggles / Checkboxes
    public static ViewInterface getToggle(Context context, String viewType, String textData, int width, int height) {
        DebugLog.method(5, viewType, textData, width, height);
        CheckboxToggleComponent view = null;
        ComponentType type = ComponentUtilities.getComponentType(viewType);

        switch(type) {
            case CheckBox:
            case CheckBoxOptIn: {
                view = new CheckboxToggleComponent(context, viewType, textData, width, height);
                break;
            }

            case check_box: {
                view = new DisplayCheckboxToggleComponent(context, viewType, textData, width, height);
                break;
            }
        }

        DebugLog.method(6, view);
        return view;
    }

    // ---------------------------------------------------------------------------------------------
    // Input Text
    public static ViewInterface getInputText(Context context, String viewType, String textData, int width, int height) {
        DebugLog.method(5, viewType, textData, width, height);
        EditTextComponent view = null;
        ComponentType type = ComponentUtilities.getComponentType(viewType);

        switch(type) {
            case TextBox:
            case TextArea: {
                view = new EditTextComponent(context, viewType, textData, width, height);
                break;
            }
        }

        DebugLog.method(6, view);
        return view;
    }

    // ---------------------------------------------------------------------------------------------
    // MISCELLANEOUS
    public static ViewInterface getWebView(Context context, String viewType, String urlData, int width, int height) {
        DebugLog.method(7, viewType, urlData, width, height);
        return new WebViewComponent(context, viewType, urlData, width, height);
    }

    /**
     * Mirrors the getView check for the two HTML display types and returns null for others.
     */
    public static ViewInterface getHtmlDisplay(Context context, String viewType, String htmlData, int width, int height) {
        DebugLog.method(5, viewType, htmlData, width, height);
        HtmlDisplayComponent view = null;
        ComponentType type = ComponentUtilities.getComponentType(viewType);

        switch(type) {
            case ToolHTMLDisplay:
            case TextLabelHTML: {
                view = new HtmlDisplayComponent(context, viewType, htmlData, width, height);
                break;
            }
        }

        DebugLog.method(6, view);
        return view;
    }

    /**
     * Matches on the ordinal of the resolved ComponentType, not on named constants, so inserting,
     * removing or reordering enum constants silently changes which types become navigation items;
     * ordinals not listed return null.
     */
    public static ViewInterface getNavigationItem(Context context, String viewType) {
        DebugLog.method(5, viewType);
        NavigationComponent view = null;
        ComponentType type = ComponentUtilities.getComponentType(viewType);

        // Navigation component types, by enum ordinal
        switch(type.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 31:
            case 32:
            case 33:
            case 34:
            case 38:
            case 42:
            case 43:
            case 44: {
                // viewType is the only data passed; unlike the other components no title, size or
                // background is set here.
                view = new NavigationComponent(context, viewType);
                break;
            }
        }

        DebugLog.method(6, view);
        return view;
    }

    /**
     * Only classIcon, classImage and classThumb give a FolderImageComponent; other class-prefixed
     * types return null.
     */
    public static ViewInterface getFolderImageComponent(Context context, String viewType, String data, int width, int height) {
        DebugLog.method(5, viewType, data, width, height);
        FolderImageComponent view = null;
        ComponentType type = ComponentUtilities.getComponentType(viewType);

        switch (type) {
            case classIcon:
            case classImage:
            case classThumb: {
                view = new FolderImageComponent(context, viewType, data, width, height);
                break;
            }
        }

        DebugLog.method(6, view);
        return view;
    }
}
