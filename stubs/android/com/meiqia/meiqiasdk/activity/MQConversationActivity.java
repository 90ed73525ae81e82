// Stand-in for the Meiqia customer-chat screen (the chat service can't be had here): a plain
// page that says where the chat would be.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MQConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("在线客服 (" + getIntent().getStringExtra("clientId") + ")");
        setContentView(text);
    }
}
