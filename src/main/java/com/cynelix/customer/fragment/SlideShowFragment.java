/*
 * A full-screen slide show that cycles through the chosen slide layouts on a timer and leads to
 * the signup and rewards screens. onCreateView reads the interval and its unit from Pref and
 * builds the page list from the saved image numbers. It then schedules a Timer whose task posts a
 * page advance to the main thread through a Handler; onDestroyView cancels the Timer. Each page's
 * buttons replace this fragment with FragmentAddCustomer or RewardFragment. A touch on v1, v2, v3
 * and v4 at once, counted in onTouch, reopens the drawer and opens FragmentAddCustomer with false.
 */
package com.cynelix.customer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cynelix.customer.R;
import com.cynelix.customer.activity.MainActivity;
import com.cynelix.customer.utils.Pref;

import java.util.Timer;
import java.util.TimerTask;

public class SlideShowFragment extends Fragment implements View.OnTouchListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private MyViewPagerAdapter myViewPagerAdapter;
    private int[] layouts;
    private View rootView;
    private View v1, v2, v3, v4;
    private ViewPager viewPager;
    ActionBar ab;
    Animation animation;

    /**
     * Index of the page the timer showed last. Only Update changes it, so after a manual swipe the
     * next tick still moves to the page after the last timed one.
     */
    int currentPage = 0;
    Timer timer;
    /**
     * Slide interval in milliseconds, computed in onCreateView from the saved number and unit.
     */
    long PERIOD_MS ;
    /**
     * Delay before the first automatic page change.
     */
    final long DELAY_MS = 500;
    private static int NUM_PAGES = 0;
    String timeUnit;
    /**
     * Number of the v1 to v4 views currently pressed, kept by onTouch.
     */
    private int counter = 0;

    public SlideShowFragment() {
    }

    public static SlideShowFragment newInstance(String param1, String param2) {
        SlideShowFragment fragment = new SlideShowFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_slide_show, container, false);

        // The settings screen saves the number, for example "30", and the full spinner label, for
        // example "30 Sec"; with nothing saved, the defaults give 10 seconds.
        PERIOD_MS = Long.parseLong(Pref.getValue(getActivity(), getString(R.string.pref_time_delay),"10"));
        timeUnit = Pref.getValue(getActivity(), getString(R.string.pref_time_delay_unit),"10 Sec");

        // "30" with "30 Sec" gives 30000 ms. "2" with "2 Min" gives 2 * 60 * 1000 = 120000 ms. A
        // unit containing neither word gives 10000 ms, whatever the number.
        if (timeUnit.contains("Sec")){
            PERIOD_MS =PERIOD_MS * 1000;
        }else if (timeUnit.contains("Min")){
            PERIOD_MS =PERIOD_MS *60*1000;
        }else {
            PERIOD_MS =10*1000;
        }
        mappingWidget();
        showFullScreen();

        return rootView;
    }

    private void mappingWidget() {
        v1 = rootView.findViewById(R.id.v1);
        // At first only v1 listens; onTouch attaches the listener to v2 to v4 while v1 is pressed.
        v1.setOnTouchListener(this);
        v2 = rootView.findViewById(R.id.v2);
        v3 = rootView.findViewById(R.id.v3);
        v4 = rootView.findViewById(R.id.v4);

        viewPager = rootView.findViewById(R.id.view_pager);
        ab = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // Comma-separated image numbers saved by the settings screen, for example "1,3".
        String imgStr = Pref.getValue(getActivity(), getString(R.string.pref_img_number), "");
        String[] list = null;
        if (!imgStr.isEmpty()) {
            list = imgStr.split(",");
        }
        // Nothing saved means all three slide layouts are shown in order.
        if (list == null || list.length == 0) {
            layouts = new int[]{
                    R.layout.slider_layout_1,
                    R.layout.slider_layout_2,
                    R.layout.slider_layout_3};
        } else {
            // Each entry maps to its layout in saved order, so "1,3" gives slider_layout_1 then
            // slider_layout_3.
            layouts = new int[list.length];
            for (int i = 0; i < list.length; i++) {
                if (list[i].equals("1")) {
                    layouts[i] = R.layout.slider_layout_1;
                } else if (list[i].equals("2")) {
                    layouts[i] = R.layout.slider_layout_2;
                } else if (list[i].equals("3")) {
                    layouts[i] = R.layout.slider_layout_3;
                }
            }
        }

        myViewPagerAdapter = new MyViewPagerAdapter(layouts);
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.setPageTransformer(false, new FadeOutTransformation());
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        // The Handler is made on the main thread here. The Timer runs on its own thread and cannot
        // touch views, so it posts Update to run page changes on the UI thread.
        final Handler handler = new Handler();
        final Runnable Update = new Runnable()
        {
            public void run()
            {
                // Wraps to the first page: with three layouts the pages go 1, 2, 0, 1 and so on.
                currentPage++;
                if (currentPage == layouts.length)
                {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage);
            }
        };
        // The first advance comes after DELAY_MS, then one every PERIOD_MS; with 10 s that is 0.5
        // s, 10.5 s, 20.5 s and so on.
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                handler.post(Update);
            }
        }, DELAY_MS, PERIOD_MS);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onCreateView schedules a new timer.
        timer.cancel();
    }

    /**
     * Turns off drawer swipe, hides the action bar and sets the fullscreen flag on the window's
     * decor view, which hides the status bar.
     */
    private void showFullScreen() {
        ((MainActivity) getActivity()).closeDrawerSwipe();
        ab.hide();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        View decorView = getActivity().getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * One page per layout id. Each page is inflated when the pager asks for it and removed from
     * the container in destroyItem.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;
        int[] layouts;

        public MyViewPagerAdapter() {
        }

        public MyViewPagerAdapter(int[] Layouts) {
            this.layouts = Layouts;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every slide layout must contain views with the ids btSignup and btRewards, since
            // both are looked up and given listeners.
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);
            View btSignup = view.findViewById(R.id.btSignup);
            btSignup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.replace(R.id.container, FragmentAddCustomer.newInstance(true, ""));
                    ft.commit();
                }
            });
            View btRewards = view.findViewById(R.id.btRewards);
            btRewards.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // true starts RewardFragment in slide-show mode, with its back button and its
                    // 30-second return timer.
                    ft.replace(R.id.container, RewardFragment.newInstance(true, ""));
                    ft.commit();
                }
            });
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The page object is the inflated view itself, so identity decides the match.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * The page at position 0 is centred. A page in (0,1] stays in place, fading and shrinking as
     * the next page slides over it. For example, at 0.5 the alpha is 0.5, translationX is -width/2
     * and the scale is 0.75 + 0.25 * 0.5 = 0.875.
     */
    public class FadeOutTransformation implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            // Pages wholly off screen on either side are made invisible.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                view.setAlpha(1);

                // Use the default slide transition
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else {
                view.setAlpha(0);
            }
        }
    }

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Pressing v1 shows v4 and attaches this listener to v2, v3 and v4; releasing v1 detaches them
     * and hides v4. So holding v1 and then pressing v2, v3 and v4 with other fingers raises
     * counter to 4, which reopens the drawer and opens FragmentAddCustomer with false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (view.getId()) {
            case R.id.v1:
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                    v2.setOnTouchListener(null);
                    v3.setOnTouchListener(null);
                    v4.setOnTouchListener(null);
                    v4.setVisibility(View.GONE);
                } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    v2.setOnTouchListener(this);
                    v3.setOnTouchListener(this);
                    v4.setOnTouchListener(this);
                    v4.setVisibility(View.VISIBLE);
                }
                break;
        }

        // Counts pressed views, not fingers. Only each view's first ACTION_DOWN and its last
        // ACTION_UP or an ACTION_CANCEL change it; pointer down and up events are ignored.
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                counter++;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                counter--;
                break;
        }
        Log.i("touchevent=", "" + motionEvent.getActionMasked());
        Log.e("touch=", "" + counter);
        // Four pressed views trigger it; each further touch while it holds at four or more
        // replaces the fragment again.
        if (counter >= 4) {
            ((MainActivity) getActivity()).openDrawerSwipe();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.container, FragmentAddCustomer.newInstance(false, ""));
            ft.commit();
        }
        // Consuming every event makes each touched view keep receiving the rest of its gesture,
        // including the ACTION_UP that lowers counter.
        return true;
    }
}
