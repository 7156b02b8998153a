/*
 * Host callback supplying data and a view for a given fragment index.
 */
package com.ralrivia.app.fennorix.mainfragments;

import android.view.View;

public interface FragmentCreatedListener<T> {
    public T getData(int whichFragment);
    public View getView(int whichFragment);
}
