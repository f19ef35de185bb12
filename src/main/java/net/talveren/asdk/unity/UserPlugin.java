/*
 * Bridges Unity requests for user data to the GreeUser API and reports each outcome through the
 * UnityMessageSender callbacks, keyed by the caller's guid. Most calls first resolve a user by id
 * with GreeUser.loadUserWithId and then make a second request on that user: friends, ignored ids,
 * the ignore check or the thumbnail. That gives two failure paths, and both are forwarded as
 * OnFailure with the response body. Users are flattened into HashMaps by toHashMap before JSON
 * encoding. Thumbnails are kept in a shared map under a random UUID; loadImage hands Unity the
 * UUID, and getImage then returns the PNG bytes and removes the entry.
 */
package net.talveren.asdk.unity;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.GreeUser;
import net.talveren.asdk.api.IconDownloadListener;
import net.talveren.asdk.core.GLog;

import org.apache.http.HeaderIterator;

public class UserPlugin extends UnityMessageSender {

    private static final String TAG = "UserPlugin";
    private static UserPlugin plugin = new UserPlugin();
    /**
     * Holds downloaded thumbnails between loadImage and getImage. It is written from listener
     * callbacks and read by getImage. Entries are removed only by getImage.
     */
    private static Map<String, Bitmap> loadedImages = new ConcurrentHashMap<String, Bitmap>();

    private UserPlugin() {
    }

    public static UserPlugin getInstance() {
        return plugin;
    }

    /**
     * isLimitedInfo is passed unchanged to GreeUser.loadUserWithId. Success needs exactly one user
     * in the result; a null array, an empty array or several users all report "user not found".
     */
    public void loadUserWithId(final String gameObjectName, final String guid,
            String userId, boolean isLimitedInfo) {
        GLog.v(TAG, "loadUserWithId");

        GreeUser.loadUserWithId(userId, isLimitedInfo, new GreeUser.GreeUserListener() {
            public void onSuccess(int index, int count, GreeUser[] me) {
                if (me == null || me.length != 1) {
                    sendFailureMessage(gameObjectName, guid, "user not found");
                    return;
                }

                // Gson encodes this map as a JSON object whose field names are the keys set in
                // toHashMap.
                HashMap<String, Object> map = toHashMap(me[0]);
                sendSuccessMessage(gameObjectName, guid, map);

            }

            public void onFailure(int responseCode, HeaderIterator headers, String responseBody) {
                sendFailureMessage(gameObjectName, guid, responseBody);
            }
        });
    }

    /**
     * Resolves userId first, then asks that user for friends from startIndex with count entries.
     * The friends reach Unity as a JSON array of user maps.
     */
    public void loadFriends(final String gameObjectName, final String guid,
            String userId, int startIndex, int count) {
        GLog.v(TAG, "loadFriends");

        // These final copies exist because the listener's onSuccess declares its own count
        // parameter, which shadows the method's count inside the anonymous class.
        final int tmpStartIndex = startIndex;
        final int tmpCount = count;

        GreeUser.loadUserWithId(userId, new GreeUser.GreeUserListener() {
            public void onSuccess(int index, int count, GreeUser[] me) {

                // Unlike loadUserWithId, a result with several users is accepted here, and the
                // first one is used.
                if (null == me || me.length == 0) {
                    sendFailureMessage(gameObjectName, guid, "user not found.");
                    return;
                }

                GreeUser self = me[0];
                self.loadFriends(tmpStartIndex, tmpCount, new GreeUser.GreeUserListener() {
                    public void onSuccess(int index, int count, GreeUser[] me) {
                        // An empty friend page sends an empty JSON array as a success, not a
                        // failure.
                        final List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                        for (GreeUser user : me) {
                            list.add(toHashMap(user));
                        }
                        sendSuccessMessage(gameObjectName, guid, list);
                    }

                    public void onFailure(int responseCode, HeaderIterator headers,
                            String responseBody) {
                        sendFailureMessage(gameObjectName, guid, responseBody);
                    }
                });
            }

            public void onFailure(int responseCode, HeaderIterator headers, String responseBody) {
                sendFailureMessage(gameObjectName, guid, responseBody);
            }
        });
    }

    /**
     * Resolves userId, then requests that user's ignored ids with the fixed arguments 1 and 65535
     * instead of caller-supplied paging. The ids reach Unity as a JSON array of strings.
     */
    public void loadIgnoredUserIds(final String gameObjectName, final String guid,
            String userId) {
        GLog.v(TAG, "loadIgnoreUserIds");

        GreeUser.loadUserWithId(userId, new GreeUser.GreeUserListener() {
            public void onSuccess(int index, int count, GreeUser[] me) {
                if (null == me || me.length == 0) {
                    sendFailureMessage(gameObjectName, guid, "user not found.");
                    return;
                }

                GreeUser self = me[0];
                self.loadIgnoredUserIds(1, 65535, new GreeUser.GreeIgnoredUserListener() {
                    @Override
                    public void onSuccess(int index, int count, String[] resp) {
                        sendSuccessMessage(gameObjectName, guid, resp);
                    }

                    @Override
                    public void onFailure(int responseCode, HeaderIterator headers,
                            String responseBody) {
                        sendFailureMessage(gameObjectName, guid, responseBody);
                    }

                });
            }

            public void onFailure(int responseCode, HeaderIterator headers, String responseBody) {
                sendFailureMessage(gameObjectName, guid, responseBody);
            }
        });

    }

