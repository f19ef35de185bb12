/*
 * Tests UserPlugin calls, each answered with an OnSuccess or OnFailure message whose message field
 * holds JSON text. The tests check the profiles, friend pages, ignore lists, images and nickname
 * state that the plugin serves in this test environment. The last test calls GreePlatform's
 * initialisation, after which nickname registration is expected to be refused.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.talveren.asdk.api.GreePlatform;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

public class UserPluginTest extends UnityTestBase {
    private final UserPlugin plugin = UserPlugin.getInstance();

    @Test
    public void loadsUsersFullAndLimited() throws Exception {
        // With the limited flag false the full profile comes back, including region.
        plugin.loadUserWithId("Game", "g1", "1002", false);
        JSONObject full = new JSONObject(payload("OnSuccess"));
        assertEquals("ben", full.getString("nickname"));
        assertEquals("US", full.getString("region"));

        // The limited profile uses displayName and leaves region out.
        plugin.loadUserWithId("Game", "g2", "1002", true);
        JSONObject limited = new JSONObject(payload("OnSuccess"));
        assertEquals("Ben", limited.getString("displayName"));
        assertFalse(limited.has("region"));

        plugin.loadUserWithId("Game", "g3", "9999", false);
        // The failure payload is a JSON string, so the expected text keeps its quotes.
        assertEquals("\"user not found\"", payload("OnFailure"));
    }

    @Test
    public void loadsFriendsAndIgnoredUsers() throws Exception {
        // The arguments are the page and the page size; page 1 of size 10 is expected to hold two
        // friends.
        plugin.loadFriends("Game", "g1", "1001", 1, 10);
        JSONArray friends = new JSONArray(payload("OnSuccess"));
        assertEquals(2, friends.length());
        assertEquals("1003", friends.getJSONObject(1).getString("id"));

        plugin.loadFriends("Game", "g2", "1001", 2, 10);
        assertEquals(1, new JSONArray(payload("OnSuccess")).length());

        plugin.loadIgnoredUserIds("Game", "g3", "1001");
        assertEquals("[\"1005\"]", payload("OnSuccess"));
        plugin.isIgnoringUser("Game", "g4", "1001", "1005");
        assertEquals("true", payload("OnSuccess"));
        plugin.isIgnoringUser("Game", "g5", "1001", "1002");
        assertEquals("false", payload("OnSuccess"));

        // This failure text ends with a period, unlike the one from loadUserWithId.
        plugin.loadFriends("Game", "g6", "9999", 1, 10);
        assertEquals("\"user not found.\"", payload("OnFailure"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userImageIsFetchedOnceAsPng() throws Exception {
        plugin.loadImage("Game", "g1", "1002", 1);
        // The OnSuccess payload is the image key as a JSON string, so it is unquoted first.
        String key = unquote(payload("OnSuccess"));

        byte[] png = plugin.getImage(key);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(image.getWidth(), image.getHeight());
        assertTrue(image.getWidth() > 0);
        // The image is expected to be square and non-empty, with the same colour in opposite
        // corners.
        assertEquals(image.getPixel(0, 0), image.getPixel(image.getWidth() - 1, image.getHeight() - 1));
        // getImage hands the bytes out once; a second read with the same key gives null.
        assertNull(plugin.getImage(key));
    }

    @Test
    public void registersANicknameOnlyWhenSignedIn() throws Exception {
        // Registration works before the platform is initialised, and the registered flag is
        // expected to follow it.
        assertFalse(plugin.isNicknameRegistered());
        plugin.registerNickname("Game", "g1", "akiko");
        assertEquals("\"akiko\"", payload("OnSuccess"));
        assertTrue(plugin.isNicknameRegistered());

        // After initialisation with a consumer key and a null secret, the same registration is
        // refused with "Not authorized" and the flag is expected to read false again.
        GreePlatform.initializeWithUnencryptedConsumerKeyAndSecret(RuntimeEnvironment.getApplication(), "12697", null, null, null, false);
        plugin.registerNickname("Game", "g2", "akiko");
        assertEquals("\"Not authorized\"", payload("OnFailure"));
        assertFalse(plugin.isNicknameRegistered());
    }
}
