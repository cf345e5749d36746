// Stand-in for the Smooch SDK's Conversation (io.smooch:core), written for this project because no
// registry serves the SDK. It keeps the texts of the current user's messages in memory.
package io.smooch.core;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private final List<String> messages = new ArrayList<>();

    Conversation() {
    }

    public synchronized List<String> getMessages() {
        return new ArrayList<>(messages);
    }

    synchronized void addMessage(String text) {
        messages.add(text);
    }
}
