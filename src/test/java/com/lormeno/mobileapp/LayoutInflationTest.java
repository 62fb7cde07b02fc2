/*
 * Inflates each layout listed in LAYOUTS in the app theme. For each id paired with a class, it
 * finds that view (id 0 meaning the root) and checks that it is an instance of the class. A second
 * test checks the nesting that the two container layouts need: the progress bar and view_content
 * sit inside module_layout, module_container's parent is a FrameLayout, and the flyout layout's
 * nav_view is a direct child of a DrawerLayout. A third test pins the raw indices of
 * ComponentView's styleable attributes. The runner uses a plain android.app.Application, so the
 * app's own application class is not created.
 */
package com.lormeno.mobileapp;

import android.app.Application;
import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The layouts of the module runtime that hold only platform and support views: each inflates in
 * the app theme, and each id the code looks up is there with the class the code casts it to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutInflationTest
{
    /** A layout, then pairs of view id (0: the root) and the class the code casts that view to. */
    private static final Object[][] LAYOUTS = {
        { R.layout.module_container_layout, R.id.smartmoduleactivity_toolbar, Toolbar.class,
            R.id.bottom_nav_view, BottomNavigationView.class, R.id.module_layout, FrameLayout.class,
            R.id.progressBar, ProgressBar.class, R.id.module_container, View.class,
            R.id.view_content, RelativeLayout.class, R.id.view_header, RelativeLayout.class,
            R.id.view_footer, RelativeLayout.class, R.id.view_classes_menu, RelativeLayout.class,
            R.id.navigation_view, RelativeLayout.class },
        { R.layout.module_container_layout_flyout_menu, R.id.module_drawer_layout, DrawerLayout.class,
            R.id.nav_view, NavigationView.class, R.id.flyout_menulist_view, ListView.class,
            R.id.smartmoduleactivity_toolbar, Toolbar.class, R.id.module_layout, FrameLayout.class,
            R.id.progressBar, ProgressBar.class, R.id.view_content, RelativeLayout.class },
        { R.layout.smart_camera_activity, R.id.smart_camera_layout, View.class },
        { R.layout.layout_detail_view, 0, RelativeLayout.class },
        { R.layout.webpage_layout, 0, RelativeLayout.class, R.id.generic_webpage, WebView.class,
            R.id.webViewProgressBar, View.class },
        { R.layout.authentication_layout, R.id.buttonAuthenticationSubmit, Button.class,
            R.id.authenticationUserName, EditText.class, R.id.authenticationPassword, EditText.class },
        { R.layout.layout_instructional_module, R.id.instructional_layout, RelativeLayout.class,
            R.id.indicator_layout, RelativeLayout.class, R.id.instructional_pager, ViewPager.class },
        { R.layout.layout_navigation_view, R.id.smartNavigationView, RelativeLayout.class,
            R.id.listView, ListView.class, R.id.smartNavigationGradient, RelativeLayout.class },
        { R.layout.layout_camera_overlay_view, R.id.camera_shutter, View.class,
            R.id.smart_camera_preview, RelativeLayout.class, R.id.smart_camera_button_capture, ImageView.class,
            R.id.smart_camera_button_gallery, ImageView.class },
        { R.layout.layout_pg_detailview, R.id.pgDetailView_footer, RelativeLayout.class,
            R.id.pgDetailView_pager, ViewPager.class },
        { R.layout.item_pager_image, R.id.image, ImageView.class, R.id.loading, ProgressBar.class },
        { R.layout.layout_pg_comment, R.id.pg_caption_image, ImageView.class,
            R.id.pg_caption_comments, EditText.class, R.id.pg_caption_submit, Button.class },
        { R.layout.bookmarks_list_title_row, 0, FrameLayout.class, R.id.bookmark_listrow_titleview_id, TextView.class },
        { R.layout.dialog_serch_refine_checkbox, R.id.checkBox, CheckBox.class },
        { R.layout.dialog_serch_refine_layout, android.R.id.list, ListView.class, R.id.progressBar, View.class,
            R.id.SearchRefineDlg_Clear_BtnId, Button.class, R.id.SearchRefineDlg_Cancel_BtnId, Button.class,
            R.id.SearchRefineDlg_OK_BtnId, Button.class, R.id.SearchRefineDlg_Keyword_EdTextId, EditText.class,
            R.id.SearchRefineDlg_NoKeywords_LabelId, View.class, R.id.SearchRefineDlg_Match_AreaId, RelativeLayout.class,
            R.id.SearchRefineDlg_Match_RadioGrpId, RadioGroup.class,
            R.id.SearchRefineDlg_Match_All_RadioId, RadioButton.class, R.id.SearchRefineDlg_Match_Any_RadioId, RadioButton.class },
        { R.layout.component_layout, R.id.frameLayout, FrameLayout.class },
        { R.layout.simple_spinner_item_with_padding, 0, TextView.class },
    };

    /**
     * A failing row names the layout and the view, for example webpage_layout/generic_webpage, and
     * a wrong class also names the class that was found.
     */
    @Test
    public void eachLayoutHasTheViewsTheCodeCastsTo()
    {
        // Wrapping the application context in AppTheme makes the layouts resolve theme attributes
        // against the app theme, whatever theme the bare application context has.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Object[] row : LAYOUTS)
        {
            // A throwaway FrameLayout parent with attachToRoot false returns the layout's own
            // root, with its layout_ attributes turned into FrameLayout.LayoutParams, as when it
            // is added to a container.
            View root = inflater.inflate((Integer) row[0], new FrameLayout(context), false);
            // The entries after the layout come in id/class pairs, so i steps by 2 and reads the
            // class at i + 1; an id left without a class would throw
            // ArrayIndexOutOfBoundsException.
            for (int i = 1; i < row.length; i += 2)
            {
                int id = (Integer) row[i];
                // Id 0 stands for the root itself, which lets rows such as layout_detail_view
                // check the root's class without the root having an id; the name below maps 0 to
                // "root" so that 0 never reaches getResourceEntryName.
                View view = id == 0 ? root : root.findViewById(id);
                String name = context.getResources().getResourceEntryName((Integer) row[0]) + "/"
                        + (id == 0 ? "root" : context.getResources().getResourceEntryName(id));
                assertNotNull(name, view);
                // isInstance accepts subclasses, so a View.class entry only requires the id to be
                // present, while a more specific class checks the cast the code makes.
                assertTrue(name + " is a " + view.getClass().getName(), ((Class<?>) row[i + 1]).isInstance(view));
            }
        }
    }

    @Test
    public void theActivityLayoutNestsItsContainersAsTheCodeNeeds()
    {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // Both container layouts, plain and flyout, must keep module_layout, progressBar,
        // view_content and module_container in these relations.
        for (int layout : new int[] { R.layout.module_container_layout, R.layout.module_container_layout_flyout_menu })
        {
            // No parent is passed, so the root gets no layout params; only the relations among its
            // descendants are checked.
            View root = LayoutInflater.from(context).inflate(layout, null);
            View moduleLayout = root.findViewById(R.id.module_layout);
            // ActivityBase brings the progress bar to the front of module_layout, over the module's views
            assertSame(moduleLayout, root.findViewById(R.id.progressBar).getParent());
            // findViewById searches module_layout and all of its descendants, so view_content may
            // sit at any depth inside it.
            assertNotNull(moduleLayout.findViewById(R.id.view_content));
            // the module containers get FrameLayout.LayoutParams
            assertTrue(root.findViewById(R.id.module_container).getParent() instanceof FrameLayout);
        }
        // Only the flyout layout has a drawer. Children get their params from their parent during
        // inflation, so DrawerLayout.LayoutParams means that nav_view is a direct child of the
        // DrawerLayout.
        View flyout = LayoutInflater.from(context).inflate(R.layout.module_container_layout_flyout_menu, null);
        assertTrue(flyout.findViewById(R.id.nav_view).getLayoutParams() instanceof DrawerLayout.LayoutParams);
    }

    /**
     * The expected array skips 7 and 10. Any change to the ComponentView styleable that moves one
     * of these ten attributes to another index fails here, instead of the components quietly
     * reading the wrong value.
     */
    @Test
    public void componentViewAttributesSitAtTheIndicesTheComponentsRead()
    {
        // ViewComponent, TextComponent and EditTextComponent read R.styleable.ComponentView by raw index
        assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 8, 9, 11 }, new int[] {
            R.styleable.ComponentView_componentTextSize, R.styleable.ComponentView_componentText,
            R.styleable.ComponentView_componentBackgroundColor, R.styleable.ComponentView_componentCornerRadius,
            R.styleable.ComponentView_componentHorizontalPadding, R.styleable.ComponentView_componentBackgroundImageUrl,
            R.styleable.ComponentView_componentPlaceholderText, R.styleable.ComponentView_componentTextAlignment,
            R.styleable.ComponentView_componentTextColor, R.styleable.ComponentView_componentVerticalPadding });
    }
}
