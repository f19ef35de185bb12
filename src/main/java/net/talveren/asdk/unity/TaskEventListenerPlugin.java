package net.talveren.asdk.unity;

import java.util.Hashtable;
import java.util.Map;

import net.talveren.asdk.api.GreePlatform;
import net.talveren.asdk.api.GreePlatformListener;
import net.talveren.asdk.core.GLog;

public class TaskEventListenerPlugin extends UnityMessageSender {
  private static String TAG = "TaskEventListenerPlugin";
  /**
   * Both maps are static but are filled by the constructor, so they are empty until the singleton
   * below is created; listeners registered earlier would drop every event.
   */
  private static Hashtable<Integer, Integer> dialogTypeMap = new Hashtable<Integer, Integer>();
  private static Hashtable<Integer, Integer> eventTypeMap = new Hashtable<Integer, Integer>();
  private static TaskEventListenerPlugin plugin = new TaskEventListenerPlugin();
  public static GreePlatformListener greePlatformListener;
  /**
   * Keyed by "callbackMethodName-dialogType-taskEventType"; registering the same triple again
   * replaces the stored listener and unregisters the earlier one from the platform.
   */
  private static Hashtable<String, GreePlatformListener.TaskEventListener> taskEventListeners = new Hashtable<String, GreePlatformListener.TaskEventListener>();

  private TaskEventListenerPlugin() {
    populateDialogTypeMap();
    populateEventTypeMap();
  }

  public static TaskEventListenerPlugin getInstance() {
    return plugin;
  }

  // Registers a listener for one dialog type and one task event type. Native listeners report
  // the same event codes for every dialog, but with a different class type, so the dialog type
  // is mapped to its class type and only matching events are forwarded to Unity.
  // The listener is stored under the key "callbackMethodName-dialogType-taskEventType".

  public static void registerTaskEventListener(final String gameObjectName, final String guid,
      final int taskEventType, final int dialogType, final String callbackMethodName) {

    GLog.d(TAG, "registerTaskEventListener ");
    GreePlatformListener.TaskEventListener listener = new GreePlatformListener.TaskEventListener() {
      public void onEvent(Map<String, Object> map) {

        // Events are forwarded only when the event type matches the requested task event type and
        // the class type equals the mapped class type of the dialog type.
        int classType = GreePlatformListener.getClassType(map);
        int eventType = GreePlatformListener.getEventType(map);

        if (!isTheRightEvent(taskEventType, eventType)) {
          return;
        }
        // A dialog type with no entry in the map never forwards any event.
        if (!dialogTypeMap.containsKey(dialogType)) {
          return;
        }

        if (classType != dialogTypeMap.get(dialogType)) {
          return;
        }

        GLog.d(TAG, "onEvent - eventType: " + eventType + " - DialogType: " + dialogType);
        UnityMessageSender.sendSuccessTaskEventMessage(gameObjectName, guid, "");
      }
    };

    // Must stay identical to the key built in unRegisterTaskEventListener, or the listener can no
    // longer be found and removed.
    String listenerKey = callbackMethodName + "-" + dialogType + "-" + taskEventType;
    GreePlatformListener.TaskEventListener replaced = taskEventListeners.put(listenerKey, listener);
    if (replaced != null) {
      GreePlatform.instance().unRegisterTaskEventListener(replaced);
    }
    GLog.d(TAG, "registerTaskEventListener");
    GreePlatform.instance().registerTaskEventListener(listener);

  }

  /**
   * Removes the entry from the local table before unregistering it with the platform; an unknown
   * key only logs a warning.
   */
  public void unRegisterTaskEventListener(int taskEventType, int dialogType,
      String callbackMethodName) {
    // in order to unregister listener, we have to create a key with identifyers.
    // MethodName-DialogType-eventType

    String listenerKey = callbackMethodName + "-" + dialogType + "-" + taskEventType;
    if (taskEventListeners.containsKey(listenerKey)) {
      GLog.d(TAG, "unRegister TaskEvent Listener  - eventType" + taskEventType + " - DialogType: "
          + dialogType);

      GreePlatformListener.TaskEventListener listenerToErase =
          taskEventListeners.get(listenerKey);
      taskEventListeners.remove(listenerKey);
      GreePlatform.instance().unRegisterTaskEventListener(listenerToErase);

    } else {
      GLog.w(TAG, "unRegisterTaskEventListener fails. NO Listener registered with that key");
    }


  }


  // dialog type -> native listener class type
  private void populateDialogTypeMap() {
    // Dialog types 7, 8 and 4096 all map to class type 0, so their listeners receive the same
    // events.
    dialogTypeMap.put(0, 1);
    dialogTypeMap.put(1, 2);
    dialogTypeMap.put(2, 101);
    dialogTypeMap.put(3, 102);
    dialogTypeMap.put(4, 103);
    dialogTypeMap.put(5, 104);
    dialogTypeMap.put(6, 105);
    dialogTypeMap.put(7, 0);
    dialogTypeMap.put(8, 0);
    dialogTypeMap.put(4096, 0);
  }

  /**
   * Returns true when the native event type equals the mapped value, for example task event type 3
   * accepts native event 8; task event types with no entry accept nothing except the case below.
   */
  private static boolean isTheRightEvent(int taskEventType, int eventType) {
    if (eventTypeMap.containsKey(taskEventType) && eventType == eventTypeMap.get(taskEventType)) {
      return true;

    }
    // native event 3 is also delivered to listeners of task event type 2
    if (eventType == 3 && taskEventType == 2) {
      return true;
    }
    return false;
  }

  // task event type -> native event type
  private void populateEventTypeMap() {
    eventTypeMap.put(1, 1);
    eventTypeMap.put(2, 2);
    eventTypeMap.put(3, 8);
  }

}
