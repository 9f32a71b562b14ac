/*
 * Binds the activity's row list to RecyclerView rows: a null entry becomes a native-ad row and any
 * other entry becomes a song row. The activity supplies data through changeData and receives taps
 * through onItemClickListener. Song rows show a playing indicator taken from MusicReceiver's
 * static state.
 */
package com.valdavio.bhairavarkavasam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.holder>{
    Interfaces.onItemClickListener listener;
    Context context;
    /**
     * Shared with the activity by reference, so the activity's inserts and removals appear after
     * the next notify.
     */
    List<SongsModel> list;
    private List<NativeAd> nativeAds;



    /**
     * View type for ad rows; song rows use 0.
     */
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;


    public ListAdapter(Context context, Interfaces.onItemClickListener listener){
        this.listener = listener;
        this.context = context;

    }
    /**
     * Stores the caller's lists by reference and redraws every row.
     */
    public void changeData(List<SongsModel> list, List<NativeAd> nativeAds){
        this.list = list;
        this.nativeAds = nativeAds;
        notifyDataSetChanged();
    }

    /**
     * Holds the views of both row layouts; any id missing from the inflated layout leaves its
     * field null, such as adView in a song row.
     */
    static class holder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView title, singer, album;
        ConstraintLayout root;
        SimpleDraweeView imageView;
        Interfaces.onItemClickListener listener;
        Space space,spaceBottom;
        Group group;
        NativeAdView adView;
        public holder(@NonNull View itemView, Interfaces.onItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            imageView = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            album = itemView.findViewById(R.id.album);
            singer = itemView.findViewById(R.id.singer);
            group = itemView.findViewById(R.id.group);
            root = itemView.findViewById(R.id.root);
            space = itemView.findViewById(R.id.topSpace);
            spaceBottom = itemView.findViewById(R.id.bottomSpace);
            adView = itemView.findViewById(R.id.ad_view);
            root.setOnClickListener(this);

        }
        @Override
        public void onClick(View v) {
            // Reports the row index including ad rows, which matches the activity's list and not a
            // Realm index.
            listener.onItemClicked(getAdapterPosition());
        }
    }

    /**
     * Inflates the ad layout for type 1 and the song layout for any other type.
     */
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        if (viewType == UNIFIED_NATIVE_AD_VIEW_TYPE){
            view = inflater.inflate(R.layout.list_item_ad, parent, false);
        }else {
            view = inflater.inflate(R.layout.list_item_albumn, parent, false);
        }
        return new holder(view,listener);
    }

    @Override
    public void onBindViewHolder(@NonNull holder holder, int position) {

        // For an ad row the entry is null and model goes unused.
        SongsModel model = list.get(position);
        // With no ads loaded, for example after removeAds cleared them, the ad view is destroyed
        // and the row is left unbound.
        if (holder.getItemViewType() == UNIFIED_NATIVE_AD_VIEW_TYPE){
            if (nativeAds == null || nativeAds.size()<1) {
                holder.adView.destroy();
                return;
            }
            // Each asset view is registered with the NativeAdView before the ad is attached. Every
            // ad row shows the first loaded ad, so the other ads in the list are never displayed
            // here.
            holder.adView.setHeadlineView(holder.adView.findViewById(R.id.ad_headline));
            holder.adView.setBodyView(holder.adView.findViewById(R.id.ad_body));
            holder.adView.setCallToActionView(holder.adView.findViewById(R.id.ad_call_to_action));
            holder.adView.setIconView(holder.adView.findViewById(R.id.ad_app_icon));
            holder.adView.setPriceView(holder.adView.findViewById(R.id.ad_price));
            holder.adView.setStarRatingView(holder.adView.findViewById(R.id.ad_stars));
            holder.adView.setStoreView(holder.adView.findViewById(R.id.ad_store));
            holder.adView.setAdvertiserView(holder.adView.findViewById(R.id.ad_advertiser));

            ((TextView) holder.adView.findViewById(R.id.ad_headline)).setText(nativeAds.get(0).getHeadline());
            MediaView mediaView = holder.adView.findViewById(R.id.ad_media);
            holder.adView.setMediaView(mediaView);
            holder.adView.getMediaView().setMediaContent(nativeAds.get(0).getMediaContent());
            // Each optional asset the ad lacks is hidden. The icon uses GONE, and the other assets
            // use INVISIBLE, which keeps their space in the layout.
            if (nativeAds.get(0).getBody() == null) {
                holder.adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                holder.adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) holder.adView.getBodyView()).setText(nativeAds.get(0).getBody());
            }
            if (nativeAds.get(0).getCallToAction() == null) {
                holder.adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                holder.adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) holder.adView.getCallToActionView())
                        .setText(nativeAds.get(0).getCallToAction());
            }
            if (nativeAds.get(0).getIcon() == null) {
                holder.adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) holder.adView.getIconView())
                        .setImageDrawable(nativeAds.get(0).getIcon().getDrawable());
                holder.adView.getIconView().setVisibility(View.VISIBLE);
            }
            if (nativeAds.get(0).getPrice() == null) {
                holder.adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                holder.adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) holder.adView.getPriceView()).setText(nativeAds.get(0).getPrice());
            }
            if (nativeAds.get(0).getStore() == null) {
                holder.adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                holder.adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) holder.adView.getStoreView()).setText(nativeAds.get(0).getStore());
            }
            if (nativeAds.get(0).getStarRating() == null) {
                holder.adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) holder.adView.getStarRatingView())
                        .setRating(nativeAds.get(0).getStarRating().floatValue());
                holder.adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            if (nativeAds.get(0).getAdvertiser() == null) {
                holder.adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) holder.adView.getAdvertiserView())
                        .setText(nativeAds.get(0).getAdvertiser());
                holder.adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // The ad is attached last, after all its asset views are filled.
            holder.adView.setNativeAd(nativeAds.get(0));
            return;
        }
        // For a song row, the indicator group shows only when the row's id equals
        // MusicReceiver.position and the player is playing and ready; for example, id "2" shows it
        // at position 2.
        holder.title.setText(model.getSong());
        holder.singer.setText("Artist : " + model.getSinger());
        holder.album.setText("Album : " + model.getAlbum());
        holder.imageView.setImageURI(model.getAlbumImage());
        if (String.valueOf(MusicReceiver.position).equals(model.getId()) && MusicReceiver.isPlaying()
                && MusicReceiver.state == Player.STATE_READY){
            holder.group.setVisibility(View.VISIBLE);
        }else
            holder.group.setVisibility(View.GONE);
    }

    /**
     * A null entry marks an ad row of type 1, and any song model gives type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (list.get(position) == null)
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        return 0;
    }

    /**
     * Returns zero until changeData has supplied a list.
     */
    @Override
    public int getItemCount() {
        return list!=null?list.size():0;
    }

}
