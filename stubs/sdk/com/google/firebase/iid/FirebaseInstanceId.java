// Stand-in for Firebase Instance ID (firebase-iid). The real library is served, but it needs a
// Google services setup (a default FirebaseApp with the project's keys) and Google's servers,
// neither of which this project has. Here the registration token is made on this device, once per
// process, and getInstanceId hands it back in a task that has succeeded.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String TOKEN = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        InstanceIdResult result = () -> TOKEN;
        return Tasks.forResult(result);
    }
}
