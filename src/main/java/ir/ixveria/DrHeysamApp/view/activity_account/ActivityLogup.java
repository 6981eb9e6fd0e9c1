/*
 * Collects name, family, email and password from the sign-up form and checks that none of them is
 * empty. It then sends them as a StUser through a new AccountModel built with this activity, which
 * also implements the OnLogupListener callbacks that receive the result. Sign-up starts only when
 * ConnectivityReceiver reports a connection; otherwise a dialog offers to rerun the whole check. A
 * progress dialog that the user cannot cancel stays up while the request runs, and both callbacks
 * hide it.
 */
package ir.ixveria.DrHeysamApp.view.activity_account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.helper.ToastHelper;
import ir.ixveria.DrHeysamApp.model.AccountModel;
import ir.ixveria.DrHeysamApp.model.db.DB;
import ir.ixveria.DrHeysamApp.model.receiver.ConnectivityReceiver;
import ir.ixveria.DrHeysamApp.model.struct.StAccount;
import ir.ixveria.DrHeysamApp.model.struct.StUser;

public class ActivityLogup extends AppCompatActivity implements AccountModel.OnLogupListener {

    /**
     * getUserData fills these from the form just before validation. They keep their values after
     * the request is sent, so the success dialog can store the same name, family and email.
     */
    private String
            name,
            family,
            email,
            password;
    /**
     * Built once in onCreate, so it exists before any button can start a request or any callback
     * can hide it.
     */
    private ProgressDialog progressDialog;

    private boolean showPasswordText = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logup);

        // These helpers all call findViewById, so they must run after setContentView.
        initToolbar();
        initViews();
        initProgressDialog();
    }

    private void initToolbar() {
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.title_activity_logup);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        findViewById(R.id.btnLogup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logup();
            }
        });
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-up screen is closed first, so Back from the login screen does not
                // return here.
                finish();
                startActivity(new Intent(ActivityLogup.this, ActivityLogin.class));
            }
        });
        findViewById(R.id.loginWithGoogle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithGoogle();
            }
        });
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.waiting));
        // The dialog cannot be dismissed by the user, so only onAccountDataReceived or
        // onAccountFail removes it.
        progressDialog.setCancelable(false);
    }

    private void logup() {
        // The connection is checked before the form is read, so with no network nothing is read,
        // validated or sent.
        if (!ConnectivityReceiver.isConnected()) {
            showNoNetDialog();
            return;
        }

        getUserData();
        if (validationData()) {
            logup(name, family, email, password);
        }
    }

    private void showNoNetDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.no_net)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Retry reruns the full path, including the connectivity check and a fresh
                        // read of the form, so edits made meanwhile are picked up.
                        logup();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * Only sends the request. The answer arrives later through onAccountDataReceived or
     * onAccountFail.
     */
    private void logup(String name, String family, String email, String password) {
        AccountModel accountModel = new AccountModel(this);
        accountModel.logup(new StUser(name, family, email, password));
        progressDialog.show();
    }

    private void getUserData() {
        // Text is read as typed, with no trimming, so surrounding spaces reach validation and the
        // server unchanged.
        name = ((EditText) findViewById(R.id.edtName)).getText().toString();
        family = ((EditText) findViewById(R.id.edtFamily)).getText().toString();
        email = ((EditText) findViewById(R.id.edtEmail)).getText().toString();
        password = ((EditText) findViewById(R.id.edtPassword)).getText().toString();

    }


    /**
     * Checks name, family, email and password in that order and stops at the first empty one with
     * a single toast. For example, a filled name and an empty family shows enter_family and
     * returns false without looking at email. Only an exact empty string fails, so a value of " "
     * passes.
     */
    private boolean validationData() {
        if (name == null || name.equals("")) {
            ToastHelper.showToast(this, R.string.enter_name);
            return false;
        }

        if (family == null || family.equals("")) {
            ToastHelper.showToast(this, R.string.enter_family);
            return false;
        }

        if (email == null || email.equals("")) {
            ToastHelper.showToast(this, R.string.account_enter_email);
            return false;
        }

        if (password == null || password.equals("")) {
            ToastHelper.showToast(this, R.string.enter_password);
            return false;
        }

        return true;
    }

    private void showNotLogupDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.failed_logup)
                .setPositiveButton(R.string.logup_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
    }

    private void showLogupDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.success_logup)
                .setPositiveButton(R.string.logup_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The user is saved locally, with an empty password, only when the success
                        // dialog's button is pressed. The screen then closes.
                        DB.User.insert(new StUser(name, family, email, ""));
                        finish();
                    }
                })
                .show();
    }

    private static final int RC_SIGN_IN = 7;

    private void loginWithGoogle() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * account.error separates a reply in which sign-up was refused from a successful one. Both
     * cases hide the progress dialog first.
     */
    @Override
    public void onAccountDataReceived(StAccount account) {
        progressDialog.dismiss();
        if (account.error)
            showNotLogupDialog();
        else
            showLogupDialog();
    }

    /**
     * Runs when no usable reply came back. The form keeps its contents, so the user can press
     * sign-up again.
     */
    @Override
    public void onAccountFail() {
        progressDialog.hide();
        ToastHelper.showToast(this, R.string.error_get_data_from_server);
    }
}
