/*
 * Login screen that signs a user in and then copies their library onto the device. login checks
 * connectivity, reads and validates email and password, and calls AccountModel. On success the
 * user is saved to the local DB and FragmentLibraryModel fetches the library for that user's
 * email. Each returned book's cover is downloaded and its image field rewritten to the local path
 * before the books go into DB.Library. The progress dialog stays up across both requests until the
 * insert finishes or a step fails.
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
import ir.ixveria.DrHeysamApp.model.FragmentLibraryModel;
import ir.ixveria.DrHeysamApp.model.db.DB;
import ir.ixveria.DrHeysamApp.model.net.DownloadManager;
import ir.ixveria.DrHeysamApp.model.receiver.ConnectivityReceiver;
import ir.ixveria.DrHeysamApp.model.struct.StAccount;
import ir.ixveria.DrHeysamApp.model.struct.StBook;
import ir.ixveria.DrHeysamApp.model.struct.StUser;

import java.util.ArrayList;

public class ActivityLogin extends AppCompatActivity implements AccountModel.OnLogupListener, FragmentLibraryModel.OnFragmentLibraryDataListener
{
    /**
     * Filled from the edit fields by getUserData just before validation.
     */
    private String email;
    private String password;
    /**
     * Not cancelable. It stays visible through both the login and library requests and is
     * dismissed only in callbacks.
     */
    private ProgressDialog progressDialog;

    private static final int RC_SIGN_IN = 7;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initToolbar();
        initViews();
        initProgressDialog();
    }

    private void initToolbar()
    {
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.title_activity_login);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void initViews()
    {
        findViewById(R.id.txtForgetPass).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This screen finishes before the forgot-password screen starts, so going back
                // from there does not return to login.
                finish();
                startActivity(new Intent(ActivityLogin.this, ActivityForgetPassword.class));
            }
        });

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                login();
            }
        });

        findViewById(R.id.btnLogup).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // As with forgot password, login is finished first, so the sign-up screen replaces
                // it rather than stacking on top.
                finish();
                startActivity(new Intent(ActivityLogin.this, ActivityLogup.class));
            }
        });
        findViewById(R.id.loginWithGoogle).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loginWithGoogle();
            }
        });
    }

    private void initProgressDialog()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.waiting));
        progressDialog.setCancelable(false);
    }

    private void login()
    {
        if (!ConnectivityReceiver.isConnected())
        {
            showNoNetDialog();
            return;
        }

        getUserData();

        if (validationData())
            login(email, password);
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
                        // Retrying runs the full flow again, including the connectivity check and
                        // re-reading the fields.
                        login();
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

    /**
     * Starts the login request and shows the progress dialog; the dialog is dismissed in the
     * callbacks, not here.
     */
    private void login(String email, String password)
    {
        AccountModel accountModel = new AccountModel(this);
        accountModel.login(email, password);
        progressDialog.show();
    }

    private void getUserData()
    {
        EditText edtEmail = findViewById(R.id.edtEmail);
        EditText edtPassword = findViewById(R.id.edtPassword);

        email = edtEmail.getText().toString();
        password = edtPassword.getText().toString();
    }

    private boolean validationData()
    {
        // Email is checked before password, so with both fields empty only the email message
        // appears.
        if (email == null || email.equals("")) // check email
        {
            ToastHelper.showToast(this, R.string.account_enter_email);
            return false;
        }
        if (password == null || password.equals("")) // check password
        {
            ToastHelper.showToast(this, R.string.enter_password);
            return false;
        }

        return true;
    }

    private void showNotLoginpDialog()
    {
        new AlertDialog.Builder(this)
                .setMessage(R.string.failed_login)
                .setPositiveButton(R.string.logup_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    }
                })
                .show();
    }

    private void showLoginToast()
    {
        ToastHelper.showToast(this, R.string.success_login);
    }

    /**
     * Stores the server's user record, which is what later marks the user as logged in for the
     * rest of the app.
     */
    private void saveUserToLocalDB(StUser user)
    {
        DB.User.insert(user);
    }

    private void requestUserLibrary(String email)
    {
        FragmentLibraryModel flm = new FragmentLibraryModel(this);
        flm.getUserLibrary(email);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAccountDataReceived(StAccount mAccount)
    {
        // On error the dialog is dismissed here. On success it stays up, because the library
        // request still has to run.
        if (mAccount.error)
        {
            progressDialog.dismiss();
            showNotLoginpDialog();
        }
        else
        {
            showLoginToast();
            saveUserToLocalDB(mAccount.user);
            // The library is requested with the email from the server's user record, not the typed
            // field.
            requestUserLibrary(mAccount.user.email);
        }
    }

    @Override
    public void onAccountFail()
    {
        progressDialog.dismiss();
        ToastHelper.showToast(this, R.string.error_get_data_from_server);
    }


    private void loginWithGoogle()
    {
    }


    @Override
    public void onFragmentLibraryDataReceive(ArrayList<StBook> alEntry)
    {
        // Every returned book gets its cover downloaded and its image field redirected before the
        // whole list is inserted.
        for (StBook book : alEntry)
        {

            int id = book.id;
            String url = book.image;
            String savePath = "/data/data/" + getPackageName() + "/book images/";
            // The file name is the id plus the URL's last four characters: id 12 with a URL ending
            // in ".jpg" gives "12.jpg". A URL shorter than four characters makes substring throw.
            String fileName = id + url.substring(url.length() - 4);

            // The code does not wait for or check the download before rewriting book.image below.
            new DownloadManager()
                    .downloadPath(url)
                    .savePath(savePath)
                    .fileName(fileName)
                    .download();

            // Points the stored book at the local copy under the package's data folder instead of
            // the remote URL.
            book.image = savePath + fileName;
        }

        // The activity closes only after the insert succeeds; if the insert fails, the dialog goes
        // away but the screen stays open.
        DB.Library.insert(alEntry, new DB.Library.OnLibraryInsertListener()
        {
            @Override
            public void onInsertFinished()
            {
                progressDialog.dismiss();
                finish();
            }

            @Override
            public void onInsertFail()
            {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onFragmentLibraryFail()
    {
        progressDialog.dismiss();
        ToastHelper.showToast(this, R.string.error_get_data_from_server);
    }
}
