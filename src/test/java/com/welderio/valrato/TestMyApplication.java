package com.welderio.valrato;

/**
 * The application under test (Robolectric takes "Test" + the manifest's application class): the
 * app's backend address points at this machine, a closed port, until a test starts the backend
 * replacement and points the setting there, so no test reaches the placeholder address in the code.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        getSharedPreferences("user", 0).edit().putString("SERVER_ADDRESS", "http://127.0.0.1:9").commit();
        super.onCreate();
    }
}
