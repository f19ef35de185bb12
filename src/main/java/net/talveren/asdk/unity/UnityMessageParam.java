/*
 * Holds the guid and the JSON-encoded payload of one message sent to Unity.
 */
package net.talveren.asdk.unity;

public class UnityMessageParam {
    public String guid;
    public String message;

    public UnityMessageParam(String guid, String message) {
        this.guid = guid;
        this.message = message;
    }
}
