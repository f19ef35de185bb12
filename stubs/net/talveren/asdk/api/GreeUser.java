/* Stand-in for the platform SDK's user, answered from the stand-in platform's state. */
package net.talveren.asdk.api;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HeaderIterator;
import org.json.JSONException;
import org.json.JSONObject;

public class GreeUser {
    private String id, nickname, displayName, aboutMe, age, birthday, bloodType, gender, language,
            region, subregion, timezone, userGrade, userHash, userType;
    private boolean hasApp, nicknameRegistered;
    final List<String> friends, ignored, codeFriends;

    public interface GreeUserListener {
        void onSuccess(int index, int count, GreeUser[] users);

        void onFailure(int responseCode, HeaderIterator headers, String response);
    }

    public interface GreeIgnoredUserListener {
        void onSuccess(int index, int count, String[] ignoredUserIds);

        void onFailure(int responseCode, HeaderIterator headers, String response);
    }

    public interface RegisterNicknameListener {
        void onSuccess(String nickname);

        void onFailure(int responseCode, HeaderIterator headers, String response);
    }

    GreeUser(JSONObject data) throws JSONException {
        id = data.getString("id");
        nickname = data.optString("nickname", null);
        displayName = data.optString("displayName", null);
        aboutMe = data.optString("aboutMe", null);
        age = data.optString("age", null);
        birthday = data.optString("birthday", null);
        bloodType = data.optString("bloodType", null);
        gender = data.optString("gender", null);
        language = data.optString("language", null);
        region = data.optString("region", null);
        subregion = data.optString("subregion", null);
        timezone = data.optString("timezone", null);
        userGrade = data.optString("userGrade", null);
        userHash = data.optString("userHash", null);
        userType = data.optString("userType", null);
        hasApp = data.optBoolean("hasApp");
        nicknameRegistered = data.optBoolean("nicknameRegistered");
        friends = PlatformState.strings(data.optJSONArray("friends"));
        ignored = PlatformState.strings(data.optJSONArray("ignored"));
        codeFriends = PlatformState.strings(data.optJSONArray("codeFriends"));
    }

    private GreeUser(GreeUser full) {
        id = full.id;
        nickname = full.nickname;
        displayName = full.displayName;
        friends = ignored = codeFriends = new ArrayList<String>();
    }

    public static void loadUserWithId(String userId, GreeUserListener listener) {
        loadUserWithId(userId, false, listener);
    }

    public static void loadUserWithId(String userId, boolean isLimitedInfo, GreeUserListener listener) {
        // Answered synchronously from in-process state, before the method returns, whereas the
        // real SDK calls the listener after an HTTP request.
        GreeUser user = PlatformState.users.get(userId);
        if (user == null) {
            listener.onSuccess(1, 0, new GreeUser[0]);
        } else {
            listener.onSuccess(1, 1, new GreeUser[] { isLimitedInfo ? new GreeUser(user) : user });
        }
    }

    public void loadFriends(int startIndex, int count, GreeUserListener listener) {
        List<GreeUser> page = new ArrayList<GreeUser>();
        for (String friendId : PlatformState.page(friends, startIndex, count)) {
            GreeUser friend = PlatformState.users.get(friendId);
            if (friend != null) {
                page.add(friend);
            }
        }
        listener.onSuccess(startIndex, page.size(), page.toArray(new GreeUser[0]));
    }

    public void loadIgnoredUserIds(int startIndex, int count, GreeIgnoredUserListener listener) {
        List<String> page = PlatformState.page(ignored, startIndex, count);
        listener.onSuccess(startIndex, page.size(), page.toArray(new String[0]));
    }

    public void isIgnoringUserWithId(String userId, GreeIgnoredUserListener listener) {
        String[] result = ignored.contains(userId) ? new String[] { userId } : new String[0];
        listener.onSuccess(1, result.length, result);
    }

    public void loadThumbnail(int size, IconDownloadListener listener) {
        // No image is downloaded in this stub: the listener gets a solid square 24 × (size + 1)
        // pixels wide (size 2 gives 72), coloured from the user id, in place of the real user's
        // thumbnail.
        listener.onSuccess(placeholder(24 * (Math.max(size, 0) + 1), id));
    }

    /** A solid square whose colour comes from the seed. */
    static Bitmap placeholder(int side, String seed) {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        float hue = (seed.hashCode() & 0x7fffffff) % 360;
        bitmap.eraseColor(Color.HSVToColor(new float[] { hue, 0.6f, 0.8f }));
        return bitmap;
    }

    public void registerNickname(String newNickname, RegisterNicknameListener listener) {
        if (newNickname == null || newNickname.length() == 0) {
            listener.onFailure(400, null, "nickname is empty");
            return;
        }
        nickname = newNickname;
        nicknameRegistered = true;
        listener.onSuccess(nickname);
    }

    public boolean isNicknameRegistered() { return nicknameRegistered; }
    public String getAboutMe() { return aboutMe; }
    public String getAge() { return age; }
    public String getBirthday() { return birthday; }
    public String getBloodType() { return bloodType; }
    public String getDisplayName() { return displayName; }
    public String getGender() { return gender; }
    public boolean getHasApp() { return hasApp; }
    public String getId() { return id; }
    public String getLanguage() { return language; }
    public String getNickname() { return nickname; }
    public String getRegion() { return region; }
    public String getSubregion() { return subregion; }
    public String getTimezone() { return timezone; }
    public String getUserGrade() { return userGrade; }
    public String getUserHash() { return userHash; }
    public String getUserType() { return userType; }
}
