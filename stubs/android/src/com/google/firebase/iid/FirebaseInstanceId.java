/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (the served firebase-iid needs a
 * configured FirebaseApp and Google Play services, neither present). getInstanceId() gives an
 * already completed Task holding an id made once per process (a random UUID) and then kept: the
 * API hands over no Context, so the id is not stored on the device, and a new process gets a new
 * id, as after a token refresh.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
