/* Stand-in for the platform SDK's response callback. */
package net.talveren.asdk.core.request;

import org.apache.http.HeaderIterator;

public interface OnResponseCallback<T> {
    void onSuccess(int statusCode, HeaderIterator headers, T body);

    void onFailure(int statusCode, HeaderIterator headers, String body);
}
