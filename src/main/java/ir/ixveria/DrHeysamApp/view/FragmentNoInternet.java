/*
 * Fragment shown when there is no connection, offering two ways out through ActivityMain's static
 * content swap. Try again puts back whichever fragment the caller stored in returnFragment. The
 * library button first selects the library tab, then shows either the library or the no-library
 * screen, depending on whether the local DB reports a logged-in user.
 */
package ir.ixveria.DrHeysamApp.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.model.db.DB;
import ir.ixveria.DrHeysamApp.view.activity_main.ActivityMain;
import ir.ixveria.DrHeysamApp.view.activity_main.library.FragmentLibrary;
import ir.ixveria.DrHeysamApp.view.activity_main.library.FragmentNoLibrary;

public class FragmentNoInternet extends Fragment
{
    private View view;
    /**
     * Set by whoever shows this fragment; the retry button passes it unchanged to
     * replaceContentWith.
     */
    public Fragment returnFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_no_net, container, false);

        initViews();

        return view;
    }

    private void initViews()
    {
        // try again btn
        view.findViewById(R.id.btnTryAgain).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActivityMain.replaceContentWith(returnFragment);
            }
        });

        // my library btn
        view.findViewById(R.id.btnMyLibrary).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tab is selected before the swap so the bottom navigation matches the content
                // that replaces this fragment.
                ActivityMain.navigation.setSelectedItemId(R.id.navigation_library);

                // Logged-in users get their library; everyone else gets the screen for having no
                // library.
                if (DB.User.isUserLogIn())
                    ActivityMain.replaceContentWith(new FragmentLibrary());
                else
                    ActivityMain.replaceContentWith(new FragmentNoLibrary());
            }
        });
    }
}
