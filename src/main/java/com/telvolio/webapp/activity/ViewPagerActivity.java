/*
 * Shows a swipeable full-screen gallery of images whose sources arrive in a Bundle stored under
 * the intent extra "bundle", together with optional titles, a start index and an orientation code.
 * onCreate reads those values, applies the requested orientation and gives the image count to an
 * inner PagerAdapter. The adapter inflates one zoomable PhotoView page per position and loads that
 * page's source with Glide. A page-change listener keeps the "n/total" counter and the title line
 * in step with the selected page, and the back icon finishes the activity.
 */
package com.telvolio.webapp.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.views.image.PhotoView;

import java.util.ArrayList;

public class ViewPagerActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private Bundle bundle;
    /**
     * Image sources read from "list_image", one per page; their count is copied into imageCount
     * once in onCreate.
     */
    ArrayList<String> imageList;
    /**
     * Optional titles read from "image_titles", indexed by page position; when the list is null
     * the title view is left untouched. When it is present it is read at every selected position,
     * so it needs at least as many entries as imageList.
     */
    ArrayList<String> imageTitles;
    /**
     * Holds whichever view createPage inflated last, which need not be the page on screen because
     * ViewPager also builds neighbouring pages.
     */
    private View currentItemView;
    /**
     * Page count reported by getCount; it is set only once, so later changes to imageList are not
     * reflected.
     */
    private int imageCount;
    private int startIndex;
    private TextView indexText;
    private TextView titleText;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        //设置视图方向
        bundle = getIntent().getBundleExtra("bundle");
        String orientation = bundle.getString("orientation");
        // Only the codes "1", "2" and "3" change the orientation; any other value, including null,
        // keeps the default.
        if ("1".equals(orientation)){
            //PORTRAIT 竖屏   LANDSCAPE 横屏  SENSOR 根据重力变换朝向
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if ("2".equals(orientation)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if ("3".equals(orientation)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        indexText = (TextView) findViewById(R.id.imageIndex);
        titleText = (TextView) findViewById(R.id.imageTitle);
        backButton =(ImageView) findViewById(R.id.imageBack);
        // The back icon is looked up by resource name from the app configuration, which is the
        // same setting the web page's navigation bar uses.
        backButton.setImageResource(ResourceUtils.getResourceId(this,
                AppConfig.getInstance(this).navBackIcon));
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        //获取传递的参数
        imageList = bundle.getStringArrayList("list_image");
        imageTitles = bundle.getStringArrayList("image_titles");
        startIndex = bundle.getInt("index");

        // imageList must be present here; its size drives both getCount and the denominator of the
        // counter.
        imageCount = imageList.size(); //获取数量
        viewPager.setAdapter(new ImagePagerAdapter());
        // setCurrentItem runs after setAdapter because the index can only be applied once pages
        // exist. ViewPager clamps an out-of-range index, which is why the counter below reads
        // getCurrentItem rather than startIndex.
        viewPager.setCurrentItem(startIndex);
        // Set by hand because the listener is attached afterwards and does not report this first
        // selection; for start index 2 of 5 images it shows "3/5".
        indexText.setText((viewPager.getCurrentItem() + 1) + "/" + imageCount);
        if (imageTitles!=null){
            titleText.setText(imageTitles.get(viewPager.getCurrentItem()));
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so position 1 shows "2/5" when there are five images.
                indexText.setText((position+1)+"/"+imageCount);
                if (imageTitles!=null){
                    titleText.setText(imageTitles.get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        //返回按钮点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The page objects are the inflated views themselves, so isViewFromObject compares by identity
     * and destroyItem removes the object directly from the container.
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            return imageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * 创建每一页的视图
         */
        public View createPage(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(ViewPagerActivity.this);
            // Inflated without a parent, so the size comes from the MATCH_PARENT params given to
            // addView below rather than from the item layout's root.
            currentItemView = inflater.inflate(R.layout.viewpager_item, null);
            PhotoView imageView = (PhotoView) currentItemView.findViewById(R.id.imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.enable();
            // Binding Glide to the activity ties the load to the activity's lifecycle.
            Glide.with(ViewPagerActivity.this).load(imageList.get(position)).into(imageView);
            // The page has to be added to the container here, because ViewPager only keeps the
            // returned object and depends on destroyItem to remove it later.
            container.addView(currentItemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return currentItemView;
        }
    }
}
