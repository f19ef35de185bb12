/*
 * Tests the friend code, leaderboard, moderated text and incentive plugins through the messages
 * they send back to Unity. Each plugin call is followed by payload() from UnityTestBase, which
 * reads the payload sent for the named callback, and list() parses such a payload as a JSON array.
 * The expected ids, titles and counts are those of the platform data the tests run against.
 */
package net.talveren.asdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Friend codes, leaderboards, moderated text and incentives against the stand-in platform's data. */
public class PlatformDataPluginTest extends UnityTestBase {

    /**
     * Parses the named callback's payload as a JSON array; a payload that is not an array throws
     * JSONException.
     */
    private static JSONArray list(String method) throws Exception {
        return new JSONArray(payload(method));
    }

    @Test
    public void friendCodes() throws Exception {
        FriendCodePlugin plugin = FriendCodePlugin.getInstance();
        // With no code yet, loadCode succeeds with an empty object.
        plugin.loadCode("Game", "g1");
        assertEquals("{}", payload("OnSuccess"));
        // A date with slashes is rejected, while 2030-01-01 00:00:00 is accepted and echoed back
        // as expireTime.
        plugin.requestCode("Game", "g2", "2030/01/01");
        assertEquals("\"Invalid expiration date format\"", payload("OnFailure"));

        plugin.requestCode("Game", "g3", "2030-01-01 00:00:00");
        JSONObject code = new JSONObject(payload("OnSuccess"));
        assertEquals("2030-01-01 00:00:00", code.getString("expireTime"));
        // loadCode returns the code requestCode created, and after deleteCode it is empty again.
        plugin.loadCode("Game", "g4");
        assertEquals(code.getString("code"), new JSONObject(payload("OnSuccess")).getString("code"));
        plugin.deleteCode("Game", "g5");
        plugin.loadCode("Game", "g6");
        assertEquals("{}", payload("OnSuccess"));

        // verifyCode fails for an unknown code and succeeds for a known one; loadOwner then sends
        // the owner's id as a JSON string.
        plugin.verifyCode("Game", "g7", "NOSUCHCD");
        assertEquals("\"friend code not found\"", payload("OnFailure"));
        plugin.verifyCode("Game", "g8", "BENCODE1");
        assertEquals("{}", payload("OnSuccess"));
        plugin.loadOwner("Game", "g9");
        assertEquals("\"1002\"", payload("OnSuccess"));
        // loadFriends sends the friend ids as a JSON array of strings.
        plugin.loadFriends("Game", "g10", 1, 10);
        assertEquals("[\"1004\"]", payload("OnSuccess"));
    }

    @Test
    public void leaderboardsAndScores() throws Exception {
        LeaderboardPlugin plugin = LeaderboardPlugin.getInstance();
        plugin.loadLeaderboards("Game", "g1", 1, 10);
        // The second board listed carries the title checked here.
        assertEquals("Fastest run", list("OnSuccess").getJSONObject(1).getString("title"));

        // After a score of 4200 on board 10, loadMyScores reports it at rank 2 with the formatted
        // value "4200 pts".
        plugin.createScore("Game", "g2", "10", 4200);
        plugin.loadMyScores("Game", "g3", "10", 2);
        JSONObject mine = list("OnSuccess").getJSONObject(0);
        assertEquals(4200, mine.getLong("value"));
        assertEquals(2, mine.getInt("rank"));
        assertEquals("4200 pts", mine.getString("formattedvalue"));

        // Friends' scores on board 10 hold three entries, with ben second.
        plugin.loadFriendsScores("Game", "g4", "10");
        JSONArray friends = list("OnSuccess");
        assertEquals(3, friends.length());
        assertEquals("ben", friends.getJSONObject(1).getString("nickname"));

        // Only board 20 is cached now, so loading board 10's scores loads the boards first.
        plugin.loadLeaderboards("Game", "g5", 2, 1);
        // With these arguments loadScores returns two entries, user 1005 first.
        plugin.loadScores("Game", "g6", "10", 2, 2, 1, 2);
        JSONArray top = list("OnSuccess");
        assertEquals(2, top.length());
        assertEquals("1005", top.getJSONObject(0).getString("userId"));

        // Board 20's first entry is rank 1, formatted as 1:00:00.
        plugin.loadAllScores("Game", "g7", "20");
        JSONObject fastest = list("OnSuccess").getJSONObject(0);
        assertEquals("1:00:00", fastest.getString("formattedvalue"));
        assertEquals(1, fastest.getInt("rank"));

        // A score can be deleted once; a second delete on the same board fails with score not
        // found, and an unknown board fails with leaderboard not found.
        plugin.deleteScore("Game", "g8", "10");
        assertEquals("{}", payload("OnSuccess"));
        plugin.deleteScore("Game", "g9", "10");
        assertEquals("\"score not found\"", payload("OnFailure"));
        plugin.loadAllScores("Game", "g10", "99");
        assertEquals("\"leaderboard not found\"", payload("OnFailure"));
    }

