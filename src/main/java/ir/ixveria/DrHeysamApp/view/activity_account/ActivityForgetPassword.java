/*
 * Screen that asks the server to retrieve the password for an entered email. The button runs
 * retrievePassword: with no connection it shows a retry dialog; otherwise it reads the email,
 * rejects an empty one and sends it through AccountModel while a non-cancelable wait dialog shows.
 * The listener callbacks dismiss that dialog. They then show a failure dialog, a success dialog
 * whose button closes the screen, or a long toast when no data came back.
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
import ir.ixveria.DrHeysamApp.model.receiver.ConnectivityReceiver;
import ir.ixveria.DrHeysamApp.model.struct.StResponseStatus;

public class ActivityForgetPassword extends AppCompatActivity implements AccountModel.OnRetrievePasswordListener
{
    /**
     * Read from the email field by getUserData right before validation.
     */
    private String email;
    /**
     * Created in onCreate and shown for each request; only the two listener callbacks dismiss it.
     */
    private ProgressDialog waitDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        initToolbar();
        initButtonClick();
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
        findViewById(R.id.btnRerievePassword).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                retrievePassword();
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
                        // Retrying restarts from the connectivity check, so a still-missing
                        // connection simply brings this dialog back.
                        retrievePassword();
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

    private void retrievePassword()
    {
        // The field is not read and nothing is sent until a connection exists.
        if (!ConnectivityReceiver.isConnected())
        {
            showNoNetDialog();
            return;
        }

        getUserData();

        if (validationData())
            retrievePassword(email);
    }

    private void getUserData()
    {
        EditText edtEmail = findViewById(R.id.edtEmail);
        email = edtEmail.getText().toString();
    }

    private boolean validationData()
    {
        // Only emptiness is checked here; any non-empty text is sent as is and judged by the
        // server.
        if (email == null || email.equals("")) // check email
        {
            ToastHelper.showToast(this, R.string.enter_email);
            return false;
        }

        return true;
    }

    /**
     * Shows the wait dialog, then hands the email to AccountModel, which reports back through this
     * activity as its listener.
     */
    private void retrievePassword(String email)
    {
        waitDialog.show();
        AccountModel accountModel = new AccountModel(this);
        accountModel.retrievePassword(email);
    }

    /**
     * Dismissing leaves the screen open so the user can correct the email and try again.
     */
    private void showRetrievePasswordFailedDialog()
    {
        new AlertDialog.Builder(this)
                .setMessage(R.string.retrieve_password_fail)
                .setPositiveButton(R.string.logup_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    }
                })
                .show();
    }

    private void showRetrievePasswordSuccessDialog()
    {
        new AlertDialog.Builder(this)
                .setMessage(R.string.retrieve_password_success)
                .setPositiveButton(R.string.logup_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Success ends the screen once the user confirms.
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onRetrievePasswordStatus(StResponseStatus status)
    {
        waitDialog.dismiss();

        // An error flag from the server selects the failure dialog; a cleared flag selects the
        // success dialog.
        if (status.error)
            showRetrievePasswordFailedDialog();
        else
            showRetrievePasswordSuccessDialog();
    }

    @Override
    public void onRetrievePasswordDataFail()
    {
        // No usable reply arrived; the long toast is the only feedback and the entered email stays
        // in the field.
        waitDialog.dismiss();
        ToastHelper.showLongToast(this, R.string.error_get_data_from_server);
    }
}
