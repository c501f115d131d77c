/*
 * Supplies ViewPager pages that each show an image and a description. instantiateItem inflates a
 * fresh page, adds it to the container and returns the view itself as the page key. destroyItem
 * removes that same view, and isViewFromObject matches pages by equality. The imageView and
 * descriptionView fields point only at the page created most recently.
 */
package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import application.G;

import com.axprint.app.R;

import java.util.ArrayList;

import models.IntroduceProduct;

public class AdapterIntroduceProduct extends PagerAdapter {

    public ImageView imageView;
    public TextView descriptionView;
    public ArrayList<IntroduceProduct> items;

    public AdapterIntroduceProduct(ArrayList<IntroduceProduct> list) {
        items = list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent because the page is added to the container by hand below.
        View view = G.inflater.inflate(R.layout.adapter_introduce_product, null);
        imageView = (ImageView) view.findViewById(R.id.imgIntroduce);
        descriptionView = (TextView) view.findViewById(R.id.txtIntroduce);
        G.overrideFonts(G.context, view, "iran_sans");
        descriptionView.setText(items.get(position).getDescription());
        // getPicUrl is used as a drawable resource id, not a URL.
        imageView.setImageResource(items.get(position).getPicUrl());
        // The image height is forced to G.screenWidth pixels.
        imageView.getLayoutParams().height = G.screenWidth;
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
