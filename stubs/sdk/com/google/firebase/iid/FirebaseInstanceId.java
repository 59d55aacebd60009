// Stand-in for Firebase Instance ID (firebase-iid). The real library is served, but it needs a
// Google services setup (a default FirebaseApp with the project's keys) and Google's servers,
// neither of which this project has. Here no instance ID can be had: getInstanceId hands back a
// task that has failed, so success listeners are never called, as on a device without network.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
