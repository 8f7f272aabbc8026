/*
 * Pages through event images in a ViewPager, inflating one item per image URL and showing a play
 * icon when the video URL at the same index is non-null. A bitmap passed to setImgBmp is shown on
 * the page that is current the next time that page is instantiated. The bitmap is then dropped, so
 * later pages load only from their URLs.
 */
package com.galvaria.ui.eventdetails;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvaria.R;
import com.galvaria.ui.widget.NetworkImageView;

class ImagePagerAdapter extends PagerAdapter {

    /**
     * Must be at least as long as imgUrls, since it is indexed by the same page position.
     */
    private final String[] imgUrls;
    private final String[] videoUrls;
    private final View.OnClickListener onImageClickListener;
    private Bitmap imgBmp;
    private final ViewPager viewPager;

    public ImagePagerAdapter(String[] imgUrls,
                             String[] videoUrls,
                             ViewPager viewPager,
                             View.OnClickListener onImageClickListener) {
        super();

        this.imgUrls = imgUrls;
        this.onImageClickListener = onImageClickListener;
        this.viewPager = viewPager;
        this.videoUrls = videoUrls;
    }

    public void setImgBmp(Bitmap imgBmp) {

        this.imgBmp = imgBmp;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(container.getContext())
                                      .inflate(R.layout.list_event_overview_item, container, false);
        NetworkImageView imgView = (NetworkImageView) itemView.findViewById(R.id.eventItemImg);
        imgView.setTag("img" + position);
        imgView.setAspectRatio(1.6648649f);
        imgView.setImageUrl(imgUrls[position], false);
        if (imgBmp != null && position == viewPager.getCurrentItem()) {
            imgView.setImageBitmap(imgBmp);
            // Cleared so the bitmap is used for one page only.
            imgBmp = null;
        }
        imgView.setOnClickListener(onImageClickListener);
        itemView.findViewById(R.id.playVideoIcon)
                .setVisibility(videoUrls[position] != null ?
                               View.VISIBLE :
                               View.GONE);
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null image array gives an empty pager.
        return imgUrls == null ? 0 : imgUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, and View.equals is identity, so
        // this matches only that page.
        return view.equals(o);
    }
}
