/* Stand-in for the platform SDK's repackaged GsonBuilder: hands on to com.google.gson. */
package net.talveren.vendor.com.google.gson;

public class GsonBuilder {
    private final com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();

    public GsonBuilder disableHtmlEscaping() {
        builder.disableHtmlEscaping();
        return this;
    }

    public Gson create() {
        return new Gson(builder.create());
    }
}
