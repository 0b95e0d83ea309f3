/*
 * Connects the login screen's views to LoginActivity fields and routes three of them to its click
 * handlers, then undoes both in unbind. The constructor finds each view under a root view. A view
 * that is missing or of the wrong type fails the whole binding with an exception naming the field.
 * The club, rules-link and login-button views are kept in private fields only so unbind can detach
 * their listeners. unbind nulls the target reference first, so a second call throws.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.PatternedEditText;

public class LoginActivity_ViewBinding extends BaseActivity_ViewBinding {
    /**
     * Becomes null once unbind runs, which is how a repeated unbind is detected.
     */
    private LoginActivity target;

    /**
     * Kept only so unbind can remove the click listener that was set on it.
     */
    private View view2131362161;
    private View view2131362158;
    private View view2131362322;

    public LoginActivity_ViewBinding(LoginActivity target) {
        // Searches from the window's decor view, so any view in the activity's whole hierarchy can
        // be found.
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        // The base binding binds the inherited fields first, from the same root.
        super(target, source);

        this.target = target;

        View view;
        // The quoted description is used only in the exception message when the view is missing or
        // has the wrong type.
        target.mLoginView = Utils.findRequiredViewAsType(source, R.id.login_phone_number_field, "field 'mLoginView'", PatternedEditText.class);
        target.mEmailEditText = Utils.findRequiredViewAsType(source, R.id.emailField, "field 'mEmailEditText'", EditText.class);
        target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.passwordField, "field 'mPasswordEditText'", EditText.class);
        target.mInstructionTextView = Utils.findRequiredViewAsType(source, R.id.header1, "field 'mInstructionTextView'", TextView.class);
        // The two field containers are bound as plain Views, so the code needs no particular
        // layout class for them.
        target.mEmailLoginFieldsContainer = Utils.findRequiredView(source, R.id.loginEmailFieldsContainer, "field 'mEmailLoginFieldsContainer'");
        target.mSmsLoginFieldsContainer = Utils.findRequiredView(source, R.id.loginSmsFieldsContainer, "field 'mSmsLoginFieldsContainer'");
        // One lookup serves both the field and the click handler: findRequiredView finds the view
        // and castView types it for the field.
        view = Utils.findRequiredView(source, R.id.login_club, "field 'mClubView' and method 'onClubChooseClick'");
        target.mClubView = Utils.castView(view, R.id.login_club, "field 'mClubView'", TextView.class);
        view2131362161 = view;
        // A debouncing listener drops a second tap that arrives before the first has been handled,
        // so a double tap does not open the club chooser twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClubChooseClick();
            }
        });
        target.mAcceptRulesCheckbox = Utils.findRequiredViewAsType(source, R.id.acceptRulesCheckbox, "field 'mAcceptRulesCheckbox'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.rulesLink, "field 'mRulesLink' and method 'onRulesLinkClick'");
        target.mRulesLink = Utils.castView(view, R.id.rulesLink, "field 'mRulesLink'", TextView.class);
        view2131362322 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRulesLinkClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.loginButton, "field 'mLoginButton' and method 'onLoginClick'");
        target.mLoginButton = Utils.castView(view, R.id.loginButton, "field 'mLoginButton'", Button.class);
        view2131362158 = view;
        // A debounced login click keeps a quick double tap from sending two login requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onLoginClick();
            }
        });
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // Reading target into a local and then nulling the field makes any later unbind throw
        // instead of working on cleared state.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLoginView = null;
        target.mEmailEditText = null;
        target.mPasswordEditText = null;
        target.mInstructionTextView = null;
        target.mEmailLoginFieldsContainer = null;
        target.mSmsLoginFieldsContainer = null;
        target.mClubView = null;
        target.mAcceptRulesCheckbox = null;
        target.mRulesLink = null;
        target.mLoginButton = null;

        // Each anonymous listener captures the activity, so removing it stops the views from
        // holding the activity after unbind.
        view2131362161.setOnClickListener(null);
        view2131362161 = null;
        view2131362322.setOnClickListener(null);
        view2131362322 = null;
        view2131362158.setOnClickListener(null);
        view2131362158 = null;

        // The base fields are cleared last, reversing the order the constructor bound them in.
        super.unbind();
    }
}
