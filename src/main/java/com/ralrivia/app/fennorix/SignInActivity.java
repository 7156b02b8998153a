/*
 * Sign-in screen that checks the email and password locally, then hands the login to ApolloService
 * and waits for its broadcast. signIn, reached from the button or the keyboard's Go action, either
 * shows an error snackbar and shakes the matching label, or starts the service with a "LOGIN TASK"
 * job. The service answers on SEND_RESULT_ACTION, and resultReceiver opens MainActivity on success
 * or shows a failure toast. The receiver is registered only between onResume and onPause.
 */
package com.ralrivia.app.fennorix;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrivia.app.fennorix.account.AccountActivity;
import com.ralrivia.app.fennorix.networking.ApolloService;
import com.ralrivia.app.fennorix.utilities.Utils;
import com.ralrivia.app.fennorix.utilities.views.BTextView;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class SignInActivity extends AppCompatActivity implements View.OnClickListener , Animator.AnimatorListener{
    TextInputEditText emailEditText;
    TextInputEditText passwordEditText;
    Button signInButton;
    TextView createNewAccountButton;
    TextView emailView;
    TextView passwordView;
    View view;
    /**
     * Counts animation restarts in onAnimationEnd; it goes back to 0 after the fourth end.
     */
    private int count = 0;
    /**
     * Ignores broadcasts without a "LOGIN TASK" extra, so results of other service jobs sharing
     * the same action do nothing here. On true, it shows a toast, opens MainActivity and finishes
     * this screen; on false, it shows a toast and stays.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getExtras().containsKey("LOGIN TASK")) {
                if (intent.getBooleanExtra("LOGIN TASK", false)) {
                    Toast.makeText(SignInActivity.this, R.string.logged_success, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(SignInActivity.this, MainActivity.class));
                    finish();
                }else {
                    Toast.makeText(SignInActivity.this, R.string.unsuc, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.applyLocale(getApplicationContext());
        setContentView(R.layout.activity_sign_in);
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build();
        Fabric.with(fabric);
        view = findViewById(R.id.signInView);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        BTextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(R.string.sign_in_button);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emailEditText = findViewById(R.id.emailView);
        passwordEditText = findViewById(R.id.passwordView);
         signInButton = findViewById(R.id.signInButton);
         createNewAccountButton = findViewById(R.id.createNewAccountButton);
         emailView = findViewById(R.id.email);
         passwordView = findViewById(R.id.password);
        signInButton.setOnClickListener(this);
       createNewAccountButton.setOnClickListener(this);

        // The keyboard's Go action runs the same checks as the sign-in button. Returning true
        // marks the action as consumed; other actions return false and keep their default
        // handling.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO){
                    signIn();
                    return true;
                }
                return false;
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is only registered while the screen is in front. A login result broadcast
        // while the activity is paused is not received.
        registerReceiver(resultReceiver, new IntentFilter(ApolloService.SEND_RESULT_ACTION));

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(resultReceiver);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.createNewAccountButton:
                Intent intent = new Intent(this,AccountActivity.class);
                startActivity(intent);
                break;
            case R.id.signInButton:
                signIn();
         break;
        }
    }

    /**
     * The email is checked first, so an invalid email shows only the email error even when the
     * password is also too short. The password must have at least 6 characters: "abc12" (5) is
     * rejected with a shake of the password label, while "abc123" passes. A valid pair starts
     * ApolloService with the credentials under "email_id" and "password_id", and the outcome
     * arrives later through resultReceiver.
     */
    private void signIn() {
        String emailString = emailEditText.getEditableText().toString();
        String password = passwordEditText.getEditableText().toString();
        if (Utils.isValidEmailPattern(emailString)){
            if (password.length() >= 6){
                Intent intent = new Intent(this,ApolloService.class).
                        putExtra("job type key","LOGIN TASK").putExtra("email_id",emailString).putExtra("password_id",password)


                        ;
                this.startService(intent);
                Toast.makeText(this, R.string.trying_to_login, Toast.LENGTH_SHORT).show();


            }
            else {
                Animation shake = AnimationUtils.loadAnimation(this,R.anim.log_anim);
                // With INFINITE and RESTART, the shake loops from the start until the view's
                // animation is cleared or replaced.
                shake.setRepeatCount(Animation.INFINITE);
                shake.setRepeatMode(Animation.RESTART);
                passwordView.startAnimation(shake);
                Snackbar snackbar = Snackbar.make(view,R.string.pass_invalid,Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary));
                snackbar.show();
            }
        }
        else {
            Snackbar snackbar = Snackbar.make(view,R.string.invalid_email,Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary));
            snackbar.show();
            Animation shake = AnimationUtils.loadAnimation(this,R.anim.log_anim);
            shake.setRepeatCount(Animation.INFINITE);
            shake.setRepeatMode(Animation.RESTART);
            emailView.startAnimation(shake);
        }

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    /**
     * Restarts the finished animator while count is 0, 1 or 2. After three restarts the fourth end
     * resets count to 0 instead of restarting, so a later run gets three restarts again. The toast
     * shows whether the animator reports itself as running right after start.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        if (count<3) {

            animation.start();
            Toast.makeText(this, String.valueOf(animation.isRunning()), Toast.LENGTH_SHORT).show();
            count++;
        } else {
            count = 0;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
