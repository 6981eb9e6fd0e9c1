/*
 * Shows the name, family and email of the user stored in the local database, and offers two
 * actions. One opens the password-change screen. The other logs out by deleting the stored user
 * and library data and closing the screen. The data is read once in onCreate, so the screen shows
 * the database as it was when it opened.
 */
package ir.ixveria.DrHeysamApp.view.activity_account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.model.db.DB;
import ir.ixveria.DrHeysamApp.model.struct.StUser;

public class ActivityProfile extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        initToolbar();
        initProfile();
        initProfileClick();
    }

    private void initToolbar() {
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.title_activity_profile);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initProfile() {

        // Read only once at creation, so a later change to the stored user appears only when the
        // screen is opened again.
        StUser user = DB.User.selectUser();

        TextView nameFamily = (TextView) findViewById(R.id.txtNameFamily);
        // Name and family are joined with a single space, for example "Sara" and "Amini" become
        // "Sara Amini".
        nameFamily.setText(user.name + " " + user.family);

        TextView email = (TextView) findViewById(R.id.txtEmail);
        email.setText(user.email);
    }

    private void initProfileClick() {
        findViewById(R.id.txtChangePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityProfile.this, ActivityChangePassword.class));
            }
        });
        findViewById(R.id.txtLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the user and then the library data, then closes the profile and returns
                // to the screen that opened it.
                DB.User.deleteUser();
                DB.Library.deleteLibrary();
                finish();
            }
        });
    }
}
