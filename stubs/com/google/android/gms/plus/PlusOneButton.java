// Stand-in for Google Play services' PlusOneButton (absent here): a plain "+1" button; a tap asks for the +1 sheet for
// result with the request code it was initialised with (a test answers as the sheet would).
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button {
    public static final String ACTION_PLUS_ONE = "com.google.android.gms.plus.action.PLUS_ONE";

    public PlusOneButton(Context context) {
        super(context);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(final String url, final int activityRequestCode) {
        setText("+1");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                while (!(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                ((Activity) context).startActivityForResult(new Intent(ACTION_PLUS_ONE).putExtra("url", url), activityRequestCode);
            }
        });
    }
}
