package com.lormeno.mobileapp.modules.lists.photogallery;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The photo gallery module with the stand-in: folders, a folder's photos, a photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoGalleryModuleTest
{
    private final AppHost mHost = new AppHost();

    @Before
    public void start() throws Exception
    {
        mHost.startServer();
        mHost.start();
        mHost.tap("Done");
        mHost.tap("Photos");
    }

    @After
    public void stop() throws Exception
    {
        mHost.shutDown();
        mHost.stopServer();
    }

    @Test
    public void aFolderListsItsPhotosAndAPhotoOpensFullScreenWithItsCaptionOnATap()
    {
        assertTrue(mHost.texts().containsAll(Arrays.asList("Landscapes", "City")));

        mHost.tap("Landscapes");
        List<String> texts = mHost.texts();
        assertTrue(texts.containsAll(Arrays.asList("Lake", "Hills")));
        assertFalse(texts.contains("Old town"));

        mHost.tap("Hills");
        ViewPager pager = (ViewPager) mHost.top().findViewById(R.id.pgDetailView_pager);
        ImageView photo = null;
        for (int i = 0; i < pager.getChildCount(); i++)
        {
            View page = pager.getChildAt(i);
            photo = page.getLeft() == pager.getScrollX() ? (ImageView) page.findViewById(R.id.image) : photo;
        }
        photo.performClick();
        mHost.settle();

        assertTrue(mHost.texts().containsAll(Arrays.asList("Hills", "Green hills in spring")));
    }
}
