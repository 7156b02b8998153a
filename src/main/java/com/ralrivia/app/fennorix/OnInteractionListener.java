/*
 * Callback interface that hands its implementer a Bundle of values.
 */
package com.ralrivia.app.fennorix;

import android.os.Bundle;

public interface OnInteractionListener {
    void onInteraction(Bundle bundle);
}
