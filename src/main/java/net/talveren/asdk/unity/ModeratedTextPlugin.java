/*
 * Bridges Unity calls to ModeratedText's asynchronous create, load, update and delete requests,
 * and reports each outcome to the named game object under the caller's guid. Each request gets a
 * listener whose success path sends a message and whose failure path forwards the server's
 * response text unchanged. update and delete do not act on an id directly: they first load that
 * single text, then call update or delete on the returned instance. So each makes two requests,
 * and the game object hears only the final result. Loaded texts are turned into plain maps by
 * toHashMaps before sending.
 */
package net.talveren.asdk.unity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.talveren.asdk.api.ModeratedText;
import net.talveren.asdk.api.ModeratedText.ModeratedTextListener;
import net.talveren.asdk.api.ModeratedText.SuccessListener;
import net.talveren.asdk.core.GLog;

import org.apache.http.HeaderIterator;

public class ModeratedTextPlugin extends UnityMessageSender {

    private static final String TAG = "ModeratedTextPlugin";

    private static ModeratedTextPlugin plugin = new ModeratedTextPlugin();

    private ModeratedTextPlugin() {

    }

    public static ModeratedTextPlugin getInstance() {
        return plugin;
    }

    public void create(final String gameObjectName, final String guid,
            final String text) {

        GLog.v(TAG, "create");

        // A null or empty text fails at once, without any request being made.
        if (text == null || text.length() == 0) {
            sendFailureMessage(gameObjectName, guid,
                    "text input is null or its length is zero.");
            return;
        }

        ModeratedText.create(text, new ModeratedTextListener() {

            @Override
            public void onSuccess(ModeratedText[] textInfo) {

                // Only create logs the returned texts before sending them.
                ModeratedText.logTextInfo(textInfo);

                List<HashMap<String, Object>> maps = toHashMaps(textInfo);
                sendSuccessMessage(gameObjectName, guid, maps);
            }

            @Override
            public void onFailure(int responseCode, HeaderIterator headers,
                    String response) {
                sendFailureMessage(gameObjectName, guid, response);
            }
        });
    }

    /**
     * The ids are passed on as given; the game object receives one map per returned text.
     */
    public void load(final String gameObjectName, final String guid,
            final String[] ids) {

        GLog.v(TAG, "load");

        ModeratedText.loadFromIds(ids, new ModeratedTextListener() {

            @Override
            public void onSuccess(ModeratedText[] textInfo) {

                List<HashMap<String, Object>> list = toHashMaps(textInfo);

                sendSuccessMessage(gameObjectName, guid, list);
            }

            @Override
            public void onFailure(int responseCode, HeaderIterator headers,
                    String response) {
                sendFailureMessage(gameObjectName, guid, response);
            }
        });
    }

    public void delete(final String gameObjectName, final String guid,
            final String id) {

        GLog.v(TAG, "delete");

        // A null or empty id is rejected here, before the load request.
        if (id == null || id.length() <= 0) {
            sendFailureMessage(gameObjectName, guid, "textId is null");
            return;
        }

        String[] ids = { id };

        ModeratedText.loadFromIds(ids, new ModeratedTextListener() {

            @Override
            public void onSuccess(ModeratedText[] textInfo) {

                // Anything other than exactly one loaded text, null included, is reported as a
                // failure, and nothing is deleted.
                if (textInfo == null || textInfo.length != 1) {
                    sendFailureMessage(gameObjectName, guid,
                            "cannot load textinfo");
                    return;
                }

                ModeratedText mod = textInfo[0];

                mod.delete(new SuccessListener() {

                    @Override
                    public void onSuccess() {
                        // A successful delete sends null as the payload.
                        sendSuccessMessage(gameObjectName, guid, null);
                    }

                    @Override
                    public void onFailure(int responseCode, HeaderIterator headers,
                            String response) {
                        sendFailureMessage(gameObjectName, guid, response);
                    }
                });
            }

            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String response) {
                sendFailureMessage(gameObjectName, guid, response);
            }
        });
    }

    public void update(final String gameObjectName, final String guid,
            final String textId, final String text) {

        GLog.v(TAG, "update");

        // Unlike delete, textId is not checked here; the load's own result decides whether an
        // update follows.
        String[] ids = { textId };

        ModeratedText.loadFromIds(ids, new ModeratedTextListener() {

            @Override
            public void onSuccess(ModeratedText[] textInfo) {

                // Same check as in delete: the update goes ahead only when the load returned
                // exactly one text.
                if (textInfo == null || textInfo.length != 1) {
                    sendFailureMessage(gameObjectName, guid,
                            "cannot update textinfo");
                    return;
                }

                ModeratedText mod = textInfo[0];

                mod.update(text, new SuccessListener() {

                    @Override
                    public void onSuccess() {
                        sendSuccessMessage(gameObjectName, guid, null);
                    }

                    @Override
                    public void onFailure(int responseCode, HeaderIterator headers,
                            String response) {
                        sendFailureMessage(gameObjectName, guid, response);
                    }
                });
            }

            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String response) {
                sendFailureMessage(gameObjectName, guid, response);
            }
        });
    }

    /**
     * Builds one map per text, in array order, with the keys textId, appId, authorId, content and
     * status taken from the getters. For example, two loaded texts give a list of two maps.
     */
    private List<HashMap<String, Object>> toHashMaps(ModeratedText[] texts) {

        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (ModeratedText info : texts) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("textId", info.getTextId());
            map.put("appId", info.getAppId());
            map.put("authorId", info.getAuthorId());
            map.put("content", info.getContent());
            map.put("status", info.getStatus());
            list.add(map);
        }
        return list;
    }
}
