/*
 * Draws the bottom navigation bar with five tabs and drives navigation between the main activity's
 * fragments and the photos activity. Its views live in static fields, so the static
 * notifyNavigationBar updates whichever bar last ran initView. That method reads shared state in G
 * and AppConfig to set the basket badge and highlight the current tab. One click listener serves
 * all five buttons: it either switches a fragment inside ActivityMain or starts another activity,
 * finishing the current one for the home and axprint tabs.
 */
package controllers;

import activities.ActivityMain;
import activities.ActivityMyPhotos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.AppConfig;
import application.G;

import com.axprint.app.R;

import fragments.FragmentAxPrint;
import fragments.FragmentBasket;
import fragments.FragmentMain;
import fragments.FragmentUserAccount;

@SuppressLint("NewApi")
public class CustomNavigationBar extends LinearLayout {


    //home
    public static ImageView homeIcon;
    public static TextView homeText;
    public static Button homeButton;

    //my photos
    public static ImageView myPhotosIcon;
    public static TextView myPhotosText;
    public static Button myPhotosButton;

    //profile
    public static ImageView profileIcon;
    public static TextView profileText;
    public static Button profileButton;


    //axprint
    public static ImageView axprintIcon;
    public static TextView axprintText;
    public static Button axprintButton;


    //basket
    public static ImageView basketIcon;
    public static TextView basketText;
    /**
     * Badge showing the basket item count; notifyNavigationBar sets its visibility, text and
     * background circle.
     */
    public static TextView basketCount;
    public static Button basketButton;



    public CustomNavigationBar(Context context) {
        super(context);
        initView(context);
    }

