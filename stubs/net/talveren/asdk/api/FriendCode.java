/* Stand-in for the platform SDK's friend codes, answered from the stand-in platform's state. */
package net.talveren.asdk.api;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HeaderIterator;

public class FriendCode {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static class Code {
        private final String code, expireTime;

        Code(String[] entry) {
            code = entry[0];
            expireTime = entry[1];
        }

        public String getCode() { return code; }
        public String getExpireTime() { return expireTime; }
    }

    public static class Data {
        private final String userId;

        Data(String userId) {
            this.userId = userId;
        }

        public String getUserId() { return userId; }
    }

    public interface CodeListener {
        void onSuccess(Code code);

        void onFailure(int responseCode, HeaderIterator headers, String response);
    }

    public interface EntryListGetListener {
        void onSuccess(int startIndex, int itemsPerPage, int totalResults, Data[] entries);

        void onFailure(int responseCode, HeaderIterator headers, String response);
    }

    public interface OwnerGetListener {
        void onSuccess(Data owner);

        void onFailure(int responseCode, HeaderIterator headers, String response);
    }

    public interface SuccessListener {
        void onSuccess();

        void onFailure(int responseCode, HeaderIterator headers, String response);
    }

    private static Date parse(String time) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setLenient(false);
        return format.parse(time);
    }

    public static boolean requestCode(String expireTime, CodeListener listener) {
        if (expireTime != null && expireTime.length() > 0) {
            try {
                parse(expireTime);
            } catch (ParseException e) {
                return false;
            }
        }
        // Listeners here are called synchronously, before the method returns, whereas the real SDK
        // answers each call only after its HTTP request completes, so callers cannot rely on that
        // order.
        if (GreePlatform.notSignedIn(listener::onFailure)) {
            return true;
        }
        StringBuilder code = new StringBuilder();
        // The code is eight random capital letters made in-process, not issued by a server as in
        // the real SDK.
        for (int i = 0; i < 8; i++) {
            code.append((char) ('A' + RANDOM.nextInt(26)));
        }
        String[] entry = { code.toString(), expireTime == null ? "" : expireTime };
        PlatformState.friendCodes.put(GreePlatform.getLocalUser().getId(), entry);
        listener.onSuccess(new Code(entry));
        return true;
    }

    public static void loadCode(CodeListener listener) {
        if (!GreePlatform.notSignedIn(listener::onFailure)) {
            String[] entry = PlatformState.friendCodes.get(GreePlatform.getLocalUser().getId());
            listener.onSuccess(entry == null ? null : new Code(entry));
        }
    }

    public static void deleteCode(SuccessListener listener) {
        if (GreePlatform.notSignedIn(listener::onFailure)) {
            return;
        }
        if (PlatformState.friendCodes.remove(GreePlatform.getLocalUser().getId()) == null) {
            listener.onFailure(404, null, "friend code not found");
        } else {
            listener.onSuccess();
        }
    }

    public static void verifyCode(String code, SuccessListener listener) {
        if (GreePlatform.notSignedIn(listener::onFailure)) {
            return;
        }
        String me = GreePlatform.getLocalUser().getId();
        String holder = null;
        for (Map.Entry<String, String[]> entry : PlatformState.friendCodes.entrySet()) {
            if (entry.getValue()[0].equals(code) && !entry.getKey().equals(me) && !expired(entry.getValue()[1])) {
                holder = entry.getKey();
            }
        }
        if (holder == null) {
            listener.onFailure(404, null, "friend code not found");
        } else if (PlatformState.owners.containsKey(me)) {
            listener.onFailure(400, null, "owner already set");
        } else {
            PlatformState.owners.put(me, holder);
            GreeUser owner = PlatformState.users.get(holder);
            if (owner != null) {
                owner.codeFriends.add(me);
            }
            listener.onSuccess();
        }
    }

    private static boolean expired(String expireTime) {
        try {
            return expireTime.length() > 0 && parse(expireTime).before(new Date());
        } catch (ParseException e) {
            return true;
        }
    }

    public static void loadOwner(OwnerGetListener listener) {
        if (GreePlatform.notSignedIn(listener::onFailure)) {
            return;
        }
        String owner = PlatformState.owners.get(GreePlatform.getLocalUser().getId());
        if (owner == null) {
            listener.onFailure(404, null, "owner not found");
        } else {
            listener.onSuccess(new Data(owner));
        }
    }

    public static void loadFriends(int startIndex, int count, EntryListGetListener listener) {
        if (GreePlatform.notSignedIn(listener::onFailure)) {
            return;
        }
        List<String> all = GreePlatform.getLocalUser().codeFriends;
        List<Data> page = new ArrayList<Data>();
        for (String userId : PlatformState.page(all, startIndex, count)) {
            page.add(new Data(userId));
        }
        listener.onSuccess(startIndex, page.size(), all.size(), page.toArray(new Data[0]));
    }
}
