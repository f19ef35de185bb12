/* Stand-in for the platform SDK's leaderboards, answered from the stand-in platform's state. */
package net.talveren.asdk.api;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HeaderIterator;
import org.json.JSONException;
import org.json.JSONObject;

public class Leaderboard {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final String id, name, formatSuffix;
    private final int format, formatDecimal, sort;
    private final boolean secret;
    /** userId -> {score, time posted}. */
    private final Map<String, long[]> scores = new LinkedHashMap<String, long[]>();

    public interface LeaderboardListener {
        void onSuccess(int index, int totalListSize, Leaderboard[] leaderboards);

        void onFailure(int responseCode, HeaderIterator headers, String response);
    }

    public interface ScoreListener {
        void onSuccess(Score[] scores);

        void onFailure(int responseCode, HeaderIterator headers, String response);
    }

    public interface SuccessListener {
        void onSuccess();

        void onFailure(int responseCode, HeaderIterator headers, String response);
    }

    public static class Score {
        private final String id, nickname, formatted;
        private final long score, rank;

        Score(Leaderboard board, String userId, long score, long rank) {
            GreeUser user = PlatformState.users.get(userId);
            this.id = userId;
            this.nickname = user == null ? null : user.getNickname();
            this.score = score;
            this.rank = rank;
            if (board.format == 1) {
                formatted = String.format("%d:%02d:%02d", score / 3600, score / 60 % 60, score % 60);
            } else {
                formatted = BigDecimal.valueOf(score, board.formatDecimal).toPlainString() + " " + board.formatSuffix;
            }
        }

        public String getId() { return id; }
        public String getNickname() { return nickname; }
        public long getScore() { return score; }
        public long getRank() { return rank; }
        public String getScoreAsString() { return formatted; }
    }

    Leaderboard(JSONObject data) throws JSONException {
        id = data.getString("id");
        name = data.getString("name");
        format = data.optInt("format");
        formatSuffix = data.optString("formatSuffix", "");
        formatDecimal = data.optInt("formatDecimal");
        secret = data.optBoolean("secret");
        sort = data.optInt("sort");
        JSONObject given = data.optJSONObject("scores");
        // Scores from the data file are stamped with the load time, so they pass every period
        // filter right after startup, whereas real scores carry the time they were posted.
        long now = System.currentTimeMillis();
        for (Iterator<String> it = given == null ? null : given.keys(); it != null && it.hasNext();) {
            String userId = it.next();
            scores.put(userId, new long[] { given.getLong(userId), now });
        }
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getFormatSuffix() { return formatSuffix; }
    public int getFormat() { return format; }
    public int getFormatDecimal() { return formatDecimal; }
    public int getSort() { return sort; }
    public boolean isSecret() { return secret; }

    public void loadThumbnail(IconDownloadListener listener) {
        // A 48-pixel solid placeholder coloured from the id, not the leaderboard's real icon as
        // the SDK would download.
        listener.onSuccess(GreeUser.placeholder(48, id));
    }

    private static Leaderboard find(String id) {
        for (Leaderboard board : PlatformState.leaderboards) {
            if (board.id.equals(id)) {
                return board;
            }
        }
        return null;
    }

    private boolean better(long a, long b) {
        return sort == 1 ? a < b : a > b;
    }

    public static void loadLeaderboards(int startIndex, int count, LeaderboardListener listener) {
        List<Leaderboard> page = PlatformState.page(PlatformState.leaderboards, startIndex, count);
        listener.onSuccess(startIndex, PlatformState.leaderboards.size(), page.toArray(new Leaderboard[0]));
    }

    /**
     * Answered synchronously from in-process state, before the method returns, whereas the real
     * SDK calls the listener after an HTTP request.
     */
    public static void getScore(String id, int scope, int period, int startIndex, int count, ScoreListener listener) {
        final Leaderboard board = find(id);
        if (board == null) {
            listener.onFailure(404, null, "leaderboard not found");
            return;
        }
        if (scope != 2 && GreePlatform.notSignedIn(listener::onFailure)) {
            return;
        }
        GreeUser me = GreePlatform.getLocalUser();
        long since = period == 0 ? System.currentTimeMillis() - DAY
                : period == 1 ? System.currentTimeMillis() - 7 * DAY : Long.MIN_VALUE;
        List<Map.Entry<String, long[]>> ranked = new ArrayList<Map.Entry<String, long[]>>();
        for (Map.Entry<String, long[]> entry : board.scores.entrySet()) {
            if (entry.getValue()[1] >= since) {
                ranked.add(entry);
            }
        }
        ranked.sort((a, b) -> board.better(a.getValue()[0], b.getValue()[0]) ? -1
                : board.better(b.getValue()[0], a.getValue()[0]) ? 1 : 0);
        // Ranks are among everyone who scored in the period; the scope picks whose scores are answered.
        List<Score> result = new ArrayList<Score>();
        for (int i = 0; i < ranked.size(); i++) {
            String userId = ranked.get(i).getKey();
            if (scope == 2 || userId.equals(me.getId()) || (scope == 1 && me.friends.contains(userId))) {
                result.add(new Score(board, userId, ranked.get(i).getValue()[0], i + 1));
            }
        }
        listener.onSuccess(PlatformState.page(result, startIndex, count).toArray(new Score[0]));
    }

    public static void createScore(String id, long score, SuccessListener listener) {
        Leaderboard board = find(id);
        if (board == null) {
            listener.onFailure(404, null, "leaderboard not found");
        } else if (!GreePlatform.notSignedIn(listener::onFailure)) {
            long[] old = board.scores.get(GreePlatform.getLocalUser().getId());
            if (old == null || board.better(score, old[0])) {
                board.scores.put(GreePlatform.getLocalUser().getId(), new long[] { score, System.currentTimeMillis() });
            }
            listener.onSuccess();
        }
    }

    public static void deleteScore(String id, SuccessListener listener) {
        Leaderboard board = find(id);
        if (board == null) {
            listener.onFailure(404, null, "leaderboard not found");
        } else if (!GreePlatform.notSignedIn(listener::onFailure)) {
            if (board.scores.remove(GreePlatform.getLocalUser().getId()) == null) {
                listener.onFailure(404, null, "score not found");
            } else {
                listener.onSuccess();
            }
        }
    }
}
