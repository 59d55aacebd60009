package app.core;

// Receives the answer to an ApiRequest: the HTTP status and body, or the error text.
public interface RequestListener {
    void handleResponse(ApiRequest request, int apiType, int respCode, String body, String error);
}
