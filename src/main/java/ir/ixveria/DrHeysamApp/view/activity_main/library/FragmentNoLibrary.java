/*
 * Inflates a screen with two buttons: one starts ActivityLogin and the other starts ActivityLogup.
 * The fragment keeps no state beyond its inflated view.
 */
package ir.ixveria.DrHeysamApp.view.activity_main.library;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.ixveria.DrHeysamApp.R;
import ir.ixveria.DrHeysamApp.view.activity_account.ActivityLogin;
import ir.ixveria.DrHeysamApp.view.activity_account.ActivityLogup;

public class FragmentNoLibrary extends Fragment{

    private View view;

    public FragmentNoLibrary(){}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_no_library, container, false);
        // Listeners are attached only after inflation because the buttons are looked up through
        // view.
        initButtonClick();
        return view;
    }

    private void initButtonClick() {

        view.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() serves as the context for both intents, so the buttons work only
                // while the fragment is attached.
                startActivity(new Intent(getActivity(), ActivityLogin.class));
            }
        });

        view.findViewById(R.id.btnLogup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActivityLogup.class));
            }
        });
    }

}
