/*
 * Screen for changing the logged-in user's password. Tapping the button runs changePassword, which
 * checks connectivity, reads both fields and validates them, then sends the request through
 * AccountModel with the stored user's email. A wait dialog that cannot be cancelled covers the
 * request. AccountModel answers through onChangePasswordStatus or onChangePasswordDataFail; both
 * dismiss the dialog, and only confirming the success dialog closes the screen.
 */
package ir.ixveria.DrHeysamApp.view.activity_account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import ir.ixveria.DrHeysamApp.model.struct.StResponseStatus;

public class ActivityChangePassword extends AppCompatActivity implements AccountModel.OnChangePasswordListener
{
    /**
     * Filled by getUserData from the edit fields just before validation, so they always hold the
     * latest typed values.
     */
    private String oldPassword;
    private String newPassword;
    /**
     * Built once in onCreate and reused for every attempt; because it is not cancelable, only a
     * listener callback removes it.
     */
    private ProgressDialog waitDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initToolbar();
        initButtonClick();
        // The dialog must exist before any request, since changePassword(String, String) shows it
        // unconditionally.
        initProgressDialog();
    }

    private void initToolbar()
    {
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.retrieve_password);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void initButtonClick()
    {
        findViewById(R.id.btnChangePassword).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changePassword();
            }
        });
    }

    private void initProgressDialog()
    {
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage(getResources().getString(R.string.waiting));
        waitDialog.setCancelable(false);
    }

    private void showNoNetDialog()
    {
        new AlertDialog.Builder(this)
                .setMessage(R.string.no_net)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Try again re-enters the whole flow, so connectivity is checked again and
                        // the fields are re-read.
                        changePassword();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    }
                }).show();
    }

    private void changePassword()
    {
        // Without a connection nothing is read or sent; the dialog offers a retry instead.
        if (!ConnectivityReceiver.isConnected())
        {
            showNoNetDialog();
            return;
        }

        getUserData();

        // Only input that passes validation reaches the request; a failure shows a toast and stops
        // here.
        if (validationData())
            changePassword(oldPassword, newPassword);
    }

    private void getUserData()
    {
        EditText edtOldPass = findViewById(R.id.edtOldPass);
        EditText edtNewPass = findViewById(R.id.edtNewPass);

        oldPassword = edtOldPass.getText().toString();
        newPassword = edtNewPass.getText().toString();
    }

    private boolean validationData()
    {
        // The old password is checked first, so when both fields are empty only the old-password
        // message appears.
        if (oldPassword == null || oldPassword.equals("")) // check password
        {
            ToastHelper.showToast(this, R.string.val_old_password);
            return false;
        }
        if (newPassword == null || newPassword.equals("")) // check password
        {
            ToastHelper.showToast(this, R.string.val_new_password);
            return false;
        }

        return true;
    }

    /**
     * Shows the wait dialog, then sends the request using the email of the user stored in the
     * local DB; the outcome returns through this activity's listener methods.
     */
    private void changePassword(String oldPassword, String newPassword)
    {
        waitDialog.show();
        AccountModel accountModel = new AccountModel(this);
        accountModel.changePassword(DB.User.selectUser().email, oldPassword, newPassword);
    }

    /**
     * The button only closes the dialog, leaving the screen and the typed fields in place for
     * another try.
     */
    private void showChangePasswordFailedDialog()
    {
        new AlertDialog.Builder(this)
                .setMessage(R.string.change_password_fail)
                .setPositiveButton(R.string.logup_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    }
                })
                .show();
    }

    /**
     * Confirming success finishes the activity, returning the user to the previous screen.
     */
    private void showChangePasswordSuccessDialog()
    {
        new AlertDialog.Builder(this)
                .setMessage(R.string.change_password_success)
                .setPositiveButton(R.string.logup_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onChangePasswordStatus(StResponseStatus status)
    {
        // The dialog is dismissed first on every outcome so the non-cancelable dialog cannot stay
        // on screen.
        waitDialog.dismiss();

        // A server reply with error set means the change was refused; otherwise it succeeded.
        if (status.error)
            showChangePasswordFailedDialog();
        else
            showChangePasswordSuccessDialog();
    }

    @Override
    public void onChangePasswordDataFail()
    {
        waitDialog.dismiss();
        ToastHelper.showLongToast(this, R.string.error_get_data_from_server);
    }
}
