/*
 * Shared base for login screens that wires up four optional entry points: registration, email
 * login, Google login and Facebook login. After the view is created, it looks each one up by id
 * and, when the layout includes it, sets a click handler that starts the matching fragment for a
 * result, always with request code 0 and no arguments. Subclasses choose which options appear
 * simply by which ids their layout contains.
 */
package com.galvaria.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvaria.R;

public abstract class BaseLoginFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView registerEmail = (TextView) view.findViewById(R.id.loginRegister);
        // Each lookup may return null because subclass layouts include only some of these views,
        // and missing ones are skipped.
        if (registerEmail != null) {
            registerEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragmentForResult(BaseLoginFragment.this, 0, LoginRegisterFragment.class, null);
                }
            });
        }

        View loginByEmail = view.findViewById(R.id.loginByEmail);
        if (loginByEmail != null) {
            loginByEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragmentForResult(BaseLoginFragment.this, 0, LoginByEmailFragment.class, null);
                }
            });
        }

        View loginByGoogle = view.findViewById(R.id.btn_login_google);
        if (loginByGoogle != null) {
            loginByGoogle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragmentForResult(BaseLoginFragment.this, 0, LoginWithGoogleFragment.class, null);
                }
            });
        }

        View loginByFacebook = view.findViewById(R.id.btn_login_facebook);
        if (loginByFacebook != null) {
            loginByFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragmentForResult(BaseLoginFragment.this, 0, LoginWithFacebookFragment.class, null);
                }
            });
        }
    }
}
