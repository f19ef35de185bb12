/*
 * Tests BBUnityPlugin's photo paging and name textures under Robolectric with native graphics.
 * Before each test, startPlayer() clears two static lists and builds the plugin on a freshly
 * set-up player activity. TextureUpload records every bitmap passed to the GL texture upload, and
 * CursorKeepingMediaProvider records every cursor the media provider returns, so pixel contents
 * and cursor closing can be checked afterwards. addPhoto() writes a two-colour PNG and inserts it
 * with an orientation column, and near() compares colours with a per-channel tolerance.
 */
package jp.co.garnolia.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLUtils;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.talveren.asdk.unity.GreeUnityPlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BBUnityPluginTest.TextureUpload.class)
public class BBUnityPluginTest {
    /**
     * Gives each test its own folder for photo files, removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BBUnityPlugin plugin;

    /** Keeps a copy of each bitmap handed to the texture upload. */
    @Implements(GLUtils.class)
    public static class TextureUpload {
        /**
         * Static because the shadow method runs without any test instance; startPlayer() clears it
         * so each test starts with no uploads.
         */
        static final List<Bitmap> uploaded = new ArrayList<Bitmap>();

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // Keeps a copy so later changes to the passed bitmap cannot alter what the test
            // checks.
            uploaded.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
        }
    }

    /** The photo library, keeping each cursor that it hands out. */
    public static class CursorKeepingMediaProvider extends MediaProvider {
        static final List<Cursor> cursors = new ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            // Every query is recorded, including ones closed later, so the test can count which
            // remain open.
            cursors.add(cursor);
            return cursor;
        }
    }

    @Before
    public void startPlayer() {
        TextureUpload.uploaded.clear();
        CursorKeepingMediaProvider.cursors.clear();
        // Registered before the activity is built so the plugin's queries reach the recording
        // provider.
        Robolectric.setupContentProvider(CursorKeepingMediaProvider.class, "media");
        plugin = new BBUnityPlugin(Robolectric.buildActivity(GreeUnityPlayerActivity.class).setup().get());
    }

    /** A photo whose top half is one colour and bottom half another. */
    private void addPhoto(int top, int bottom, int orientation) throws Exception {
        // A 120×120 image with rows 0–59 in top and rows 60–119 in bottom, so a rotation shows
        // which half ends up on which side.
        Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(bottom);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 120; x++) {
                photo.setPixel(x, y, top);
            }
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("orientation", orientation);
        plugin.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * True when red, green and blue each differ by less than 16, so scaled or blended pixels still
     * match; alpha is not compared.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 16 && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
    }

    @Test
    public void photosArePagedNewestFirstAndUploadedRotatedAt64() throws Exception {
        addPhoto(Color.RED, Color.RED, 0);
        addPhoto(Color.GREEN, Color.GREEN, 0);
        addPhoto(Color.RED, Color.BLUE, 90);
        // Three photos exist, the last added being newest, but no page is loaded yet, so the count
        // is 0.
        assertEquals(0, plugin.GetPhotoCount());

        // A page of 2 from offset 0 of 3 photos holds 2, and GetPhotoCount then reports the page,
        // not the library.
        assertEquals(2, plugin.GetPhotoList(2, 0));
        assertEquals(2, plugin.GetPhotoCount());
        // Index 0 is the newest photo, the red-over-blue one at 90, uploaded at 64×64. Turned a
        // quarter clockwise, its red top lands on the right (x 56) and its blue bottom on the left
        // (x 8).
        plugin.SetPhotoTexture(0, 5);
        Bitmap newest = TextureUpload.uploaded.get(0);
        assertEquals(64, newest.getWidth());
        assertEquals(64, newest.getHeight());
        assertTrue(near(Color.RED, newest.getPixel(56, 32)));
        assertTrue(near(Color.BLUE, newest.getPixel(8, 32)));
        plugin.PhotoRemove();

        // Offset 2 leaves only the oldest photo, the all-red one.
        assertEquals(1, plugin.GetPhotoList(2, 2));
        assertEquals(1, plugin.GetPhotoCount());
        plugin.SetPhotoTexture(0, 6);
        assertTrue(near(Color.RED, TextureUpload.uploaded.get(1).getPixel(32, 32)));
        // Cursors of earlier pages must be closed; only the one behind the current page may stay
        // open.
        int open = 0;
        for (Cursor cursor : CursorKeepingMediaProvider.cursors) {
            open += cursor.isClosed() ? 0 : 1;
        }
        assertEquals("only the last page's cursor stays open", 1, open);
    }

    @Test
    public void namesAreMeasuredAndDrawnWhiteOnAClearTexture() {
        // Widths are only compared, so the test holds for any font as long as the longer name
        // measures wider.
        int shortWidth = plugin.GetNameWidth("Aki");
        assertTrue(shortWidth > 0);
        assertTrue(plugin.GetNameWidth("Akiko the Brave") > shortWidth);

        // The name texture is a fixed 256×16: the rightmost column, x 255, is fully transparent,
        // and some opaque near-white pixel must lie within the measured width.
        plugin.GetNameImage("Aki", 7);
        Bitmap name = TextureUpload.uploaded.get(0);
        assertEquals(256, name.getWidth());
        assertEquals(16, name.getHeight());
        assertEquals(0, Color.alpha(name.getPixel(255, 8)));
        boolean white = false;
        for (int x = 0; x < shortWidth; x++) {
            for (int y = 0; y < 16; y++) {
                int pixel = name.getPixel(x, y);
                white |= Color.alpha(pixel) == 255 && near(Color.WHITE, pixel);
            }
        }
        assertTrue(white);
    }
}
