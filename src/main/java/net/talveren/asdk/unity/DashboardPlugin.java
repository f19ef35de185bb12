/*
 * Lets Unity open the Dashboard screen through one shared instance. launch takes an index and an
 * optional JSON string, and Gson maps the string onto a DashboardParam whose field names match the
 * JSON keys. The param's non-empty fields become a sorted map, which is passed with the current
 * Unity activity to Dashboard.launch. A null or empty string launches with an empty map, and
 * malformed JSON is logged so that nothing is launched.
 */
package net.talveren.asdk.unity;

import com.unity3d.player.UnityPlayer;

import java.util.TreeMap;

import net.talveren.asdk.api.ui.Dashboard;
import net.talveren.asdk.core.GLog;
import net.talveren.vendor.com.google.gson.Gson;
import net.talveren.vendor.com.google.gson.JsonSyntaxException;

/**
 * A plugin to Dashboard.
 * 
 */
public class DashboardPlugin {
    
    /** Tag for logging this class. */
    private static final String TAG = "DashboardPlugin";
    
    /** This instance. */
    private static DashboardPlugin plugin = new DashboardPlugin();
    
    /** Private constructor. */
    private DashboardPlugin() {
        
    }
    
    /** Returns the singleton instance. */
    public static DashboardPlugin getInstance() { return plugin; }
    
    /**
     * A launcher.
     */
    public void launch(int index, String launchParam) {
        GLog.v(TAG, "launch");
        try {
            DashboardParam param = new DashboardParam();
            // Null or empty input skips parsing, so the default param, with every field null,
            // yields an empty map.
            if(launchParam!=null&&launchParam.length()>0){
                Gson gson = new Gson();
                // Gson fills fields by their exact names, so JSON keys must be snake_case such as
                // app_id; keys with no matching field are ignored.
                param = gson.fromJson(launchParam, DashboardParam.class);
                GLog.v(TAG, param.toString());
            }
            Dashboard.launch(UnityPlayer.currentActivity, index, param.getTreeMap());
        } catch (JsonSyntaxException e) {
            GLog.printStackTrace(TAG, e);
        }
    }
    
    /**
     * A Dashboard Parameter helper class.
     */
    class DashboardParam {
        public String app_id = null; 
        public String user_id = null;
        public String leaderboard_id = null;
        public String extra_url = null;
        public String community_id = null;
        public String community_thread_id = null;
        
        public DashboardParam() {
            
        }
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("appId = " + app_id + "\n");
            sb.append("userId = " + user_id + "\n");
            sb.append("leaderboardId = " + leaderboard_id + "\n");
            sb.append("extraUrl = " + extra_url + "\n");
            sb.append("communityId = " + community_id + "\n");
            sb.append("communityThreadId = " + community_thread_id + "\n");
            return new String(sb);
        }
        
        /**
         * Copies only non-null, non-empty fields: app_id "12" and user_id "" give {app_id=12}. The
         * thread field is stored under the key thread_id, not community_thread_id.
         */
        public TreeMap<String, Object> getTreeMap() {
            
            TreeMap<String, Object> map = new TreeMap<String, Object>();
            if(app_id!=null&&app_id.length()>0 ) { map.put("app_id", app_id); }
            if(user_id!=null&&user_id.length()>0) { map.put("user_id", user_id); }
            if(leaderboard_id!=null&&leaderboard_id.length()>0) { map.put("leaderboard_id", leaderboard_id); }
            if(extra_url!=null&&extra_url.length()>0) { map.put("extra_url", extra_url); }
            if(community_id!=null&&community_id.length()>0) { map.put("community_id", community_id); }
            if(community_thread_id!=null&&community_thread_id.length()>0) { map.put("thread_id", community_thread_id); }
            return map;
        }
    }
}
