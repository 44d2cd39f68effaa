/*
 * Shows a login form, filled in with the last successful username and password from the "pref"
 * preferences, and buttons for signing up and recovering a password. superLogin sends the
 * credentials through TapStoreUsers. On success it stores the user in GlobalCart and its id in
 * GlobalStore and saves the credentials. It then replaces this screen with the delivery or
 * take-away order screen, chosen by the cart order's delivery value. On failure an alert is chosen
 * by error code. Sign-up runs TapStoreCreateUserActivity for result 100. On RESULT_OK, the
 * credentials that screen left in GlobalCart are logged in straight away.
 */
package rensavio.Store.Cart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import rensavio.R;
import rensavio.Store.Annexes.TapStoreCreateUserActivity;
import rensavio.Store.Annexes.TapStoreForgotPasswordActivity;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.StoreUser;
import rensavio.TapFragment;
import rensavio.TapMainApplication;
import rensavio.TapStoreUsers;

public class TapStoreCartLoginFragment extends TapFragment
{
    private View mView;

    public TapStoreCartLoginFragment()
    {
        setTitle(R.string.cart_detail_login);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_store_cart_login, container, false);

        final RelativeLayout layoutLeft = (RelativeLayout) mView.findViewById(R.id.left);
        final RelativeLayout layoutRight = (RelativeLayout) mView.findViewById(R.id.right);

        // The two panels are switched only for the "200" version value. The left one is shown when
        // no user id is stored, and the right one otherwise.
        if (GlobalStore.getInstance().getVersionAPI().equals("200"))
        {
            if (GlobalStore.getInstance().getLoggedUserId() == null)
            {
                layoutRight.setVisibility(View.INVISIBLE);
                layoutLeft.setVisibility(View.VISIBLE);
            }
            else
            {
                layoutRight.setVisibility(View.VISIBLE);
                layoutLeft.setVisibility(View.INVISIBLE);
            }
        }

        // The preference file name and keys must match the ones written after a successful login
        // in superLogin.
        SharedPreferences sharedPref = this.getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        sharedPref.edit();

        final EditText usernameText = (EditText) mView.findViewById(R.id.login_editText);
        final EditText passwordText = (EditText) mView.findViewById(R.id.password_editText);

        // The "" default leaves both fields empty until a login has succeeded once.
        String username = sharedPref.getString("username", "");
        usernameText.setText(username);

        String password = sharedPref.getString("password", "");
        passwordText.setText(password);

        Button loginButton = (Button) mView.findViewById(R.id.login_button);
        Button signupButton = (Button) mView.findViewById(R.id.signup_button);
        Button forgotPasswordButton = (Button) mView.findViewById(R.id.forgetpassword_button);

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The fields are read at tap time, so edits to the pre-filled values are used.
                String username = usernameText.getText().toString();
                String password = passwordText.getText().toString();
                superLogin(username, password);
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(TapMainApplication.getContextOfApplication(), TapStoreCreateUserActivity.class);
                // Request code 100 is the value onActivityResult checks to trigger the automatic
                // login.
                startActivityForResult(intent, 100);
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(TapMainApplication.getContextOfApplication(), TapStoreForgotPasswordActivity.class);
                // This is started without a result, so nothing here reacts to how it ends.
                startActivity(intent);
            }
        });

        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match, so a cancelled sign-up does nothing. It
        // relies on the sign-up screen having set createdUserName and createdPassword on
        // GlobalCart.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK)
            superLogin(GlobalCart.getInstance().createdUserName, GlobalCart.getInstance().createdPassword);
    }

    /**
     * Sends anything only for the "200" version value; for other values it shows no dialog and
     * does nothing. The progress dialog stays up until the callback, which dismisses it first on
     * every outcome.
     */
    public void superLogin(final String username, final String password)
    {
        if (GlobalStore.getInstance().getVersionAPI().equals("200"))
        {
            final ProgressDialog dialog = ProgressDialog.show(getActivity(), getString(R.string.cart_login_dialog_title),
                    getString(R.string.cart_login_dialog_message));
            TapStoreUsers.superLogin(username, password, GlobalStore.getInstance().getAppId(), "200", new TapStoreUsers.SuperLoginCallback()
            {
                @Override
                public void superLoginCallback(StoreUser user, int errorCode, String errorMessage)
                {
                    dialog.dismiss();
                    if (user != null)
                    {
                        // The user and its id are stored before navigating, because the cart
                        // detail's order button checks getLoggedUserId to decide whether to ask
                        // for a login.
                        GlobalCart.getInstance().setUser(user);
                        GlobalStore.getInstance().setLoggedUserId(user.getUserId());

                        // The application context is used here because this callback can run after
                        // the fragment has left its activity. Credentials are written only on
                        // success, so a failed try keeps the last good values. commit writes
                        // synchronously.
                        SharedPreferences sharedPref = TapMainApplication.getContextOfApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("username", username);
                        editor.putString("password", password);
                        editor.commit();

                        // The screen was left while logging in: the user stays logged in, with no screen to move on from.
                        if (getActivity() == null)
                            return;

                        // Pops the latest back-stack entry before pushing the order screen, so the
                        // login screen is replaced rather than left beneath it.
                        getActivity().getSupportFragmentManager().popBackStack();

                        TapFragment fragment;

                        // A delivery value of 0, set by the cart detail's order button, leads to
                        // the delivery screen, and any other value leads to take-away.
                        if (GlobalCart.getInstance().getCartOrder().getDelivery() == 0)
                            fragment = new TapStoreCartOrderDeliveryFragment();
                        else
                            fragment = new TapStoreCartOrderTakeawayFragment();

                        TapStoreCartActivity activity = (TapStoreCartActivity)getActivity();
                        activity.pushFragment(fragment, true);
                    }
                    else if (getActivity() != null)
                    {
                        // Login failed (shown unless the screen was left meanwhile)
                        if (errorCode == 404)
                        {
                            // Error code 404 shows a warning built from the
                            // user_login_wrong_password string.
                            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle(TapMainApplication.getContextOfApplication().getResources().getString(R.string.alert_dialog_warning));
                            alertDialog.setMessage(TapMainApplication.getContextOfApplication().getResources().getString(R.string.user_login_wrong_password));
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                        else if (errorCode == 426)
                        {
                            // Error code 426 shows the user_login_migration warning. Tapping OK
                            // also requests password retrieval for the typed username, with "fr"
                            // and this app's id. The result of that request is not acted on here.
                            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle(TapMainApplication.getContextOfApplication().getResources().getString(R.string.alert_dialog_warning));
                            alertDialog.setMessage(TapMainApplication.getContextOfApplication().getResources().getString(R.string.user_login_migration));
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                            TapStoreUsers.retrievePwdStoreUser(username, "fr", GlobalStore.getInstance().getAppId(), "200", new TapStoreUsers.SuccessCallback()
                                            {
                                                @Override
                                                public void successCallback(int errorCode, String errorMessage)
                                                {

                                                }
                                            });
                                        }
                                    });
                            alertDialog.show();
                        }
                        else
                        {
                            // Any other code shows the error title with the server's message as
                            // given.
                            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle(TapMainApplication.getContextOfApplication().getResources().getString(R.string.alert_dialog_error));
                            alertDialog.setMessage(errorMessage);
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                }
            });
        }
    }
}
