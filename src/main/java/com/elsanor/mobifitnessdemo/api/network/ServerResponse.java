package com.elsanor.mobifitnessdemo.api.network;

/**
 * Result of one data request. When the server answers 304 the resource is unchanged and result is
 * null, so callers fall back to what they stored before.
 */
public class ServerResponse<T> {
    public final boolean isResourceModified;
    public final T result;

    private ServerResponse(boolean isResourceModified, T result) {
        this.isResourceModified = isResourceModified;
        this.result = result;
    }

    public static <T> ServerResponse<T> newUnchangedResourceResponse() {
        return new ServerResponse<>(false, null);
    }

    public static <T> ServerResponse<T> newChangedResourceResponse(T result) {
        return new ServerResponse<>(true, result);
    }
}
