// Stand-in for the Smooch SDK's Smooch entry point (io.smooch:core), written for this project because
// no registry serves the SDK. State lives in static fields: login sets the current user (a different
// user starts an empty conversation), logout clears it. Callbacks run synchronously on the calling
// thread with a Response whose error is null on success.
package io.smooch.core;

import android.app.Application;

public final class Smooch {

    private static volatile Conversation conversation;
    private static volatile String firebaseCloudMessagingToken;

    private Smooch() {
    }

    public static void init(Application app, Settings initSettings, SmoochCallback callback) {
        if (initSettings.getAppId() == null || initSettings.getAppId().isEmpty()) {
            callback.run(new SmoochCallback.Response("An app id is required"));
            return;
        }
        conversation = new Conversation();
        callback.run(new SmoochCallback.Response(null));
    }

    public static void login(String userId, String jwt, SmoochCallback callback) {
        if (jwt == null || jwt.isEmpty()) {
            callback.run(new SmoochCallback.Response("A jwt is required to log in"));
            return;
        }
        if (!userId.equals(User.getCurrentUser().getUserId())) {
            User.setCurrentUser(userId);
            conversation = new Conversation();
        }
        callback.run(new SmoochCallback.Response(null));
    }

    public static void logout(SmoochCallback callback) {
        User.setCurrentUser(null);
        conversation = new Conversation();
        callback.run(new SmoochCallback.Response(null));
    }

    public static Conversation getConversation() {
        return conversation;
    }

    public static void setFirebaseCloudMessagingToken(String token) {
        firebaseCloudMessagingToken = token;
    }

    static void addMessage(String text) {
        if (conversation == null) {
            conversation = new Conversation();
        }
        conversation.addMessage(text);
    }
}
