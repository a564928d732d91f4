/*
 * Callback that reports a click on a view together with its position.
 */
package com.galletra.onecontrol.Interfaces;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(View view, int position);
}
