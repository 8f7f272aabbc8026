/*
 * Gives a CheckBox a tick image that depends on its state. The checked state maps to a
 * TickDrawable in the YSeawater color, and any other state maps to no drawable. onStateChange then
 * drives the tick whenever the state change selects an entry that has a drawable.
 */
package com.galvaria.ui.widget;

import android.graphics.drawable.StateListDrawable;

import com.galvaria.R;
import com.galvaria.ui.UiUtil;

public class RadioButtonStateListDrawable extends StateListDrawable {
    private RadioButtonStateListDrawable(CheckBox checkbox) {
        addState(new int[] {android.R.attr.state_checked}, new TickDrawable(checkbox, UiUtil.dipToPixels(checkbox.getResources(), 3), 0, checkbox.getResources().getColor(R.color.YSeawater)));
        // The empty state set matches any state, so it has to come after the checked entry to act
        // as the fallback.
        addState(new int[] {}, null);
    }

    public static void applyTo(CheckBox checkBox) {
        RadioButtonStateListDrawable dr = new RadioButtonStateListDrawable(checkBox);
        checkBox.setImageDrawable(dr);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean res = super.onStateChange(states);

        if (res && getCurrent() != null) {
            boolean pressed = false;
            for (int state : states) {
                if (state == android.R.attr.state_pressed) {
                    pressed = true;
                }
            }

            // If the new state includes a press, the tick is animated; otherwise it is set to
            // ticked directly.
            if (pressed) {
                ((TickDrawable) getCurrent()).showAnimation(true, true);
            }
            else {
                ((TickDrawable) getCurrent()).setTicked(true);
            }
        }

        return res;
    }

}
