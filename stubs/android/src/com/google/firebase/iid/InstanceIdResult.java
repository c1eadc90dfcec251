/*
 * Stand-in for com.google.firebase.iid.InstanceIdResult (see FirebaseInstanceId): the result of
 * getInstanceId(). The app reads only the token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
