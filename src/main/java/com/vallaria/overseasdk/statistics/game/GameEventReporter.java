/*
 * Turns game events into parameter maps and passes each one to McEventTracking.trackEvent, either
 * under a fixed event name ("_create_role_", "_role_level_up_") or under a key the caller
 * supplies. The reporter keeps no state; it is a lazily created singleton guarded by
 * double-checked locking.
 */
package com.vallaria.overseasdk.statistics.game;

import android.content.Context;

import com.vallaria.overseasdk.statistics.McEventTracking;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏事件上报: 每个事件经 McEventTracking.trackEvent 发给已开启的上报工具
 */
public class GameEventReporter {
    private static GameEventReporter instance;

    private GameEventReporter() {}

    public static GameEventReporter getInstance() {
        if (instance == null) {
            synchronized (GameEventReporter.class) {
                if (instance == null) {
                    instance = new GameEventReporter();
                }
            }
        }
        return instance;
    }

    public void reportCreateRole(Context context, String roleId, String roleName, String serverId, String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("serverId", serverId);
        params.put("userId", userId);
        // HashMap accepts null values, so a null argument is still sent as an entry with a null
        // value.
        McEventTracking.getInstance().trackEvent(context, "_create_role_", params);
    }

    public void reportRoleLevelUp(Context context, String roleId, String serverId, int level) {
        Map<String, Object> params = new HashMap<>();
        params.put("roleId", roleId);
        params.put("serverId", serverId);
        // The level is autoboxed to an Integer in the map.
        params.put("level", level);
        McEventTracking.getInstance().trackEvent(context, "_role_level_up_", params);
    }

    /**
     * The caller picks the event key, so one method serves any duration event; its parameters are
     * role, server and the duration string, with no user ID.
     */
    public void reportDuration(Context context, String roleId, String serverId, String eventKey, String duration) {
        Map<String, Object> params = new HashMap<>();
        params.put("roleId", roleId);
        params.put("serverId", serverId);
        params.put("duration", duration);
        McEventTracking.getInstance().trackEvent(context, eventKey, params);
    }
}
