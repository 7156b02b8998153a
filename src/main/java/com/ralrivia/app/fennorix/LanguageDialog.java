/*
 * Lets the user switch the app language between "ar" and "en" from a title-less dialog with two
 * buttons. onCreate highlights the button that matches the current Utils.getLocale value. A click
 * saves the chosen code with Utils.setLocale, applies it with Utils.applyLocale, and then calls
 * the listener so the caller can react.
 */
package com.ralrivia.app.fennorix;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ralrivia.app.fennorix.utilities.Utils;

public class LanguageDialog extends Dialog implements View.OnClickListener {
    /**
     * this dialog is used to change the language of the application
     */
    private Button arabicButton;
    private Button englishButton;

    /**
     * Must be called before either button is clicked, since onClick calls the listener without a
     * null check.
     */
    public void setListener(OnDialogResultListener listener) {
        this.listener = listener;
    }

    private OnDialogResultListener listener;


    public LanguageDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, so this call must stay
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_language_dialog);
        arabicButton = findViewById(R.id.arabicButton);
        englishButton = findViewById(R.id.englishButton);
        // Only "ar" highlights the Arabic button; any other stored locale, including one not
        // offered here, highlights English.
        if (Utils.getLocale(getContext()).equals("ar")) {
            activate(arabicButton);
            deactivate(englishButton);
        } else {
            activate(englishButton);
            deactivate(arabicButton);
        }

        arabicButton.setOnClickListener(this);
        englishButton.setOnClickListener(this);
    }

    /**
     * activate and deactivate are always applied as a pair, so exactly one button looks selected.
     */
    private void activate(Button view) {
        view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.send_message_button));
        view.setTextColor(Color.WHITE);
    }

    private void deactivate(Button view) {
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setTextColor(Color.BLACK);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arabicButton:
                activate(arabicButton);
                deactivate(englishButton);
                // The code is saved before it is applied, so applyLocale reads the new choice.
                Utils.setLocale(getContext(), "ar");
                Utils.applyLocale(getContext());
                listener.onDialogResult();
                break;
            case R.id.englishButton:
                activate(englishButton);
                deactivate(arabicButton);
                Utils.setLocale(getContext(), "en");
                Utils.applyLocale(getContext());
                dismiss();
                listener.onDialogResult();
                break;
            default:
                break;

        }

    }
}
