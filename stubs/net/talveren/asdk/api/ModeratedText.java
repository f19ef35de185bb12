/* Stand-in for the platform SDK's moderated texts, kept in the stand-in platform's memory. */
package net.talveren.asdk.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.GLog;

import org.apache.http.HeaderIterator;

public class ModeratedText {
    private static final String TAG = "ModeratedText";
    private static final Map<String, ModeratedText> texts = new LinkedHashMap<String, ModeratedText>();
    private static int lastId = 0;

    private final String textId, appId, authorId;
    private String content, status;

    public interface ModeratedTextListener {
        void onSuccess(ModeratedText[] texts);

        void onFailure(int responseCode, HeaderIterator headers, String response);
    }

    public interface SuccessListener {
        void onSuccess();

        void onFailure(int responseCode, HeaderIterator headers, String response);
    }

    private ModeratedText(String textId, String authorId, String content) {
        this.textId = textId;
        this.appId = Core.getAppId();
        this.authorId = authorId;
        this.content = content;
        // Status stays "0" in this stub because no moderation ever runs, unlike the real service,
        // where review changes it.
        this.status = "0";
    }

    public static void create(String text, ModeratedTextListener listener) {
        if (text == null || text.length() == 0) {
            listener.onFailure(400, null, "text is empty");
        } else if (!GreePlatform.notSignedIn(listener::onFailure)) {
            ModeratedText created = new ModeratedText(Integer.toString(++lastId), GreePlatform.getLocalUser().getId(), text);
            texts.put(created.textId, created);
            listener.onSuccess(new ModeratedText[] { created });
        }
    }

    public static void loadFromIds(String[] ids, ModeratedTextListener listener) {
        if (ids == null) {
            listener.onFailure(400, null, "ids are null");
            return;
        }
        List<ModeratedText> found = new ArrayList<ModeratedText>();
        for (String id : ids) {
            if (texts.containsKey(id)) {
                found.add(texts.get(id));
            }
        }
        listener.onSuccess(found.toArray(new ModeratedText[0]));
    }

    public static void logTextInfo(ModeratedText[] textInfo) {
        for (ModeratedText text : textInfo) {
            GLog.d(TAG, "textId=" + text.textId + " appId=" + text.appId + " authorId=" + text.authorId
                    + " status=" + text.status + " content=" + text.content);
        }
    }

    private boolean notAuthor(SuccessListener listener) {
        GreeUser me = GreePlatform.getLocalUser();
        if (me != null && me.getId().equals(authorId)) {
            return false;
        }
        listener.onFailure(403, null, "not the author");
        return true;
    }

    public void update(String text, SuccessListener listener) {
        if (!notAuthor(listener)) {
            content = text;
            status = "0";
            listener.onSuccess();
        }
    }

    public void delete(SuccessListener listener) {
        if (!notAuthor(listener)) {
            texts.remove(textId);
            listener.onSuccess();
        }
    }

    public String getTextId() { return textId; }
    public String getAppId() { return appId; }
    public String getAuthorId() { return authorId; }
    public String getContent() { return content; }
    public String getStatus() { return status; }
}
