/*
 * Makes the dialog window transparent and non-cancelable at construction, then starts a fresh
 * endless rotation each time show is called.
 */
package com.galletra.onecontrol.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A dialog with no frame that shows only the given image, turning, while a request runs.
 */
public class TransparentProgressDialog extends Dialog {

    private ImageView iv;

    public TransparentProgressDialog(Context context, int resourceIdOfImage) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back cannot close it, so whoever shows it must dismiss it.
        setCancelable(false);
        iv = new ImageView(context);
        iv.setImageResource(resourceIdOfImage);
        setContentView(iv);
    }

    @Override
    public void show() {
        super.show();
        // Pivots at half width and half height, so the image turns in place; each turn takes 3000
        // ms, repeated without end at constant speed.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(3000);
        iv.setAnimation(anim);
        iv.startAnimation(anim);
    }
}
