/*
 * Declares a single no-argument callback, onPagination, for implementers to act on.
 */
package com.ralrivia.app.fennorix.details;

public interface OnPaginationListener {
    void onPagination();
}
