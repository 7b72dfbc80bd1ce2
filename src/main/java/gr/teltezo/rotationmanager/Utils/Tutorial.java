/*
 * Paged tutorial screen. onCreate records that the tutorial was shown, tints the status bar on
 * Lollipop and later, and attaches a TutorialPagerAdapter to the ViewPager with this activity as
 * page-change listener. While pages scroll, onPageScrolled slides an active-page indicator image
 * across three fixed indicator images. The public methods that take a View have the shape of click
 * handlers: most open an external link through an ACTION_VIEW intent, and one finishes the
 * activity.
 */
package gr.teltezo.rotationmanager.Utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.spydiko.rotationmanagerpremium.R;

import gr.teltezo.rotationmanager.RotationManager;

public class Tutorial extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = Tutorial.class.getSimpleName();
    TutorialPagerAdapter pagerAdapter;
    ViewPager pager;
    ImageView activePageIndicator;
    ImageView page1Indicator;
    ImageView page2Indicator;
    ImageView page3Indicator;

    /**
     * Hands the parsed URI to whichever installed activity handles ACTION_VIEW for it.
     */
    private void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        startActivity(browserIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marked at creation, so the tutorial counts as shown even if the user leaves before the
        // last page.
        RotationManager.markTutorialShown();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Create Lollipop style statusbar color
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws its system bar
            // backgrounds, so this flag comes first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.dark_gold));
        }
        setContentView(R.layout.activity_tutorial);

        // Instantiate a ViewPager and a PagerAdapter.
        pagerAdapter = new TutorialPagerAdapter(this, getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // This activity is the only page-change listener, and only onPageScrolled does any work.
        pager.setOnPageChangeListener(this);

        activePageIndicator = (ImageView) findViewById(R.id.tutorial_page_active);
        page1Indicator = (ImageView) findViewById(R.id.tutorial_page1);
        page2Indicator = (ImageView) findViewById(R.id.tutorial_page2);
        page3Indicator = (ImageView) findViewById(R.id.tutorial_page3);
    }

    public void onOpenFacebookClick(View view) {
        try {
            // getPackageInfo throws when the named package is not installed. That failure, or any
            // failure starting the app link, falls back to opening the web page.
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent facebookAppIntent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000000"));
            startActivity(facebookAppIntent);
        } catch (Exception e) {
            openUrl("https://www.facebook.com/example.vendor");
        }
    }

    public void onOpenGoogleplusClick(View view) {
        openUrl("https://plus.google.com/100000000000000000000");
    }

    public void onOpenLinkedInClick(View view) {
        openUrl("https://linkedin.com/company/example-vendor");
    }

    public void onOpenTwitterClick(View view) {
        openUrl("https://twitter.com/intent/follow?user_id=1000000000");
    }

    public void clickedFinishedButton(View view) {
        finish();
    }

    public void openMeerkatWebsite(View view) {
        openUrl("http://www.vendor.example");
    }

    public void purchaseRotationManagerPlus(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses the market scheme, so it needs an installed app that handles that scheme.
        intent.setData(Uri.parse("market://details?id=com.example.rotationmanagerpremium"));
        startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        switch (position) {
            case 0:
                ViewPropertyAnimator.animate(activePageIndicator).x(page1Indicator.getLeft() + activePageIndicator.getWidth() * positionOffset).setDuration(0);
                break;
            case 1:
                ViewPropertyAnimator.animate(activePageIndicator).x(page2Indicator.getLeft() + activePageIndicator.getWidth() * positionOffset).setDuration(0);
                break;
            case 2:
                ViewPropertyAnimator.animate(activePageIndicator).x(page3Indicator.getLeft() + activePageIndicator.getWidth() * positionOffset).setDuration(0);
                break;
            // Positions past 2 leave the indicator where it is, since there are only three
            // indicator images.
            default:
                break;
        }
    }

    /**
     * Left empty because the indicator is placed entirely from onPageScrolled.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
