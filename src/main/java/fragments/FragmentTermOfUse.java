/*
 * Shows the terms-of-use intro text with its link phrase colored blue, and opens the terms page in
 * a browser or app when the text is tapped.
 */
package fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import application.AppConfig;
import application.G;

import com.axprint.app.R;

import controllers.CustomActionBar;

public class FragmentTermOfUse extends Fragment {
    private TextView txtTermOfUse;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_term_of_use, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        G.currentFragmentTag = this.getTag();

        CustomActionBar.notifyActionBar();
        txtTermOfUse = view.findViewById(R.id.txtTermOfUse);

        SpannableStringBuilder ssb = new SpannableStringBuilder(G.context.getString(R.string.axprint_term_of_use_pre));
        ForegroundColorSpan fcs = new ForegroundColorSpan(G.context.getResources().getColor(R.color.colorTextBlue));
        StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
        // Finds where the link phrase starts inside the intro string and colors from there for the
        // phrase's length. For example, with intro "Read the terms" and link "terms", the index is
        // 9 and the span covers 9 to 14.
        int indexOfPre = G.context.getString(R.string.axprint_term_of_use_pre).indexOf(G.context.getString(R.string.axprint_term_of_use_pre_link));
        // SPAN_INCLUSIVE_INCLUSIVE means text inserted at either edge of the phrase also takes the
        // blue color.
        ssb.setSpan(fcs, indexOfPre, indexOfPre + G.context.getString(R.string.axprint_term_of_use_pre_link).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        txtTermOfUse.setText(ssb);

        // The click is handled on the whole TextView, not only on the colored phrase, so a tap
        // anywhere in the text opens the terms.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView textView = (TextView) view;
                switch (textView.getId()) {
                    case R.id.txtTermOfUse:
                        // Hands the terms page address to AppConfig.openIntentOrSite with an empty
                        // second argument, passing the same address as both the URI and the
                        // fallback site.
                        AppConfig.openIntentOrSite(getActivity(), Uri.parse("http://www.company.example/Terms/"), "", "http://www.company.example/Terms/");
                        break;
                }
            }
        };
        txtTermOfUse.setOnClickListener(onClickListener);
    }
}
