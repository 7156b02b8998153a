/*
 * Callback with no arguments; SettingsActivity passes itself to LanguageDialog as one.
 */
package com.ralrivia.app.fennorix;

interface OnDialogResultListener {
    void onDialogResult();


}
