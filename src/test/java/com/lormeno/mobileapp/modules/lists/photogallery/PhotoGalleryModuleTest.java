/*
 * Exercises the photo gallery module, which every test enters from the home screen in start():
 * browsing a folder, opening a photo full screen, and uploading a photo picked from the gallery.
 * The upload test builds the gallery's answer itself, with a PNG file written to the cache, a
 * Robolectric cursor and an input stream registered for a content URI, and returns it through the
 * activity's result. The upload runs on its own thread, so the test polls the server's posts
 * folder and then settles the main looper before it checks the toast and the stored JPEG.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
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
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo gallery module with the stand-in: folders, a folder's photos, a photo, an upload. */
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
        // Every test starts on the Photos module's folder list.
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
        // Opening Landscapes lists only that folder's photos, so City's Old town is absent.
        assertFalse(texts.contains("Old town"));

        mHost.tap("Hills");
        ViewPager pager = (ViewPager) mHost.top().findViewById(R.id.pgDetailView_pager);
        ImageView photo = null;
        // A ViewPager also keeps the pages beside the current one as children, so the shown page
        // is the one whose left edge equals the pager's scroll offset. If no page matches, photo
        // stays null and the click below throws.
        for (int i = 0; i < pager.getChildCount(); i++)
        {
            View page = pager.getChildAt(i);
            photo = page.getLeft() == pager.getScrollX() ? (ImageView) page.findViewById(R.id.image) : photo;
        }
        // The tap on the shown photo reveals its title and caption.
        photo.performClick();
        mHost.settle();

        assertTrue(mHost.texts().containsAll(Arrays.asList("Hills", "Green hills in spring")));
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsUploadedWithItsComment() throws Exception
    {
        mHost.tap("Landscapes");
        mHost.menu("Camera");
        mHost.tap("Gallery");

        // The gallery app hands back the picked photo.
        Activity activity = mHost.top();
        // A 64 by 48 pixel PNG saved in the cache becomes the picked photo's file.
        File photo = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo))
        {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://gallery/photos/7");
        RoboCursor media = new RoboCursor();
        // The app looks up the picked URI's DATA column to find the file path, so the cursor
        // answers with the PNG's path.
        media.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        media.setResults(new Object[][]{{photo.getPath()}});
        shadowOf(activity.getContentResolver()).setCursor(picked, media);
        // Opening the same URI as a stream returns the PNG's bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        List<Intent> outside = mHost.outsideIntents();
        // The last intent sent outside the app is the gallery request made by tapping Gallery, and
        // answering it delivers the picked URI as if the gallery app had returned.
        shadowOf(activity).receiveResult(outside.get(outside.size() - 1), Activity.RESULT_OK, new Intent().setData(picked));
        // Settling lets the result be processed, so the upload form with its Comment field is on
        // screen before typing.
        mHost.settle();

        mHost.type("Comment", "Sunset at the lake");
        // A photo that can no longer be read fails before the upload, and Submit can be tapped again.
        byte[] png = Files.readAllBytes(photo.toPath());
        assertTrue(photo.delete());
        mHost.tap("Submit");
        // The Submit button must be enabled again once the failed attempt ends.
        assertTrue(mHost.findByText("Submit").isEnabled());
        Files.write(photo.toPath(), png);
        mHost.tap("Submit");
        // The upload runs on a thread of its own.
        Path posts = mHost.serverDir().resolve("posts/photos/upload");
        // Waits at most 100 times 50 ms, about 5 seconds, for the server to create the upload
        // folder; if it never appears, Files.walk below fails.
        for (int i = 0; i < 100 && !Files.exists(posts); i++)
        {
            Thread.sleep(50);
        }
        // Settling runs the upload's completion on the main looper, which shows the toast and
        // returns to the folder's photos.
        mHost.settle();

        // Back on the folder's photos once the stand-in has it.
        assertEquals("Submit: Success", mHost.newToast());
        assertTrue(mHost.texts().containsAll(Arrays.asList("Lake", "Hills")));
        List<Path> stored;
        try (Stream<Path> files = Files.walk(posts))
        {
            // Collects only the regular files ending in .jpg under the upload folder; exactly one
            // is expected, so the failed attempt must not have stored anything.
            stored = files.filter(Files::isRegularFile).filter(p -> p.toString().endsWith(".jpg")).collect(Collectors.toList());
        }
        assertEquals(1, stored.size());
        // ISO-8859-1 maps every byte to one character, so the binary JPEG becomes a string without
        // any byte being lost and can be searched for the JSON text in it.
        String jpeg = new String(Files.readAllBytes(stored.get(0)), StandardCharsets.ISO_8859_1);
        assertTrue(jpeg.contains("\"Annotation\":\"Sunset at the lake\""));
        // The upload carries the typed comment as Annotation and a categoryId of 101.
        assertTrue(jpeg.contains("\"categoryId\":\"101\""));
    }
}
