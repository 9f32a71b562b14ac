/*
 * Supplies ViewPager pages, one per song in the given live results, each showing that song's CD
 * image. The page count follows the current size of the results. Each page is inflated, added to
 * the container and returned as its own key object, and destroyItem removes that same view.
 */
package com.valdavio.bhairavarkavasam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;

import io.realm.RealmResults;

import java.util.Objects;

public class ViewPagerAdapter extends PagerAdapter {

    Context context;
    LayoutInflater mLayoutInflater;
    private RealmResults<SongsModelRealm> songsModelRealms;

    public ViewPagerAdapter(Context context, RealmResults<SongsModelRealm> songsModelRealms) {
        this.context = context;
        this.songsModelRealms = songsModelRealms;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return songsModelRealms.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object is the page view itself, so identity comparison suffices. The cast
        // requires the root of list_item_cd to be a ConstraintLayout.
        return view == ((ConstraintLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = mLayoutInflater.inflate(R.layout.list_item_cd, container, false);
        // The tag includes the position, so page 3 can be found with findViewWithTag("tag3").
        item.setTag("tag"+position);
        SimpleDraweeView simpleDraweeView = item.findViewById(R.id.cd);
        // Fresco loads the image from the cdImage string of the song at this position.
        simpleDraweeView.setImageURI(songsModelRealms.get(position).getCdImage());
        Objects.requireNonNull(container).addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ConstraintLayout) object);
    }
}
