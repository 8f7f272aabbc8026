package com.galvaria.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvaria.Host;
import com.galvaria.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BookingJobsTest {

    @Test
    public void explore() {
        Host.signIn("leo@example.com");
        long t0 = System.currentTimeMillis();
        MainActivity main = Host.launch();
        System.out.println("LAUNCH " + (System.currentTimeMillis() - t0) + " " + Host.texts(main));
        click(find(main.getWindow().getDecorView(), "Late Jazz at The Blue Note"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        System.out.println("STARTED " + intent);
        Activity details = Robolectric.buildActivity(intent.getComponent().getClassName().endsWith("Activity") ? activityClass(intent) : null, intent).setup().get();
        Host.settle(details);
        System.out.println("DETAILS " + Host.texts(details));
        click(find(details.getWindow().getDecorView(), "Standard entry"));
        click(find(details.getWindow().getDecorView(), "Standard entry"));
        click(find(details.getWindow().getDecorView(), "Table for two"));
        Host.settle(details, 1);
        System.out.println("SELECTED " + Host.texts(details));
        details.findViewById(com.galvaria.R.id.checkout_button).performClick();
        Host.settle(details);
        System.out.println("SUMMARY " + p(Host.texts(details)));
        System.out.println("NEXT " + shadowOf(details).getNextStartedActivity());
        details.findViewById(com.galvaria.R.id.pay_now_btn).performClick();
        Host.settle(details);
        System.out.println("ADDCARD " + p(Host.texts(details)));
        details.findViewById(com.galvaria.R.id.btn_save).performClick();
        Host.settle(details, 1);
        System.out.println("EMPTY " + ((android.widget.EditText) details.findViewById(com.galvaria.R.id.ccard_card_number)).getError());
        ((android.widget.EditText) details.findViewById(com.galvaria.R.id.ccard_card_number)).setText("4111111111111111");
        ((android.widget.EditText) details.findViewById(com.galvaria.R.id.ccard_cvv)).setText("123");
        details.findViewById(com.galvaria.R.id.btn_save).performClick();
        Host.settle(details);
        System.out.println("EXPIRED " + p(Host.texts(details)));
        ((android.widget.Spinner) details.findViewById(com.galvaria.R.id.spinner_year)).setSelection(2);
        details.findViewById(com.galvaria.R.id.btn_save).performClick();
        Host.settle(details);
        System.out.println("SAVED " + p(Host.texts(details)));
        details.findViewById(com.galvaria.R.id.pay_now_btn).performClick();
        Host.settle(details);
        System.out.println("PAID " + p(Host.texts(details)));
        System.out.println("DIALOG " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    static String p(Object o) {
        return String.valueOf(o).replace("\n", "\\n");
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    static void click(View view) {
        assertNotNull(view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }
}
