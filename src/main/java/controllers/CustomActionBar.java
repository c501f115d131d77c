/*
 * Builds the app's top bar from R.layout.custom_actionbar and sets its title and buttons to match
 * the current screen, read from G.currentClassName and G.currentFragmentTag. initView inflates the
 * layout, stores every child view in static fields, calls notifyActionBar once, then wires all
 * eight buttons to one click handler. Screens register static callback interfaces through the set
 * methods, and the handler fires them through the matching get methods; back and empty-basket taps
 * may first show a DialogWarning kept in the instance field dialogWarning. Because views and
 * callbacks are static, they belong to whichever bar was inflated last.
 */
package controllers;

import activities.ActivityEnhanced;

import android.annotation.SuppressLint;
import android.content.Context;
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

import dialogs.DialogWarning;

@SuppressLint({"NewApi"})
public class CustomActionBar
  extends LinearLayout
{
  // Each view field here is static and reassigned by every initView, so the static methods act on
  // the bar inflated most recently, not on a particular instance.
  public static Button btnActionbarHelp;
  public static Button btnBack;
  public static Button btnBackListener;
  // Fired only after the user confirms the empty-basket dialog; it stays null until setListener
  // runs.
  public static ButtonClickListener btnClickListener;
  public static Button btnEmptyBasket;
  public static Button btnMenu;
  public static Button btnPhotobookAccept;
  public static Button btnPhotobookCancel;
  public static Button btnPhotobookRemove;
  // These callbacks are read only when their button is clicked, so a screen that shows a button
  // must first register its callback with the matching setter.
  public static BackButtonClickListener btnbackClickListener;
  public static HelpButtonClickListener btnhelpClickListener;
  public static ProductPageAcceptButtonClickListener btnproductPageAcceptClickListener;
  public static ProductPageRemoveButtonClickListener btnproductPageRemoveClickListener;
  public static ProductPageCancelButtonClickListener btnproductPageCancelClickListener;
  // Holds the confirmation dialog last created by a back or empty-basket tap; the dialog's own
  // button listeners reach it through getDialogWarning to dismiss it.
  public DialogWarning dialogWarning;
  public static FrameLayout layActionbarHelp;
  public static FrameLayout layBack;
  public static FrameLayout layBackListener;
  public static FrameLayout layEmptyBasket;
  public static FrameLayout layMenu;
  public static TextView txtTitle;
  public static TextView txtUrl;

  public CustomActionBar(Context context)
  {
    super(context);
    initView(context);
  }

  // Used when the bar is inflated from XML; both constructors end in initView, so either way the
  // static fields are refreshed.
  public CustomActionBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initView(context);
  }

  public final void initView(Context context)
  {
    // Inflating with attachToRoot true adds the layout as children of this bar and returns the
    // bar, so the lookups below search its children.
    View view = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.custom_actionbar, this, true);
    ImageView imgMenu = (ImageView)view.findViewById(R.id.imgMenu);
    ImageView imgBasket = (ImageView)view.findViewById(R.id.imgBasket);
    txtTitle = (TextView)view.findViewById(R.id.txtActionbarTitle);
    txtUrl = (TextView)view.findViewById(R.id.txtActionbarUrl);
    layBack = (FrameLayout)view.findViewById(R.id.layBack);
    layBackListener = (FrameLayout)view.findViewById(R.id.layBackListener);
    layMenu = (FrameLayout)view.findViewById(R.id.layMenu);
    layEmptyBasket = (FrameLayout)view.findViewById(R.id.layEmptyBasket);
    layActionbarHelp = (FrameLayout)view.findViewById(R.id.layActionbarHelp);
    btnBack = (Button)view.findViewById(R.id.btnBack);
    btnBackListener = (Button)view.findViewById(R.id.btnBackListener);
    btnMenu = (Button)view.findViewById(R.id.btnMenu);
    btnEmptyBasket = (Button)view.findViewById(R.id.btnEmptyBasket);
    btnActionbarHelp = (Button)view.findViewById(R.id.btnActionbarHelp);
    btnPhotobookAccept = (Button)view.findViewById(R.id.btnPhotobookAccept);
    btnPhotobookRemove = (Button)view.findViewById(R.id.btnPhotobookRemove);
    btnPhotobookCancel = (Button)view.findViewById(R.id.btnPhotobookCancel);
    G.overrideFonts(G.context, view, "iran_sans_b");
    // Runs only after all static views are assigned, because notifyActionBar dereferences them;
    // moved above the lookups it would hit null on the first inflation.
    notifyActionBar();
    // One listener serves all eight buttons and dispatches on the clicked view's id; btnMenu has
    // no case and falls to default, so tapping it does nothing.
    View.OnClickListener clickListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View v) {

          // Every view given this listener is a Button, so the cast holds.
          switch (((Button)v).getId())
          {
            default:
              return;
            case R.id.btnBack:
              // The unbraced if covers the whole editPreOrders if/else below, and the later else
              // pairs with this if. On the pre-order fragment outside ActivitySavedProducts, back
              // asks for confirmation while editPreOrders is set, otherwise clears photo items and
              // goes back; elsewhere the crop fragment also clears photo items first and any other
              // screen just goes back.
              if ((G.currentFragmentTag.equals("FRAGMENT_PRE_ORDER")) && (!G.currentClassName.equals("ActivitySavedProducts")))

              if(G.editPreOrders)
              {
                // Captured so the dialog's anonymous listeners can reach this bar's dialogWarning.
                final CustomActionBar customAction = CustomActionBar.this;
              // A new dialog replaces any earlier one on each tap; its first listener is the
              // confirm action and its second only dismisses.
              setDialogWarning(customAction, new DialogWarning(G.currentActivity, new View.OnClickListener()
              {
                @Override
                public void onClick(View v)
                {

                  // Confirming discards the photo items, dismisses the dialog, navigates back and
                  // only then clears editPreOrders, so a later back on the pre-order screen skips
                  // the dialog.
                  ActivityEnhanced.clearPhotoItems();
                  CustomActionBar.getDialogWarning(customAction).cancelDialog();
                  G.currentActivity.onBackPressed();
                  G.editPreOrders = false;
                }
              }, new View.OnClickListener()
              {
                  @Override
                  public void onClick(View v)
                  {
                      CustomActionBar.getDialogWarning(customAction).cancelDialog();
                  }
              }));
                  // Touching outside does not dismiss it, so the choice comes from its two
                  // buttons.
                  CustomActionBar.getDialogWarning(customAction).setCanceledOnTouchOutside(false);
                  CustomActionBar.getDialogWarning(customAction).setWarningText(G.context.getString(R.string.order_back_from_preordeer));
                  CustomActionBar.getDialogWarning(customAction).setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
                  CustomActionBar.getDialogWarning(customAction).setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));

                  CustomActionBar.getDialogWarning(customAction).show();
              }
                else
                  {
                      ActivityEnhanced.clearPhotoItems();
                      G.currentActivity.onBackPressed();
                  }

                     else

            if (G.currentFragmentTag.equals("CROP_FRAGMENT"))
            {
                ActivityEnhanced.clearPhotoItems();
                G.currentActivity.onBackPressed();
            }
            else
                {
                    G.currentActivity.onBackPressed();
                }
              break;

             case R.id.btnActionbarHelp:
              // A help callback must be registered with setHelpButtonClickListener before this
              // button shows; notifyActionBar shows it only on the details screens.
              CustomActionBar.getHelpButtonClickListener().onHelpButtonClickListener();
              return;
            case R.id.btnBackListener:
              // btnBackListener replaces btnBack on the photobook and calendar screens, letting
              // the screen decide what back does instead of calling onBackPressed.
              CustomActionBar.getBackButtonClickListener().onBackButtonClickListener();
              return;
            case R.id.btnPhotobookAccept:
              // Accept, remove and cancel each forward straight to the callback set by their own
              // setter, with no dialog.
              CustomActionBar.getProductPageAcceptListener().onProductPageAcceptButtonClickListener();
              return;
            case R.id.btnPhotobookRemove:
              CustomActionBar.getProductPageRemoveListener().onProductPageRemoveButtonClickListener();
              return;
            case R.id.btnPhotobookCancel:
              CustomActionBar.getProductPageCancelListener().onProductPageCancelButtonClickListener();
              return;

              // Last case, so control leaves the switch after the dialog is shown without needing
              // a break.
              case R.id.btnEmptyBasket:
                  final CustomActionBar customActionDialog =CustomActionBar.this;
                  {
                      // Confirming dismisses the dialog before handing the clear-out to the
                      // callback registered with setListener; cancelling only dismisses.
                      setDialogWarning(customActionDialog, new DialogWarning(G.currentActivity, new View.OnClickListener()
                      {
                          @Override
                    public void onClick(View v) {

                          CustomActionBar.getDialogWarning(customActionDialog).cancelDialog();
                          CustomActionBar.getEmptyBasketListener().onEmptyBasketButtonClickListener();
                            }
                        }, new View.OnClickListener()
                    {
                          @Override
                          public void onClick(View v){


                              CustomActionBar.getDialogWarning(customActionDialog).cancelDialog();

                    }
                  }));
                      CustomActionBar.getDialogWarning(customActionDialog).setCanceledOnTouchOutside(false);
                      CustomActionBar.getDialogWarning(customActionDialog).setWarningText(G.context.getString(R.string.dialog_warning_empty_basket));
                      CustomActionBar.getDialogWarning(customActionDialog).setBtnOkText(G.context.getString(R.string.dialog_warning_delete_photo_yes));
                      CustomActionBar.getDialogWarning(customActionDialog).setBtnCancelText(G.context.getString(R.string.dialog_warning_delete_photo_no));

                      CustomActionBar.getDialogWarning(customActionDialog).show();
          }



        }

    }};
        // Wiring comes after notifyActionBar, so buttons hidden now are still wired and respond
        // once a later notifyActionBar shows them.
        btnBack.setOnClickListener(clickListener);
        btnBackListener
        .setOnClickListener(clickListener);
        btnMenu.setOnClickListener(clickListener);
        btnEmptyBasket.setOnClickListener(clickListener);
        btnActionbarHelp.setOnClickListener(clickListener);
        btnPhotobookAccept.setOnClickListener(clickListener);
        btnPhotobookRemove.setOnClickListener(clickListener);
        btnPhotobookCancel.setOnClickListener(clickListener);
  }

    // Returns the callback for btnBackListener, or null when none was set.
    public static BackButtonClickListener getBackButtonClickListener()
    {
        return btnbackClickListener;
    }
  // Recomputes the bar for the current screen from G.currentClassName and G.currentFragmentTag; it
  // must run after a bar exists, since it works only on the static views.
  public static void notifyActionBar() {
      // First hide every optional control and restore the default accept text, so nothing shown
      // for the previous screen carries over; the branches below only turn controls back on.
      txtUrl.setVisibility(View.GONE);
      layEmptyBasket.setVisibility(View.GONE);
      layBackListener.setVisibility(View.GONE);
      layActionbarHelp.setVisibility(View.GONE);
      btnPhotobookAccept.setVisibility(View.GONE);
      btnPhotobookRemove.setVisibility(View.GONE);
      btnPhotobookCancel.setVisibility(View.GONE);
      btnPhotobookAccept.setText(R.string.actionbar_photobook_page_accept);

      // The main, my-photos and basket fragments get no back button and every other screen gets
      // one; layMenu is hidden in both branches, so it never shows here.
      if ((G.currentFragmentTag.equals("FRAGMENT_MAIN")) || (G.currentFragmentTag.equals("FRAGMENT_MY_PHOTOS")) || (G.currentFragmentTag.equals("FRAGMENT_BASKET")))
    {
        layBack.setVisibility(View.GONE);
        layMenu.setVisibility(View.GONE);
    }
      else

      {
          layBack.setVisibility(View.VISIBLE);
          layMenu.setVisibility(View.GONE);
      }

      // Class names are checked first and take precedence; fragment tags choose the title only
      // when no class branch matched.
      if (G.currentClassName.equals("ActivityMyPhotos"))
    {
        layBack.setVisibility(View.GONE);
        // The unbraced if governs the if/else below, so a title is set only on these three
        // fragments: timeline when G.action equals 3522, my photos otherwise; other fragments keep
        // the previous title.
        if ((G.currentFragmentTag.equals("FRAGMENT_MY_PHOTOS")) || (G.currentFragmentTag.equals(G.FRAGMENT_FOLDERS)) || (G.currentFragmentTag.equals(G.FRAGMENT_TIMELINE)))
        if (G.action == 3522)
            notifyTitle(R.string.actionbar_timeline);
        else
        {
            notifyTitle(R.string.actionbar_my_photos);
        }
    }
      else if (G.currentClassName.equals("ActivityOrder"))
          notifyTitle(R.string.actionbar_order_select_photo);
      else if (G.currentClassName.equals("ActivityNotificationsList"))
          notifyTitle(R.string.actionbar_inbox);
      else if (G.currentClassName.equals("ActivityOffers"))
          notifyTitle(R.string.actionbar_offers);
      else if (G.currentClassName.equals("ActivityInvite"))
          notifyTitle(R.string.actionbar_invite);
      else if (G.currentClassName.equals("ActivityOrdersTracking"))
          notifyTitle(R.string.actionbar_orders_tracking);
      else if (G.currentClassName.equals("ActivityAddressesList"))
          notifyTitle(R.string.actionbar_address_select);
      else if (G.currentClassName.equals("ActivityIntroduceProduct"))
          layBack.setVisibility(View.VISIBLE);
      else if (G.currentClassName.equals("ActivitySavedProducts"))
          notifyTitle(R.string.actionbar_savedProducts);
      else if (G.currentClassName.equals("ActivityPhotobookPageDetails")) {
          // The details screens swap the plain back for the callback-driven back and add help and
          // accept, so back, help and accept callbacks must all be registered there.
          layBack.setVisibility(View.GONE);
          layActionbarHelp.setVisibility(View.VISIBLE);
          layBackListener.setVisibility(View.VISIBLE);
          notifyTitle(R.string.actionbar_photobook_page_details);
          btnPhotobookAccept.setVisibility(View.VISIBLE);
      }
      else if (G.currentClassName.equals("ActivityPhotobookPages"))
      {
          layBack.setVisibility(View.GONE);
          layBackListener.setVisibility(View.VISIBLE);
          notifyTitle(R.string.actionbar_photobook_pages);
          btnPhotobookRemove.setVisibility(View.VISIBLE);
      }
      else if (G.currentClassName.equals("ActivityPhotobookPagesRemoveMode"))
      {
          // Remove mode shows no back control at all; the cancel button is the only way out
          // offered here.
          layBack.setVisibility(View.GONE);
          layBackListener.setVisibility(View.GONE);
          notifyTitle(R.string.actionbar_photobook_page_remove_mode);
          btnPhotobookCancel.setVisibility(View.VISIBLE);
      }
      else if (G.currentClassName.equals("ActivityCalendarPages"))
      {
          layBack.setVisibility(View.GONE);
          layBackListener.setVisibility(View.VISIBLE);
          notifyTitle(R.string.actionbar_calendar_pages);
      }
      else if (G.currentClassName.equals("ActivityCalendarPageDetails"))
      {
          layBack.setVisibility(View.GONE);
          layActionbarHelp.setVisibility(View.VISIBLE);
          layBackListener.setVisibility(View.VISIBLE);
          notifyTitle(R.string.actionbar_calendar_page_details);
          btnPhotobookAccept.setVisibility(View.VISIBLE);
      }
      else if (G.currentClassName.equals("ActivitySinglePageProductTemplates"))
          notifyTitle(R.string.actionbar_single_page_product_templates_title);
      else if (G.currentClassName.equals("ActivitySinglePageProductDetails"))
      {
          notifyTitle(R.string.actionbar_single_page_product_details_title);
          layActionbarHelp.setVisibility(View.VISIBLE);
          // Only this screen changes the accept label; the reset at the top of the method restores
          // the default for every other screen.
          btnPhotobookAccept.setText(R.string.actionbar_single_page_product_details_accept);
          btnPhotobookAccept.setVisibility(View.VISIBLE);
      }
      else
      {
          // Reached when the class matched none of the names above; a tag not listed here leaves
          // the title as it was.
          if (G.currentFragmentTag.equals("FRAGMENT_MAIN"))
              notifyTitle(R.string.actionbar_home);
          else if (G.currentFragmentTag.equals("FRAGMENT_BASKET"))
          {
              // Empty-basket is offered only for a non-empty basket: with a count of 3 it shows,
              // with 0 it stays hidden from the reset above.
              if (AppConfig.getBasketCount() != 0)
              {
                  layEmptyBasket.setVisibility(View.VISIBLE);
              }
              notifyTitle(R.string.actionbar_basket);
          }
          else if (G.currentFragmentTag.equals("FRAGMENT_OFFER"))
              notifyTitle(R.string.actionbar_offer);
          else if (G.currentFragmentTag.equals("FRAGMENT_USER_ACCOUNT"))
              notifyTitle(R.string.actionbar_user_account);
          else if (G.currentFragmentTag.equals("FRAGMENT_LAW"))
              notifyTitle(R.string.actionbar_law);
          else if (G.currentFragmentTag.equals("FRAGMENT_ABOUT_US"))
              notifyTitle(R.string.actionbar_about_us);
          else if (G.currentFragmentTag.equals("FRAGMENT_CHASSIS"))
              notifyTitle(R.string.actionbar_select_size_chassis);
          else if (G.currentFragmentTag.equals("FRAGMENT_MAGNET"))
              notifyTitle(R.string.actionbar_select_size_magnet);
          else if (G.currentFragmentTag.equals("FRAGMENT_PHOTO_PRINT"))
              notifyTitle(R.string.actionbar_select_size_photo_print);
          else if (G.currentFragmentTag.equals("FRAGMENT_POLORAID"))
              notifyTitle(R.string.actionbar_select_size_poloraid);
          else if (G.currentFragmentTag.equals("FRAGMENT_PROFILE"))
              notifyTitle(R.string.actionbar_profile);
          else if (G.currentFragmentTag.equals("FRAGMENT_CHANGE_PASSWORD"))
              notifyTitle(R.string.actionbar_change_password);
          else if (G.currentFragmentTag.equals("FRAGMENT_ADDRESS_EDIT"))
              notifyTitle(R.string.actionbar_address_edit);
          else if (G.currentFragmentTag.equals("FRAGMENT_ADDRESS_ADD"))
              notifyTitle(R.string.actionbar_address_add);
          else if (G.currentFragmentTag.equals("FRAGMENT_PRE_ORDER"))
              notifyTitle(R.string.actionbar_order_preview);
          else if (G.currentFragmentTag.equals("FRAGMENT_ORDER_DETAIL"))
              notifyTitle(R.string.register_order);
          else if (G.currentFragmentTag.equals("FRAGMENT_FINAL_ORDER"))
              notifyTitle(R.string.actionbar_order_final);
          else if (G.currentFragmentTag.equals("FRAGMENT_PAYMENT"))
              notifyTitle(R.string.actionbar_payment);
          else if (G.currentFragmentTag.equals("FRAGMENT_TERM_OF_USE"))
              notifyTitle(R.string.actionbar_term_of_use);
          else if (G.currentFragmentTag.equals("FRAGMENT_AXPRINT"))
              notifyTitle(R.string.actionbar_axprint);
      }
  }
  // Both notifyTitle overloads write to the static title view, so they change the bar inflated
  // last; this one takes a string resource id.
  public static void notifyTitle(int resId){
      txtTitle.setText(resId);
  }

  public static void notifyTitle(String title)
  {
    txtTitle.setText(title);
  }

    public static void setBackButtonClickListener(BackButtonClickListener listener)
    {
        btnbackClickListener = listener;
    }

    public static void setHelpButtonClickListener(HelpButtonClickListener help){
        btnhelpClickListener =help;
    }
    public static HelpButtonClickListener getHelpButtonClickListener(){
        return btnhelpClickListener;
    }

  public static void setListener(ButtonClickListener listener)
  {
    btnClickListener = listener;
  }
    public static ButtonClickListener getEmptyBasketListener(){
        return btnClickListener;
    }
    public static void setProductPageAcceptListener(ProductPageAcceptButtonClickListener listener)
    {
        btnproductPageAcceptClickListener = listener;
    }

    public static ProductPageAcceptButtonClickListener getProductPageAcceptListener()
    {
        return btnproductPageAcceptClickListener;
    }

    public static void setProductPageRemoveListener(ProductPageRemoveButtonClickListener listener)
    {
        btnproductPageRemoveClickListener = listener;
    }

    public static ProductPageRemoveButtonClickListener getProductPageRemoveListener()
    {
        return btnproductPageRemoveClickListener;
    }

    public static void setProductPageCancelListener(ProductPageCancelButtonClickListener listener)
    {
        btnproductPageCancelClickListener = listener;
    }

    public static ProductPageCancelButtonClickListener getProductPageCancelListener()
    {
        return btnproductPageCancelClickListener;
    }

    // Static accessors over the per-instance dialog field, used by initView's anonymous listeners
    // through the captured bar.
    public static DialogWarning getDialogWarning(CustomActionBar c)
    {
        return c.dialogWarning;
    }
    // Returns the dialog it stores, so a caller can assign and use it in one expression.
    public static DialogWarning setDialogWarning(CustomActionBar c,DialogWarning dialog)
    {
        c.dialogWarning = dialog;
        return dialog;
    }

    // Each callback interface has one no-argument method, invoked by initView's click handler for
    // its own button.
    public static abstract interface ProductPageRemoveButtonClickListener
    {
        public abstract void onProductPageRemoveButtonClickListener();
    }

    public static abstract interface ProductPageCancelButtonClickListener
    {
        public abstract void onProductPageCancelButtonClickListener();
    }

    public static abstract interface ProductPageAcceptButtonClickListener
    {
        public abstract void onProductPageAcceptButtonClickListener();
    }

    public static abstract interface HelpButtonClickListener {
        public abstract void onHelpButtonClickListener();
    }
  public static abstract interface BackButtonClickListener
  {
    public abstract void onBackButtonClickListener();
  }
  // Its only method is the empty-basket confirmation callback, registered through setListener and
  // read through getEmptyBasketListener.
  public static abstract interface ButtonClickListener
  {
    public abstract void onEmptyBasketButtonClickListener();
  }
}