    @Test
    public void leaderboardIconIsFetchedOnce() throws Exception {
        LeaderboardPlugin plugin = LeaderboardPlugin.getInstance();
        // loadIcon reports a key as a JSON string; getIcon hands out the bytes for that key once
        // and returns null on a second call.
        plugin.loadIcon("Game", "g1", "20");
        String key = unquote(payload("OnSuccess"));
        assertTrue(plugin.getIcon(key).length > 0);
        assertNull(plugin.getIcon(key));
        plugin.loadIcon("Game", "g2", "99");
        assertEquals("\"leaderboard not found\"", payload("OnFailure"));
    }

    @Test
    public void moderatedText() throws Exception {
        ModeratedTextPlugin plugin = ModeratedTextPlugin.getInstance();
        // Empty text is rejected before anything is created.
        plugin.create("Game", "g1", "");
        assertEquals("\"text input is null or its length is zero.\"", payload("OnFailure"));

        // A created text comes back as an array whose first entry has author 1001, status 0 and
        // the textId used below.
        plugin.create("Game", "g2", "hello");
        JSONObject created = list("OnSuccess").getJSONObject(0);
        assertEquals("1001", created.getString("authorId"));
        assertEquals("0", created.getString("status"));
        String id = created.getString("textId");

        plugin.update("Game", "g3", id, "goodbye");
        // Loading an existing id with an unknown one returns only the existing text, now holding
        // the updated content.
        plugin.load("Game", "g4", new String[] { id, "nope" });
        JSONArray loaded = list("OnSuccess");
        assertEquals(1, loaded.length());
        assertEquals("goodbye", loaded.getJSONObject(0).getString("content"));
        plugin.update("Game", "g5", "nope", "x");
        assertEquals("\"cannot update textinfo\"", payload("OnFailure"));

        // An empty id fails as null; a real id deletes once, and a second delete fails because the
        // text can no longer be loaded.
        plugin.delete("Game", "g6", "");
        assertEquals("\"textId is null\"", payload("OnFailure"));
        plugin.delete("Game", "g7", id);
        assertEquals("{}", payload("OnSuccess"));
        plugin.delete("Game", "g8", id);
        assertEquals("\"cannot load textinfo\"", payload("OnFailure"));
    }

    @Test
    public void incentives() throws Exception {
        IncentivePlugin plugin = IncentivePlugin.getInstance();
        // Submitting to known users succeeds with a payload longer than an empty {} or []; an
        // unknown user id fails.
        plugin.submitEvents("Game", "g1", new String[] { "1002", "1003" }, 1, "gift:gem");
        assertTrue(payload("OnSuccess").length() > 2);
        plugin.submitEvents("Game", "g2", new String[] { "9999" }, 1, "gift:gem");
        assertEquals("\"user not found\"", payload("OnFailure"));

        // loadEvents lists ev-1; updateEvents returns it marked delivered, after which loadEvents
        // lists nothing.
        plugin.loadEvents("Game", "g3", 1, 1, 10);
        JSONArray events = list("OnSuccess");
        assertEquals(1, events.length());
        assertEquals("ev-1", events.getJSONObject(0).getString("incentiveEventId"));

        plugin.updateEvents("Game", "g4", new String[] { "ev-1" });
        assertTrue(list("OnSuccess").getJSONObject(0).getBoolean("delivered"));
        plugin.loadEvents("Game", "g5", 1, 1, 10);
        assertEquals(0, list("OnSuccess").length());
    }
}
