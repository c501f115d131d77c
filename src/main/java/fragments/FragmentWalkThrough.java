/*
 * Set up the same way as FragmentUserAccount: onViewCreated assigns getTag() to
 * G.currentFragmentTag, calls the action and navigation bar notifiers, and gives both buttons one
 * click handler that switches on their ids.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import application.G;

import com.axprint.app.R;

import controllers.CustomActionBar;
import controllers.CustomNavigationBar;

/**
 * First screen of a user who is not signed in: the intro video behind two buttons that open the
 * sign-in and sign-up fragments.
 */
public class FragmentWalkThrough extends Fragment {

    public Button loginButton, registerButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_walk_through, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigned on every view creation, including when the user returns to this screen.
        G.currentFragmentTag = getTag();

        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();

        loginButton = view.findViewById(R.id.btnLogin);
        registerButton = view.findViewById(R.id.btnRegister);

        View.OnClickListener buttonsListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each press passes a new FragmentLogin or FragmentRegister with its tag to
                // G.selectFragment, so repeated presses create new instances.
                switch (((Button) v).getId()) {
                    case R.id.btnLogin: {
                        G.selectFragment(new FragmentLogin(), "FRAGMENT_LOGIN");
                        break;
                    }
                    case R.id.btnRegister: {
                        G.selectFragment(new FragmentRegister(), "FRAGMENT_REGISTER");
                        break;
                    }
                }
            }
        };

        // Both buttons share the handler, so a new button also needs its own case in the switch
        // above.
        loginButton.setOnClickListener(buttonsListener);
        registerButton.setOnClickListener(buttonsListener);
    }
}
