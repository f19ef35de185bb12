/*
 * Delivers plugin results to Unity game objects. Each public send method fixes the Unity callback
 * name (OnSuccess, OnReceivedTaskEvent, OnFailure, OnCancel, OnOpened or OnClosed) and passes it
 * to sendMessage. sendMessage drops the message with an error log when the game object name or
 * guid is null or empty. Otherwise it encodes the parameter as JSON, wraps that text with the guid
 * in a UnityMessageParam, encodes the wrapper again and hands the string to
 * UnityPlayer.UnitySendMessage.
 */
package net.talveren.asdk.unity;

import com.unity3d.player.UnityPlayer;

import net.talveren.asdk.core.GLog;
import net.talveren.vendor.com.google.gson.Gson;
import net.talveren.vendor.com.google.gson.GsonBuilder;

/**
 * UnityMessageSender is the abstract base class for the handler of each plugin.
 * It sends results to Unity game objects as JSON messages.
 */
public abstract class UnityMessageSender {

    private static final String TAG = "UnityMessageSender";

    public static void sendSuccessMessage(String gameObjectName, String guid,
            Object param) {
        sendMessage(gameObjectName, guid, "OnSuccess", param);
    }
    public static void sendSuccessTaskEventMessage(String gameObjectName, String guid,
            Object param) {
        sendMessage(gameObjectName, guid, "OnReceivedTaskEvent", param);
    }

    public static void sendFailureMessage(String gameObjectName, String guid,
            String param) {
        sendMessage(gameObjectName, guid, "OnFailure", param);
    }

    public static void sendCancelMessage(String gameObjectName, String guid,
            String param) {
        sendMessage(gameObjectName, guid, "OnCancel", param);
    }

    public static void sendOpenedMessage(String gameObjectName, String guid,
            Object param) {
        sendMessage(gameObjectName, guid, "OnOpened", param);
    }

    public static void sendClosedMessage(String gameObjectName, String guid,
            String param) {
        sendMessage(gameObjectName, guid, "OnClosed", param);
    }

    private static void sendMessage(String gameObjectName, String guid, String methodName,
            Object param) {
        // Nothing reaches Unity when this check or the guid check fails, so the caller waiting on
        // that guid gets no callback at all.
        if (gameObjectName == null || gameObjectName.length() == 0) {
            GLog.e(TAG, "sendMessage failed. Invalid gameObjectName.");
            return;
        }

        if (guid == null || guid.length() == 0) {
            GLog.e(TAG, "sendMessage failed. Invalid guid.");
            return;
        }

        // A null param becomes an empty Object, which Gson encodes as "{}". Unity therefore gets
        // an object instead of the literal null.
        Object value = (null == param) ? new Object() : param;

        GsonBuilder gb = new GsonBuilder();
        gb.disableHtmlEscaping();
        Gson gson = gb.create();

        // message parameter to be passed to Unity.
        UnityMessageParam unityParam = new UnityMessageParam(guid, gson.toJson(value));
        // The result is JSON inside JSON. For example, guid "g1" and param "abc" give
        // {"guid":"g1","message":"\"abc\""}, so Unity must decode message a second time.
        String jsonStr = gson.toJson(unityParam);

        UnityPlayer.UnitySendMessage(gameObjectName, methodName, jsonStr);
    }
}
