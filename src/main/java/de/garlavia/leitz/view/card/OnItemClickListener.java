/*
 * Callbacks a card holder uses to report a click or long press along with its adapter position.
 */
package de.garlavia.leitz.view.card;

import android.view.View;

public interface OnItemClickListener {
     void onItemClick(View view, int position);
     void onItemLongPress(View view, int position);
}
