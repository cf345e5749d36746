// Stand-in for the Smooch SDK's FcmService (io.smooch:core), written for this project because no
// registry serves the SDK. triggerSmoochNotification adds the pushed message text (data key "message"
// or "text") to the current conversation.
package io.smooch.core;

import android.content.Context;

import java.util.Map;

public class FcmService {

    public static void triggerSmoochNotification(Map<String, String> data, Context context) {
        String text = data.get("message");
        if (text == null) {
            text = data.get("text");
        }
        if (text != null) {
            Smooch.addMessage(text);
        }
    }
}
