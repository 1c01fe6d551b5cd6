/*
 * A plain dialog whose whole content is one text view showing the message in the given color on
 * white; Color.parseColor throws IllegalArgumentException for an unparseable color.
 */
package com.ralvalix.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class MessageDialog extends Dialog {
    public MessageDialog(Context context, String color, String message) {
        super(context);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.parseColor(color));
        messageView.setBackgroundColor(Color.WHITE);
        setContentView(messageView);
    }
}
