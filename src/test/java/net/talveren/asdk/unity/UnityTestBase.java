package net.talveren.asdk.unity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Clears what the game has been sent, and reads it back after the main looper has run. */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTestBase {

    @Before
    public void clearMessages() {
        // The message list is static and shared across tests, so it is emptied before each test.
        UnityPlayer.messages.clear();
    }

    /** The messages sent to that method so far, after the main looper has run what is due. */
    static java.util.List<String> sent(String method) {
        // Idling first runs tasks posted to the main thread, so messages sent from them are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<String> found = new java.util.ArrayList<String>();
        for (String[] message : UnityPlayer.messages) {
            // Index 1 of each entry is the method and index 2 is the payload.
            if (message[1].equals(method)) {
                found.add(message[2]);
            }
        }
        return found;
    }

    /** The payload of the last message to that method, as JSON text. */
    static String payload(String method) throws Exception {
        return new org.json.JSONObject(last(method)).getString("message");
    }

    /** The text of a JSON string literal, such as a key or a JSON document sent as a string. */
    static String unquote(String json) throws Exception {
        // Wrapping the value in brackets lets JSONArray parse a bare string literal: "\"abc\""
        // gives abc.
        return new org.json.JSONArray("[" + json + "]").getString(0);
    }

    /** The last message sent to that method, or null. */
    static String last(String method) {
        java.util.List<String> found = sent(method);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}
