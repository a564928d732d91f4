/*
 * Stand-in for the third-party IndeterminateCheckBox widget (com.buildware.widget.indeterm), which
 * no registry here serves. Only what PIRSettingAdapter uses: a check box with a third state that
 * setIndeterminate(true) shows (a half-faded, unticked box) and a tap or setChecked clears:
 * a tap on it ticks the box and reports the change.
 */
package com.buildware.widget.indeterm;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

public class IndeterminateCheckBox extends AppCompatCheckBox {

    private boolean mIndeterminate;

    public IndeterminateCheckBox(Context context) {
        super(context);
    }

    public IndeterminateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndeterminate(boolean indeterminate) {
        if (indeterminate) {
            super.setChecked(false);
        }
        mIndeterminate = indeterminate;
        setAlpha(indeterminate ? 0.5f : 1f);
    }

    public boolean isIndeterminate() {
        return mIndeterminate;
    }

    @Override
    public void setChecked(boolean checked) {
        if (mIndeterminate) {
            setIndeterminate(false);
        }
        super.setChecked(checked);
    }

    @Override
    public void toggle() {
        if (mIndeterminate) {
            setChecked(true);
        } else {
            super.toggle();
        }
    }
}
