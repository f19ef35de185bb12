/*
 * Bridges Unity calls to the Leaderboard API: it lists boards, loads scores, fetches thumbnails,
 * and creates or deletes scores. Every asynchronous result is sent back through the
 * UnityMessageSender methods, tagged with the caller's game object name and guid. Loaded boards
 * are cached by id in a static map. Score and thumbnail requests need a board from this cache; on
 * a miss, they first reload boards starting at index 1. Thumbnails are not sent as pixels. Each
 * one is parked under a random UUID, and Unity later pulls it out once as PNG bytes through
 * getIcon.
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

import net.talveren.asdk.api.IconDownloadListener;
import net.talveren.asdk.api.Leaderboard;
import net.talveren.asdk.core.GLog;

import org.apache.http.HeaderIterator;

public class LeaderboardPlugin extends UnityMessageSender {
    private static final String TAG = "LeaderboardPlugin";
    private static LeaderboardPlugin plugin = new LeaderboardPlugin();

    /**
     * Shared by every call and filled from request callbacks. Score and thumbnail requests look up
     * boards here before calling the server.
     */
    private static Map<String, Leaderboard> loadedLeaderboards = new ConcurrentHashMap<String, Leaderboard>();
    /**
     * Bitmaps wait here under their UUID until getIcon removes them; any entry that is never
     * fetched stays in the map.
     */
    private static Map<String, Bitmap> loadedImage = new ConcurrentHashMap<String, Bitmap>();
    /**
     * Used both as the page size when reloading boards and as the score count for the convenience
     * loaders.
     */
    private static final int MAX_SCORE_COUNT = 65535;

    private LeaderboardPlugin() {
        // Don't allow to create instance.
    }

    public static LeaderboardPlugin getInstance() {
        return plugin;
    }

    /**
     * On success, the cache is replaced by just this page of boards. Ids outside the page are
     * dropped, so later score or thumbnail calls for them trigger a reload.
     */
    public void loadLeaderboards(final String gameObjectName, final String guid, int startIndex, int count) {
        GLog.v(TAG, "loadLeaderboards");
        Leaderboard.loadLeaderboards(startIndex, count, new Leaderboard.LeaderboardListener() {
            @Override
            public void onSuccess(int index, int totalListSize, Leaderboard[] leaderboards) {
                // Clears the cache so that it matches this page exactly.
                loadedLeaderboards.clear();
                for (Leaderboard lb : leaderboards) {
                    loadedLeaderboards.put(lb.getId(), lb);
                }
                List<HashMap<String, Object>> lists = toHashMaps(leaderboards);
                sendSuccessMessage(gameObjectName, guid, lists);

            }

            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String response) {
                sendFailureMessage(gameObjectName, guid, response);
            }
        });
    }

    // scope: 0 = me, 1 = friends, 2 = all; period 2 = all time
    public void loadMyScores(final String gameObjectName, final String guid, String leaderboardId, int period) {
        // Starts at index 1 and requests up to MAX_SCORE_COUNT scores.
        loadScores(gameObjectName, guid, leaderboardId, 0, period, 1, MAX_SCORE_COUNT);
    }

    public void loadFriendsScores(final String gameObjectName, final String guid, String leaderboardId) {
        // Uses the friends scope with period 2, starting at index 1.
        loadScores(gameObjectName, guid, leaderboardId, 1, 2, 1, MAX_SCORE_COUNT);
    }

    public void loadAllScores(final String gameObjectName, final String guid, String leaderboardId) {
        // Uses the all scope with period 2, starting at index 1.
        loadScores(gameObjectName, guid, leaderboardId, 2, 2, 1, MAX_SCORE_COUNT);
    }

    public void loadScores(final String gameObjectName, final String guid, final String leaderboardId, final int scope,
            final int period, final int startIndex, final int count) {
        GLog.v(TAG, "loadScores");
        // On a cache hit, scores are requested at once. On a miss, one board reload runs first.
        if (loadedLeaderboards.containsKey(leaderboardId)) {
            Leaderboard lb = loadedLeaderboards.get(leaderboardId);
            _loadScores(gameObjectName, guid, leaderboardId, scope, period, startIndex, count, lb);
        } else {
            // First, Call loadLeaderboards, Then call loadScores.
            Leaderboard.loadLeaderboards(1, MAX_SCORE_COUNT, new Leaderboard.LeaderboardListener() {
                @Override
                public void onSuccess(int index, int totalListSize, Leaderboard[] leaderboards) {
                    // Unlike the thumbnail path, this path clears the cache before refilling it
                    // from the reload.
                    loadedLeaderboards.clear();
                    for (Leaderboard lb : leaderboards) {
                        loadedLeaderboards.put(lb.getId(), lb);
                    }
                    // An id that is still missing after the reload has no board to format the
                    // scores with.
                    Leaderboard lb = loadedLeaderboards.get(leaderboardId);
                    if (lb == null) {
                        sendFailureMessage(gameObjectName, guid, "leaderboard not found");
                        return;
                    }
                    _loadScores(gameObjectName, guid, leaderboardId, scope, period, startIndex, count, lb);
                }

                @Override
                public void onFailure(int responseCode, HeaderIterator headers, String response) {
                    sendFailureMessage(gameObjectName, guid, response);
                }
            });
        }

    }

    /**
     * The board is passed in so that its format and suffix can be applied to each score.
     */
    private void _loadScores(final String gameObjectName, final String guid, final String leaderboardId,
            final int scope, final int period, int start, int count, final Leaderboard lb) {
        Leaderboard.getScore(leaderboardId, scope, period, start, count, new Leaderboard.ScoreListener() {
            @Override
            public void onSuccess(Leaderboard.Score[] scores) {
                List<HashMap<String, Object>> list = toHashMaps(lb, scores);
                sendSuccessMessage(gameObjectName, guid, list);
            }

            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String response) {
                sendFailureMessage(gameObjectName, guid, response);
            }
        });
    }

    /**
     * The icon and the thumbnail share one path, so both return a UUID that is resolved through
     * getIcon.
     */
    public void loadIcon(final String gameObjectName, final String guid, final String leaderboardId) {
        GLog.v(TAG, "loadIcon");
        // Same implementation.
        loadThumbnail(gameObjectName, guid, leaderboardId);
    }

    /**
     * On success, the bitmap is stored under a fresh UUID, and only that UUID string is sent to
     * Unity.
     */
    public void loadThumbnail(final String gameObjectName, final String guid, final String leaderboardId) {
        if (loadedLeaderboards.containsKey(leaderboardId)) {
            Leaderboard lb = loadedLeaderboards.get(leaderboardId);
            lb.loadThumbnail(new IconDownloadListener() {
                @Override
                public void onSuccess(Bitmap image) {
                    String uuid = UUID.randomUUID().toString();
                    loadedImage.put(uuid, image);
                    sendSuccessMessage(gameObjectName, guid, uuid);
                }

                @Override
                public void onFailure(int responseCode, HeaderIterator headers, String response) {
                    sendFailureMessage(gameObjectName, guid, response);
                }
            });
        } else {
            // First, call loadLeaderboard , Then call loadIcon.
            Leaderboard.loadLeaderboards(1, MAX_SCORE_COUNT, new Leaderboard.LeaderboardListener() {
                @Override
                public void onSuccess(int index, int totalListSize, Leaderboard[] leaderboards) {
                    // This reload merges into the cache without clearing it, so boards cached
                    // earlier are kept.
                    for (Leaderboard lb : leaderboards) {
                        loadedLeaderboards.put(lb.getId(), lb);
                    }
                    // An id that is still missing has no thumbnail to load.
                    Leaderboard lb = loadedLeaderboards.get(leaderboardId);
                    if (lb == null) {
                        sendFailureMessage(gameObjectName, guid, "leaderboard not found");
                        return;
                    }
                    lb.loadThumbnail(new IconDownloadListener() {
                        @Override
                        public void onSuccess(Bitmap image) {
                            String uuid = UUID.randomUUID().toString();
                            loadedImage.put(uuid, image);
                            sendSuccessMessage(gameObjectName, guid, uuid);
                        }

                        @Override
                        public void onFailure(int responseCode, HeaderIterator headers, String response) {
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
    }

    // Icon data access methods.
    public byte[] getIcon(String uuid) {
        // Each UUID can be redeemed only once. A second call, or an unknown id, logs an error and
        // returns null.
        byte[] buf = null;
        if (loadedImage.containsKey(uuid)) {
            // Removing the entry frees the bitmap from the map and makes the lookup one-shot.
            Bitmap bmp = loadedImage.remove(uuid);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            buf = stream.toByteArray();
        } else {
            GLog.e(TAG, "Not found bitmap specified by uuid");
        }
        return buf;
    }

    /**
     * On success, a null payload is sent.
     */
    public void createScore(final String gameObjectName, final String guid, String leaderboardId, long score) {
        GLog.v(TAG, "createScore");
        Leaderboard.createScore(leaderboardId, score, new Leaderboard.SuccessListener() {
            @Override
            public void onSuccess() {
                sendSuccessMessage(gameObjectName, guid, null);
            }

            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String response) {
                sendFailureMessage(gameObjectName, guid, response);
            }
        });
    }

    /**
     * On success, a null payload is sent.
     */
    public void deleteScore(final String gameObjectName, final String guid, String leaderboardId) {
        GLog.v(TAG, "deleteScore");
        Leaderboard.deleteScore(leaderboardId, new Leaderboard.SuccessListener() {
            @Override
            public void onSuccess() {
                sendSuccessMessage(gameObjectName, guid, null);
            }

            @Override
            public void onFailure(int responseCode, HeaderIterator headers, String response) {
                sendFailureMessage(gameObjectName, guid, response);
            }
        });
    }

    /**
     * Produces one map per board. The keys for range, scope and scores are fixed to null
     * placeholders, and "loading" is always false.
     */
    private List<HashMap<String, Object>> toHashMaps(Leaderboard[] leaderboards) {
        List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
        for (Leaderboard info : leaderboards) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("loading", false);
            map.put("id", info.getId());
            map.put("userScope",null);
            map.put("range",null);
            map.put("timeScope",null);
            map.put("localUserScore",null);
            map.put("maxRange",null);
            map.put("scores",null);
            map.put("title",info.getName());
            map.put("format",info.getFormat());
            map.put("formatDecimal", info.getFormatDecimal());
            map.put("formatSuffix", info.getFormatSuffix());
            map.put("isSecret",info.isSecret());
            map.put("sortOrder", info.getSort());
            result.add(map);
        }
        return result;
    }

    /**
     * "date" is always null. For format 0, the formatted value is the raw score, a space and the
     * suffix; for example, 1200 with the suffix "pts" becomes "1200 pts". For any other format,
     * the score's own string form is used.
     */
    private List<HashMap<String, Object>> toHashMaps(Leaderboard lb, Leaderboard.Score[] scores) {
        List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
        for (Leaderboard.Score info : scores) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("leaderboardID", lb.getId());
            map.put("value", info.getScore());
            map.put("date", null);
            // format 0 is a plain number with a suffix
            if (lb.getFormat() == 0) {
                map.put("formattedvalue", Long.toString(info.getScore()) + " " + lb.getFormatSuffix());
            } else {
                map.put("formattedvalue", info.getScoreAsString());
            }
            map.put("nickname", info.getNickname());
            // The "userId" value comes from the score's getId.
            map.put("userId", info.getId());
            map.put("rank", info.getRank());
            result.add(map);
        }
        return result;

    }
}
