/*
 * Shows the store account screen as two overlaid layouts: a login form on the left and, once
 * signed in, a list of account services with a logout button on the right. Which one is visible
 * comes from GlobalStore's logged user id, and the login and logout handlers flip them. Login
 * sends the typed credentials through TapStoreUsers.superLogin and records the returned user in
 * GlobalCart and GlobalStore. It then saves the credentials in the activity's preferences, fetches
 * the user's orders, and stores them in GlobalStore as current and past lists. The initial switch,
 * login and logout all act only when the store API version string is "200".
 */
package rensavio.Store.Annexes;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import rensavio.DataManager.GsonParser;
import rensavio.R;
import rensavio.Store.Manager.GlobalCart;
import rensavio.Store.Manager.GlobalStore;
import rensavio.Store.Manager.ImportOrders;
import rensavio.Store.Manager.StoreCartOrder;
import rensavio.Store.Manager.StoreUser;
import rensavio.TapFragment;
import rensavio.TapMainApplication;
import rensavio.TapModules;
import rensavio.TapStoreOrders;
import rensavio.TapStoreUsers;
import rensavio.module.ModuleStoreAccount;

public class TapStoreAccountFragment extends TapFragment {
    /**
     * Drawable names for the service rows, kept in step with mServices: entry i is the icon for
     * service i, so both lists must keep the same order and length.
     */
    private ArrayList<String> mPictos;
    private ArrayList<String> mServices;
    private ArrayAdapter<String> mAdapter;

    private View mView;
    /**
     * Looked up once in the constructor; its title becomes this fragment's title.
     */
    private final ModuleStoreAccount moduleStoreAccount;

