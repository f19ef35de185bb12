/*
 * Stand-in for the platform's server-side state: everything the stand-in platform answers from, in
 * memory, loaded from the data file (stubs/platform.json, or the file that -Dplatform.data names)
 * when the platform is initialized.
 */
package net.talveren.asdk.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.talveren.asdk.api.incentive.model.IncentiveEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformState {
    public static final Map<String, GreeUser> users = new LinkedHashMap<String, GreeUser>();
    public static final List<Leaderboard> leaderboards = new ArrayList<Leaderboard>();
    /** userId -> {code, expireTime}. */
    public static final Map<String, String[]> friendCodes = new LinkedHashMap<String, String[]>();
    /** userId -> the user whose friend code that user entered. */
    public static final Map<String, String> owners = new LinkedHashMap<String, String>();
    public static final List<IncentiveEvent> incentiveEvents = new ArrayList<IncentiveEvent>();
    public static final int[] notificationCounts = new int[2];
    static String localUserId;

    static void load() {
        String path = System.getProperty("platform.data", "stubs/platform.json");
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            users.clear();
            leaderboards.clear();
            friendCodes.clear();
            owners.clear();
            incentiveEvents.clear();
            JSONArray list = data.getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                GreeUser user = new GreeUser(list.getJSONObject(i));
                users.put(user.getId(), user);
            }
            list = data.getJSONArray("leaderboards");
            for (int i = 0; i < list.length(); i++) {
                leaderboards.add(new Leaderboard(list.getJSONObject(i)));
            }
            JSONObject codes = data.getJSONObject("friendCodes");
            for (Iterator<String> it = codes.keys(); it.hasNext();) {
                String userId = it.next();
                JSONObject code = codes.getJSONObject(userId);
                friendCodes.put(userId, new String[] { code.getString("code"), code.optString("expireTime", "") });
            }
            list = data.getJSONArray("incentiveEvents");
            for (int i = 0; i < list.length(); i++) {
                JSONObject e = list.getJSONObject(i);
                incentiveEvents.add(new IncentiveEvent(e.getString("id"), e.getString("appId"),
                        e.getString("fromUserId"), e.getString("toUserId"), e.getInt("payloadType"),
                        e.getString("payload"), e.getString("incentiveEventPayloadId"), e.getString("ctime"),
                        e.getString("mtime"), e.getBoolean("delivered")));
            }
            JSONObject counts = data.getJSONObject("notificationCounts");
            notificationCounts[0] = counts.optInt("0");
            notificationCounts[1] = counts.optInt("1");
            localUserId = data.optString("localUser", null);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the platform data " + path, e);
        }
    }

    static List<String> strings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /** The page of a list that a 1-based startIndex and a count ask for. */
    public static <T> List<T> page(List<T> list, int startIndex, int count) {
        int from = Math.min(Math.max(startIndex, 1) - 1, list.size());
        int to = (int) Math.min((long) from + Math.max(count, 0), list.size());
        return new ArrayList<T>(list.subList(from, to));
    }
}