    public CustomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Must run after initView has filled the static fields, or the first view access throws
     * NullPointerException. Each call recomputes the badge and every tab from scratch, so it can
     * be called again whenever the shared state changes.
     */
    public static void notifyNavigationBar(){

        int count= AppConfig.getBasketCount();
        // Only a positive count shows the badge: 3 shows "3", while 0 or a negative value hides
        // it.
        if (count>0){
            basketCount.setVisibility(View.VISIBLE);
            basketCount.setText(count + "");
        }
        else {
            basketCount.setVisibility(View.GONE);
        }





        // Home is highlighted only for the main fragment tag. Each tab below picks its selected or
        // normal icon and text colour the same way.
        if (G.currentFragmentTag.equals("FRAGMENT_MAIN")){
            homeIcon.setImageDrawable(G.context.getResources().getDrawable(R.drawable.ic_nav_home_selected));
            homeText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavSelected));
        } else {
            homeIcon.setImageDrawable(G.context.getResources().getDrawable(R.drawable.ic_nav_home_normal));
            homeText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavNormal));
        }


        // The axprint tab also stays highlighted on the about-us and terms-of-use fragments.
        if (G.currentFragmentTag.equals("FRAGMENT_AXPRINT")||G.currentFragmentTag.equals("FRAGMENT_ABOUT_US")||
                G.currentFragmentTag.equals("FRAGMENT_TERM_OF_USE")){
            axprintIcon.setImageDrawable(G.context.getResources().getDrawable(R.drawable.ic_nav_axprint_selected));
            axprintText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavSelected));
        } else {
            axprintIcon.setImageDrawable(G.context.getResources().getDrawable(R.drawable.ic_nav_axprint_normal));
            axprintText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavNormal));
        }


        // This tab is chosen by the current class name, not by a fragment tag, because its button
        // opens a separate activity.
        if (G.currentClassName.equals("ActivityMyPhotos")){
            myPhotosIcon.setImageDrawable(G.context.getResources().getDrawable(R.drawable.ic_nav_axbox_selected));
            myPhotosText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavSelected));
        } else {
            myPhotosIcon.setImageDrawable(G.context.getResources().getDrawable(R.drawable.ic_nav_axbox_normal));
            myPhotosText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavNormal));
        }




        // Any of the user-account, address, address-edit, address-add, change-password or profile
        // fragment tags selects the profile tab.
        if (G.currentFragmentTag.equals("FRAGMENT_USER_ACCOUNT")||G.currentFragmentTag.equals("FRAGMENT_ADDRESSES")||
                G.currentFragmentTag.equals("FRAGMENT_ADDRESS_EDIT")||G.currentFragmentTag.equals("FRAGMENT_ADDRESS_ADD")||
                G.currentFragmentTag.equals("FRAGMENT_CHANGE_PASSWORD")||G.currentFragmentTag.equals("FRAGMENT_PROFILE")){
            profileIcon.setImageDrawable(G.context.getResources().getDrawable(R.drawable.ic_nav_profile_selected));
            profileText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavSelected));
        } else {
            profileIcon.setImageDrawable(G.context.getResources().getDrawable(R.drawable.ic_nav_profile_normal));
            profileText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavNormal));
        }


        if (G.currentFragmentTag.equals("FRAGMENT_BASKET")){
            // The badge background switches too: the blue circle on the basket tab, the violet one
            // elsewhere.
            basketCount.setBackgroundResource(R.drawable.circle_blue);
            basketIcon.setImageDrawable(G.context.getResources().getDrawable(R.drawable.ic_nav_basket_selected));
            basketText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavSelected));
        } else {
            basketCount.setBackgroundResource(R.drawable.circle_violet);
            basketIcon.setImageDrawable(G.context.getResources().getDrawable(R.drawable.ic_nav_basket_normal));
            basketText.setTextColor(G.context.getResources().getColor(R.color.colorTextNavNormal));
        }



    }


    /**
     * Inflates the bar into this LinearLayout and stores its views in the static fields. It then
     * applies fonts and the narrow-screen text size, and paints the current state before wiring
     * the clicks.
     */
    public final void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.custom_navigationbar, this, true);

        FrameLayout homeLayout = (FrameLayout) view.findViewById(R.id.layHome);
        homeIcon = (ImageView) view.findViewById(R.id.imgHome);
        homeText = (TextView) view.findViewById(R.id.txtHome);
        homeButton = (Button) view.findViewById(R.id.btnHome);

        FrameLayout myPhotosLayout = (FrameLayout) view.findViewById(R.id.layMyPhotos);
        myPhotosIcon = (ImageView) view.findViewById(R.id.imgMyPhotos);
        myPhotosText = (TextView) view.findViewById(R.id.txtMyPhotos);
        myPhotosButton = (Button) view.findViewById(R.id.btnMyPhotos);

        FrameLayout profileLayout = (FrameLayout) view.findViewById(R.id.layProfile);
        profileIcon = (ImageView) view.findViewById(R.id.imgProfile);
        profileText = (TextView) view.findViewById(R.id.txtProfile);
        profileButton = (Button) view.findViewById(R.id.btnProfile);


        FrameLayout axprintLayout = (FrameLayout) view.findViewById(R.id.layAxprint);
        axprintIcon = (ImageView) view.findViewById(R.id.imgAxprint);
        axprintText = (TextView) view.findViewById(R.id.txtAxprint);
        axprintButton = (Button) view.findViewById(R.id.btnAxprint);


        FrameLayout basketLayout = (FrameLayout) view.findViewById(R.id.layBasket);
        basketIcon = (ImageView) view.findViewById(R.id.imgBasket);
        basketText = (TextView) view.findViewById(R.id.txtBasket);
        basketCount = (TextView) view.findViewById(R.id.txtBasketCount);
        basketButton = (Button) view.findViewById(R.id.btnBasket);


        // The whole tree gets iran_sans first and the badge then gets iran_sans_b. Reversing the
        // two calls would overwrite the badge's font with iran_sans.
        G.overrideFonts(G.context, view, "iran_sans");
        G.overrideFonts(G.context, basketCount, "iran_sans_b");


        // smaller labels on narrow screens
        if (G.screenWidth<500){
            // setTextSize(float) works in scaled pixels, so each label becomes 12sp when
            // G.screenWidth is under 500.
            homeText.setTextSize(12f);
            myPhotosText.setTextSize(12f);
            profileText.setTextSize(12f);
            axprintText.setTextSize(12f);
            basketText.setTextSize(12f);
        }


        // Called once here so the new bar matches the current screen before any click.
        notifyNavigationBar();


        // One listener shared by the five buttons tells them apart by view id. need_finish records
        // whether the current activity must close after a new one starts.
        OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent;
                boolean need_finish=false;
                switch (((Button) view).getId()) {
                    case R.id.btnHome:
                        // Outside ActivityMain, the home tab starts ActivityMain with the FRAGMENT
                        // extra and FLAG_ACTIVITY_CLEAR_TOP, which drops activities above an
                        // existing ActivityMain instance, and then finishes the current activity.
                        // Inside ActivityMain, the main fragment is swapped in unless it is
                        // already shown.
                        if (!G.currentClassName.equals("ActivityMain")){
                            intent = new Intent(G.currentActivity, ActivityMain.class);
                            intent.putExtra("FRAGMENT","FRAGMENT_MAIN");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            G.currentActivity.startActivity(intent);
                            need_finish=true;
                        }else {
                            if (!G.currentFragmentTag.equals("FRAGMENT_MAIN"))
                                G.selectFragment(new FragmentMain(), "FRAGMENT_MAIN");
                        }
                        break;

                    case R.id.btnMyPhotos:
                        // Starts the photos activity only when it is not already current. The
                        // activity it is opened from stays on the back stack.
                        if (!G.currentClassName.equals("ActivityMyPhotos")){
                            intent = new Intent(G.currentActivity, ActivityMyPhotos.class);
                            G.currentActivity.startActivity(intent);
                        }
                        break;

                    case R.id.btnProfile:
                        // Profile and basket start ActivityMain with their fragment tag but keep
                        // the current activity, so going back returns to it. Inside ActivityMain
                        // they swap fragments only if the current tag differs.
                        if (!G.currentClassName.equals("ActivityMain")){
                            intent = new Intent(G.currentActivity, ActivityMain.class);
                            intent.putExtra("FRAGMENT","FRAGMENT_USER_ACCOUNT");
                            G.currentActivity.startActivity(intent);
                        }else {
                            if (!G.currentFragmentTag.equals("FRAGMENT_USER_ACCOUNT"))
                                G.selectFragment(new FragmentUserAccount(), "FRAGMENT_USER_ACCOUNT");
                        }
                        break;

                    case R.id.btnAxprint:
                        if (!G.currentClassName.equals("ActivityMain")){
                            intent = new Intent(G.currentActivity, ActivityMain.class);
                            intent.putExtra("FRAGMENT","FRAGMENT_AXPRINT");
                            G.currentActivity.startActivity(intent);
                            need_finish=true;
                        }else {
                            // No swap happens while the about-us or terms-of-use fragment is
                            // shown, since those already count as the axprint tab.
                            if (!G.currentFragmentTag.equals("FRAGMENT_AXPRINT")&&!G.currentFragmentTag.equals("FRAGMENT_ABOUT_US")&&
                                    !G.currentFragmentTag.equals("FRAGMENT_TERM_OF_USE"))
                                G.selectFragment(new FragmentAxPrint(), "FRAGMENT_AXPRINT");
                        }
                        break;

                    case R.id.btnBasket:
                        if (!G.currentClassName.equals("ActivityMain")){
                            intent = new Intent(G.currentActivity, ActivityMain.class);
                            intent.putExtra("FRAGMENT","FRAGMENT_BASKET");
                            G.currentActivity.startActivity(intent);
                        }else {
                            if (!G.currentFragmentTag.equals("FRAGMENT_BASKET"))
                                G.selectFragment(new FragmentBasket(), "FRAGMENT_BASKET");
                        }
                        break;
                }

                // Finishing comes after startActivity, and only the home and axprint cases set
                // need_finish, so only they close the screen they were opened from.
                if (need_finish)
                G.currentActivity.finish();
            }
        };


        homeButton.setOnClickListener(onClickListener);
        myPhotosButton.setOnClickListener(onClickListener);
        profileButton.setOnClickListener(onClickListener);
        axprintButton.setOnClickListener(onClickListener);
        basketButton.setOnClickListener(onClickListener);



    }










}
