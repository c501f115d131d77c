/*
 * Shows the outcome of a payment, or sends the user off to pay in an external browser. The mode
 * depends on the URL passed to the single-argument factory: a URL carrying the printshop appback
 * marker is parsed for a result flag and an order id, which fill in the success layout. Any other
 * case, including creation through the three-argument factory, builds a payment page address from
 * the user and shopping card ids and closes the current activity. paymentResult, set while
 * parsing, later decides where the button leads.
 */
package fragments;

import activities.ActivityMain;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import application.AppConfig;
import application.G;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.axprint.app.R;

import controllers.CustomActionBar;

import utils.HandlerUrl;

public class FragmentPayment extends Fragment{

  public CustomActionBar actionBar;
  public WebView webView;
  public LinearLayout successLayout;
  public ImageView logoImage;
  public TextView messageText;
  public LinearLayout orderIdLayout;
  public TextView orderIdText;
  public Button goToAppButton;

  public int userId;
  public int shoppingCardId;
  public String paymentUrl = "";
  public String paymentResult = "";

  /**
   * Stores the ids under the keys that onCreate reads back; a URL_PAYMENT is not set here, so a
   * fragment made this way always takes the browser branch in onViewCreated.
   */
  public static FragmentPayment newInstance(int shopping_card_id, int user_id, String total_price) {
    FragmentPayment fragmentPayment = new FragmentPayment();

    Bundle bundle = new Bundle();
    bundle.putInt("SOPPING_CARD_ID", shopping_card_id);
    bundle.putInt("USER_ID", user_id);
    bundle.putString("TOTAL_PRICE", total_price);
    fragmentPayment.setArguments(bundle);

    return fragmentPayment;
  }

  /**
   * Used when the app comes back from the payment page with a result URL; userId and
   * shoppingCardId stay 0 in this case.
   */
  public static FragmentPayment newInstance(String urlPayment) {
      FragmentPayment fragmentPayment = new FragmentPayment();

      Bundle bundle = new Bundle();
      bundle.putString("URL_PAYMENT", urlPayment);
      fragmentPayment.setArguments(bundle);

      return fragmentPayment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Each key is checked on its own, so either factory's bundle works; keys that are absent leave
    // the field defaults (0, or an empty URL).
    if (getArguments() != null) {
      if(getArguments().containsKey("SOPPING_CARD_ID")) {
        shoppingCardId = getArguments().getInt("SOPPING_CARD_ID");
      }
      if(getArguments().containsKey("USER_ID")) {
        userId = getArguments().getInt("USER_ID");
      }
      if(getArguments().containsKey("TOTAL_PRICE")) {
        getArguments().getString("TOTAL_PRICE");
      }
      if(getArguments().containsKey("URL_PAYMENT")){
        paymentUrl = getArguments().getString("URL_PAYMENT");
      }
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_payment,container,false);
  }

  @Override
  public void onDetach() {

    super.onDetach();

    System.gc();
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Records this fragment's tag before the action bar is refreshed.
    G.currentFragmentTag = getTag();

    CustomActionBar.notifyActionBar();

    actionBar = view.findViewById(R.id.actionBar);
    webView = view.findViewById(R.id.webView);
    successLayout = view.findViewById(R.id.laySuccess);
    logoImage = view.findViewById(R.id.imgLogo);
    messageText = view.findViewById(R.id.txtMessage);
    orderIdLayout = view.findViewById(R.id.layOrderId);
    orderIdText = view.findViewById(R.id.txtOrderId);
    goToAppButton = view.findViewById(R.id.btnGoToApp);

    View.OnClickListener onClickListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {

        // The only listener target is the go-to-app button; a result other than "1" (failure or
        // unset) returns to ActivityMain with the basket fragment requested, while success opens
        // the default screen.
        if(((Button) view).getId() == R.id.btnGoToApp) {
          if(!paymentResult.equals("1")) {
            Intent intent = new Intent(getActivity(), ActivityMain.class);
            intent.putExtra("FRAGMENT","FRAGMENT_BASKET");
            getActivity().startActivity(intent);
            getActivity().finish();
          }

          else {
            getActivity().startActivity(new Intent(getActivity(), ActivityMain.class));
            getActivity().finish();
          }
        }
      }
    };

    goToAppButton.setOnClickListener(onClickListener);

    // A result URL replaces the page's chrome with the result layout; the shared action bar URL
    // field is hidden as well.
    if (paymentUrl.contains("printshop://appback?R=BackToApp&Msg=")) {
      actionBar.setVisibility(View.GONE);
      webView.setVisibility(View.GONE);
      CustomActionBar.txtUrl.setVisibility(View.GONE);
      successLayout.setVisibility(View.VISIBLE);

      //0 : ناموفق
      //1 : موفق
      String txtMessage = paymentUrl.substring(paymentUrl.lastIndexOf("Msg=") + 4, paymentUrl.lastIndexOf("Msg=") + 5);
      // Takes exactly the one character after the last "Msg=", so at least one character must
      // follow it; for "...Msg=1&OrderId=123" this yields "1".
      paymentResult = txtMessage;

      String txtOrderId = "";

      if(paymentUrl.contains("OrderId")) {
        // Everything after the last "OrderId=" is the id, so it must be the final parameter; the
        // example above gives "123".
        txtOrderId = paymentUrl.substring(paymentUrl.lastIndexOf("OrderId=") + 8, paymentUrl.length());
      }

      // Cleared so that the result is parsed only once.
      paymentUrl = "";

      if(txtMessage.equals("1")) {
        orderIdLayout.setVisibility(View.VISIBLE);
        orderIdText.setText(txtOrderId);

        // Set Basket Count to 0
        AppConfig.setBasketCount(0);

        // Adjust App Event
        Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN"));
      }

      else {
        // On failure the order id row is hidden and the logo, message and button text switch to
        // the error and back-to-basket versions.
        orderIdLayout.setVisibility(View.GONE);
        logoImage.setImageResource(R.drawable.ic_sad);
        messageText.setText(R.string.order_payment_error);
        goToAppButton.setText(R.string.payment_go_to_basket);
      }
    }

    else {
      // For user 5 and card 12 this gives BASE_URL + "/Json/Payment.aspx?U=5&C=12"; the page opens
      // through an ACTION_VIEW intent, and the current activity is then finished.
      String address = String.format(HandlerUrl.BASE_URL + "/Json/Payment.aspx?U=%d&C=%d", userId, shoppingCardId);

      Intent viewIntent = new Intent("android.intent.action.VIEW",
              Uri.parse(address));
      G.currentActivity.startActivity(viewIntent);
      G.currentActivity.finish();
    }
  }
}
