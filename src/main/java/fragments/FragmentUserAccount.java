/*
 * Account menu fragment. onCreateView inflates the layout, and onViewCreated assigns getTag() to
 * G.currentFragmentTag, calls CustomActionBar.notifyActionBar and
 * CustomNavigationBar.notifyNavigationBar, then gives all seven buttons one click handler. The
 * handler switches on the button id: profile and password hand a new fragment and its tag to
 * G.selectFragment, the address, saved product, order and notification entries start activities
 * from G.currentActivity, and log out calls AppConfig.logOut.
 */
package fragments;

import activities.ActivityAddressesList;
import activities.ActivityNotificationsList;
import activities.ActivityOrdersTracking;
import activities.ActivitySavedProducts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import application.AppConfig;
import application.G;

import com.axprint.app.R;

import controllers.CustomActionBar;
import controllers.CustomNavigationBar;

/**
 * The profile tab: the entries to the profile, password, address book, saved products, orders and
 * notification screens, and log out.
 */
public class FragmentUserAccount extends Fragment {

    public Button profileButton, changePasswordButton, addressesButton, savedProductsButton, ordersButton,
            notificationsButton, logOutButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assigned on every view creation, so it is set again each time the user comes back to
        // this fragment.
        G.currentFragmentTag = getTag();

        CustomActionBar.notifyActionBar();
        CustomNavigationBar.notifyNavigationBar();

        profileButton = view.findViewById(R.id.btnProfile);
        changePasswordButton = view.findViewById(R.id.btnChangePassword);
        addressesButton = view.findViewById(R.id.btnAddresses);
        savedProductsButton = view.findViewById(R.id.btnSavedProducts);
        ordersButton = view.findViewById(R.id.btnOrdersTracking);
        notificationsButton = view.findViewById(R.id.btnNotifications);
        logOutButton = view.findViewById(R.id.btnLogOut);

        View.OnClickListener buttonsListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast holds because this handler is attached only to the seven buttons below.
                // An id with no case does nothing.
                switch (((Button) v).getId()) {
                    case R.id.btnProfile: {
                        // A new fragment instance is created on every press, so repeated taps each
                        // pass a fresh FragmentProfile.
                        G.selectFragment(new FragmentProfile(), "FRAGMENT_PROFILE");
                        break;
                    }
                    case R.id.btnChangePassword: {
                        G.selectFragment(new FragmentChangePassword(), "FRAGMENT_CHANGE_PASSWORD");
                        break;
                    }
                    case R.id.btnAddresses: {
                        // G.currentActivity is read at click time, and the intent carries no
                        // extras.
                        G.currentActivity.startActivity(new Intent(G.currentActivity, ActivityAddressesList.class));
                        break;
                    }
                    case R.id.btnSavedProducts: {
                        G.currentActivity.startActivity(new Intent(G.currentActivity, ActivitySavedProducts.class));
                        break;
                    }
                    case R.id.btnOrdersTracking: {
                        G.currentActivity.startActivity(new Intent(G.currentActivity, ActivityOrdersTracking.class));
                        break;
                    }
                    case R.id.btnNotifications: {
                        G.currentActivity.startActivity(new Intent(G.currentActivity, ActivityNotificationsList.class));
                        break;
                    }
                    case R.id.btnLogOut: {
                        AppConfig.logOut();
                        break;
                    }
                }
            }
        };

        // Because one listener serves every button, adding an entry needs both a case in the
        // switch above and its own setOnClickListener line here.
        profileButton.setOnClickListener(buttonsListener);
        changePasswordButton.setOnClickListener(buttonsListener);
        addressesButton.setOnClickListener(buttonsListener);
        savedProductsButton.setOnClickListener(buttonsListener);
        ordersButton.setOnClickListener(buttonsListener);
        notificationsButton.setOnClickListener(buttonsListener);
        logOutButton.setOnClickListener(buttonsListener);
    }
}
