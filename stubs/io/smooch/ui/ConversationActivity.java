// Stand-in for the Smooch SDK's ConversationActivity (io.smooch:ui), written for this project because
// no registry serves the SDK. The screen is a plain scrolling list of the current conversation's
// message texts, built in code.
package io.smooch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.smooch.core.Conversation;
import io.smooch.core.Smooch;

public class ConversationActivity extends Activity {

    public static void show(Context context) {
        Intent intent = new Intent(context, ConversationActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        Conversation conversation = Smooch.getConversation();
        if (conversation != null) {
            for (String message : conversation.getMessages()) {
                TextView row = new TextView(this);
                row.setText(message);
                list.addView(row);
            }
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }
}
