/* Stand-in for the platform SDK's repackaged JsonSyntaxException. */
package net.talveren.vendor.com.google.gson;

public class JsonSyntaxException extends RuntimeException {
    public JsonSyntaxException(Throwable cause) {
        super(cause);
    }
}
