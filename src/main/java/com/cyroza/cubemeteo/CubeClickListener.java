/*
 * Callback that receives a tapped view and the position of its cube.
 */
package com.cyroza.cubemeteo;

import android.view.View;

interface CubeClickListener {
    public void onItemClick(View view, int position);
}