    /**
     * Reads TapModules, so the store-account module must be registered before this fragment is
     * created, and the cast assumes that entry is a ModuleStoreAccount.
     */
    public TapStoreAccountFragment() {
        super();
        moduleStoreAccount = (ModuleStoreAccount) TapModules.get().moduleByIdentifier(ModuleStoreAccount.getIdentifier());
        this.setTitle(this.moduleStoreAccount.title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_store_account, container, false);
        final RelativeLayout layoutLeft = (RelativeLayout)mView.findViewById(R.id.left);
        final RelativeLayout layoutRight = (RelativeLayout)mView.findViewById(R.id.right);

        // With any other API version neither layout is touched here, so both keep the visibility
        // set in the layout file.
        if (GlobalStore.getInstance().getVersionAPI().equals("200")) {
            if (GlobalStore.getInstance().getLoggedUserId() == null) {
                layoutRight.setVisibility(View.INVISIBLE);
                layoutLeft.setVisibility(View.VISIBLE);
            } else {
                layoutRight.setVisibility(View.VISIBLE);
                layoutLeft.setVisibility(View.INVISIBLE);
            }
        }

        // Private preferences of the host activity. They hold the credentials of the last
        // successful login and are written only in the login callback.
        final SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();

        final EditText usernameText = (EditText) mView.findViewById(R.id.login_editText);
        final EditText passwordText = (EditText) mView.findViewById(R.id.password_editText);

        // Prefills the form from those preferences, or leaves it empty when nothing has been saved
        // yet.
        usernameText.setText(sharedPref.getString("username", ""));
        passwordText.setText(sharedPref.getString("password", ""));

        Button loginButton = (Button) mView.findViewById(R.id.login_button);
        Button signupButton = (Button) mView.findViewById(R.id.signup_button);
        Button forgotPasswordButton = (Button) mView.findViewById(R.id.forgetpassword_button);

        ListView servicesList = (ListView) mView.findViewById(R.id.services_list);
        mPictos = new ArrayList<>();
        mPictos.add("ic_pictoorders_64");
        // This name carries a ".png" suffix. getView strips it and lowercases before the lookup,
        // so "ic_pictoaddress_64.png" resolves as the drawable "ic_pictoaddress_64".
        mPictos.add("ic_pictoaddress_64.png");

        mServices = new ArrayList<>();
        mServices.add(getString(R.string.account_your_commands));
        mServices.add(getString(R.string.account_your_addresses));

        // getView below builds every row from the services cell layout, so the simple_list_item_1
        // layout passed here does not shape the rows.
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, mServices) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.listview_cell_account_services, null);
                    }

                    String service = this.getItem(position);
                    String pictoName = mPictos.get(position);

                    ((TextView) convertView.findViewById(R.id.label)).setText(service);

                    Context context = TapMainApplication.getContextOfApplication();
                    // Turns the stored name into a resource id at runtime by drawable name in the
                    // app's package. The name must match a drawable exactly after the suffix is
                    // stripped and the text lowercased.
                    int resId = context.getResources().getIdentifier(pictoName.replace(".png", "").toLowerCase(), "drawable", context.getPackageName());
                    ((ImageView) convertView.findViewById(R.id.image)).setImageResource(resId);

                    return convertView;
                }
            };

        servicesList.setAdapter(mAdapter);
        servicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions are tied to the order of mServices: 0 opens the orders screen and
                    // 1 the addresses screen, so a new service also needs a branch here.
                    if (position == 0) {
                        Intent intent = new Intent(TapMainApplication.getContextOfApplication(), TapStoreAccountOrdersActivity.class);
                        startActivity(intent);
                    }
                    else if(position == 1) {
                        Intent intent = new Intent(TapMainApplication.getContextOfApplication(), TapStoreAccountAddressesActivity.class);
                        startActivity(intent);
                    }
                }
            });

        Button logoutButton = (Button) mView.findViewById(R.id.logout_button);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String username = usernameText.getText().toString();
                final String password = passwordText.getText().toString();
                // Read at tap time, so the credentials and app id are whatever the fields and
                // GlobalStore hold at that moment.
                final String appId = GlobalStore.getInstance().getAppId();


                // Tapping login does nothing for other API versions.
                if (GlobalStore.getInstance().getVersionAPI().equals("200")) {
                    // Progress dialog shown while the login request runs; the callback dismisses
                    // it first.
                    final ProgressDialog dialog = ProgressDialog.show(getActivity(), getString(R.string.cart_login_dialog_title), getString(R.string.cart_login_dialog_message));
                    TapStoreUsers.superLogin(username, password, appId, "200", new TapStoreUsers.SuperLoginCallback() {
                        @Override
                        public void superLoginCallback(StoreUser user, int errorCode, String errorMessage) {
                                dialog.dismiss();
                                if (user != null) {
                                    // A non-null user means the login worked. The user goes into
                                    // the cart and its id into GlobalStore before the orders
                                    // request, which is keyed by that id.
                                    GlobalCart.getInstance().setUser(user);
                                    GlobalStore.getInstance().setLoggedUserId(user.getUserId());
                                    // Credentials are saved only after a successful login; commit
                                    // writes them synchronously so they prefill the form the next
                                    // time the view is built.
                                    editor.putString("username", username);
                                    editor.putString("password", password);
                                    editor.commit();

                                    //getOrder
                                    TapStoreOrders.getOrdersWithUserId(GlobalStore.getInstance().getVersionAPI(), appId, user.getUserId(), new TapStoreOrders.ObjectCallback() {
                                        @Override
                                        public void objectCallback(boolean success, JsonObject jsonObject) {
                                            if (success) {
                                                ImportOrders importer = new ImportOrders();

                                                // Expected shape: a "userorders" array whose first
                                                // element holds "currentOrders" and "pastOrders"
                                                // arrays. Any later elements are ignored.
                                                JsonArray userOrdersArray = GsonParser.array(jsonObject,"userorders");
                                                JsonArray currentOrdersArray = null;
                                                JsonArray pastOrdersArray = null;

                                                if (userOrdersArray.size() > 0) {
                                                    JsonObject userOrdersObject = (JsonObject) userOrdersArray.get(0);
                                                    currentOrdersArray = GsonParser.array(userOrdersObject, "currentOrders");
                                                    pastOrdersArray = GsonParser.array(userOrdersObject, "pastOrders");
                                                }

                                                ArrayList<StoreCartOrder> currentOrders;
                                                ArrayList<StoreCartOrder> pastOrders;

                                                // A missing array, or an empty "userorders", gives
                                                // an empty list rather than null, so the order
                                                // screens always get a list.
                                                if (currentOrdersArray != null) {
                                                    currentOrders = importer.importOrders200(currentOrdersArray);
                                                } else {
                                                    currentOrders = new ArrayList<>();
                                                }

                                                if (pastOrdersArray != null) {
                                                    pastOrders = importer.importOrders200(pastOrdersArray);
                                                } else {
                                                    pastOrders = new ArrayList<>();
                                                }

                                                // Both lists replace what GlobalStore held;
                                                // TapStoreAccountOrdersCurrentFragment reads the
                                                // current list from there.
                                                GlobalStore.getInstance().setPastOrders(pastOrders);
                                                GlobalStore.getInstance().setCurrentOrders(currentOrders);

                                                // The signed-in layout appears only once the orders
                                                // have loaded. If the orders request fails, the user
                                                // stays recorded in GlobalCart and GlobalStore while
                                                // the login layout remains shown.
                                                layoutRight.setVisibility(View.VISIBLE);
                                                layoutLeft.setVisibility(View.INVISIBLE);
                                            } else if (getActivity() != null) {
                                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                                alertDialog.setTitle(TapMainApplication.getContextOfApplication().getResources().getString(R.string.alert_dialog_error));
                                                alertDialog.setMessage(TapMainApplication.getContextOfApplication().getResources().getString(R.string.alert_dialog_error));
                                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, final int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                alertDialog.show();
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                } else if (getActivity() == null) {
                                    // The screen was left while logging in: no screen to show the error on.
                                } else if (errorCode == 404) {
                                    // errorCode 404 is reported to the user as a wrong password.
                                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                    alertDialog.setTitle(TapMainApplication.getContextOfApplication().getResources().getString(R.string.alert_dialog_error));
                                    alertDialog.setMessage(TapMainApplication.getContextOfApplication().getResources().getString(R.string.user_login_wrong_password));
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();

                                }
                                else if (errorCode == 426) {
                                    // errorCode 426 shows a migration warning. Pressing OK starts
                                    // a password retrieval for the typed username, sent with "fr"
                                    // and version "200", and its callback ignores the outcome.
                                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                    alertDialog.setTitle(TapMainApplication.getContextOfApplication().getResources().getString(R.string.alert_dialog_warning));
                                    alertDialog.setMessage(TapMainApplication.getContextOfApplication().getResources().getString(R.string.user_login_migration));
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            dialog.dismiss();
                                            TapStoreUsers.retrievePwdStoreUser(username,"fr", GlobalStore.getInstance().getAppId(),"200",new TapStoreUsers.SuccessCallback() {
                                                @Override
                                                public void successCallback(int errorCode, String errorMessage) {
                                                }
                                            });
                                        }
                                    });
                                    alertDialog.show();
                                } else {
                                    // Any other failure shows the server's error message under a
                                    // fixed English title.
                                    dialog.dismiss();
                                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                    alertDialog.setTitle("An error occured");
                                    alertDialog.setMessage(errorMessage);
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }
                    });
                }
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TapMainApplication.getContextOfApplication(), TapStoreCreateUserActivity.class);
                startActivity(intent);
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TapMainApplication.getContextOfApplication(), TapStoreForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout is local only: it clears the logged user id and the cart user and flips
                // the layouts. The saved credentials stay in preferences, so the form stays
                // prefilled.
                if (GlobalStore.getInstance().getVersionAPI().equals("200")) {
                    // No request is made, so the progress dialog is shown and dismissed within
                    // this same call.
                    final ProgressDialog dialog = ProgressDialog.show(getActivity(), getString(R.string.cart_logout_dialog_title), getString(R.string.cart_logout_dialog_message));
                    GlobalStore.getInstance().setLoggedUserId(null);
                    GlobalCart.getInstance().setUser(null);
                    RelativeLayout layoutLeft = (RelativeLayout)mView.findViewById(R.id.left);
                    RelativeLayout layoutRight = (RelativeLayout)mView.findViewById(R.id.right);

                    layoutRight.setVisibility(View.INVISIBLE);
                    layoutLeft.setVisibility(View.VISIBLE);

                    dialog.dismiss();
                }
            }
        });

        return mView;
    }
}