    /**
     * Resolves userId, then asks whether that user ignores targetUserId. The answer reaches Unity
     * as a JSON boolean.
     */
    public void isIgnoringUser(final String gameObjectName, final String guid,
            final String userId, final String targetUserId) {
        GLog.v(TAG, "isIgnoreingUser");

        GreeUser.loadUserWithId(userId, new GreeUser.GreeUserListener() {
            public void onSuccess(int index, int count, GreeUser[] me) {
                // Unlike the other lookups, the failure message is null, which sendMessage turns
                // into "{}".
                if (null == me || me.length != 1) {
                    sendFailureMessage(gameObjectName, guid, null);
                } else {
                    GreeUser user = me[0];
                    user.isIgnoringUserWithId(targetUserId, new GreeUser.GreeIgnoredUserListener() {
                        public void onSuccess(int index, int count, String[] list) {
                            // Any non-empty id list counts as ignoring and sends true. A null or
                            // empty list sends false.
                            if (null != list && 0 != list.length) {
                                sendSuccessMessage(gameObjectName, guid, true);
                            } else {
                                sendSuccessMessage(gameObjectName, guid, false);
                            }
                        }

                        public void onFailure(int responseCode, HeaderIterator headers,
                                String responseBody) {
                            sendFailureMessage(gameObjectName, guid, responseBody);
                        }
                    });
                }
            }

            public void onFailure(int responseCode, HeaderIterator headers, String responseBody) {
                sendFailureMessage(gameObjectName, guid, responseBody);
            }
        });
    }

    /**
     * imageSize is passed unchanged to loadThumbnail. Unity receives a UUID, not the image, and
     * must call getImage with it.
     */
    public void loadImage(final String gameObjectName, final String guid, String userId,
            final int imageSize) {
        GLog.v(TAG, "loadImage");

        GreeUser.loadUserWithId(userId, new GreeUser.GreeUserListener() {
            public void onSuccess(int index, int count, GreeUser[] me) {
                if (null == me || me.length == 0) {
                    sendFailureMessage(gameObjectName, guid, "user not found.");
                    return;
                }
                GreeUser self = me[0];

                self.loadThumbnail(imageSize, new IconDownloadListener() {

                    @Override
                    public void onSuccess(Bitmap image) {
                        // A new random UUID for each download means two loads of the same user
                        // never overwrite each other's stored bitmap.
                        String uuid = UUID.randomUUID().toString();
                        loadedImages.put(uuid, image);
                        sendSuccessMessage(gameObjectName, guid, uuid);
                    }

                    @Override
                    public void onFailure(int responseCode, HeaderIterator headers,
                            String responseBody) {
                        sendFailureMessage(gameObjectName, guid, responseBody);
                    }
                });
            }

            public void onFailure(int responseCode, HeaderIterator headers, String responseBody) {
                sendFailureMessage(gameObjectName, guid, responseBody);
            }
        });
    }

    /**
     * Returns a stored thumbnail as PNG bytes and removes it, so each UUID can be fetched once. A
     * second call, or an unknown UUID, logs an error and returns null.
     */
    public byte[] getImage(String uuid) {
        if (loadedImages.containsKey(uuid)) {
            Bitmap bmp = loadedImages.remove(uuid);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 has no effect here, because PNG compression is lossless.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }

        GLog.e(TAG, "UUID is not found.");
        return null;
    }

    /**
     * Works only on the signed-in local user. With none, it fails at once with "Not authorized"
     * and never contacts the platform.
     */
    public void registerNickname(final String gameObjectName, final String guid,
            String newNickname) {
        GLog.v(TAG, "registerNickname");

        GreeUser user = GreePlatform.getLocalUser();

        if (null != user) {
            user.registerNickname(newNickname, new GreeUser.RegisterNicknameListener() {
                public void onSuccess(String me) {
                    sendSuccessMessage(gameObjectName, guid, me);
                }

                public void onFailure(int responseCode, HeaderIterator headers, String responseBody) {
                    sendFailureMessage(gameObjectName, guid, responseBody);
                }
            });
        } else {
            sendFailureMessage(gameObjectName, guid, "Not authorized");
        }
    }

    /**
     * Returns false both when there is no local user and when the local user has not registered a
     * nickname.
     */
    public boolean isNicknameRegistered() {
        GreeUser user = GreePlatform.getLocalUser();
        if (null != user) {
            return user.isNicknameRegistered();
        }

        return false;
    }

    /**
     * A null user gives an empty map, which reaches Unity as "{}". Otherwise sixteen fixed keys
     * are filled from the user's getters.
     */
    public static HashMap<String, Object> toHashMap(GreeUser user) {
        GLog.v(TAG, "toHashMap");

        HashMap<String, Object> map = new HashMap<String, Object>();

        if (user == null) {
            return map;
        }

        map.put("aboutMe", user.getAboutMe());
        map.put("age", user.getAge());
        map.put("birthday", user.getBirthday());
        map.put("bloodType", user.getBloodType());
        map.put("displayName", user.getDisplayName());
        map.put("gender", user.getGender());
        map.put("hasApp", user.getHasApp());
        map.put("id", user.getId());
        map.put("language", user.getLanguage());
        map.put("nickname", user.getNickname());
        map.put("region", user.getRegion());
        map.put("subregion", user.getSubregion());
        map.put("timezone", user.getTimezone());
        map.put("userGrade", user.getUserGrade());
        map.put("userHash", user.getUserHash());
        map.put("userType", user.getUserType());

        return map;
    }
}
