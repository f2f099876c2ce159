/*
 * Hosts one web page in a WebView behind a toolbar of back and forward buttons, and covers it with
 * a tiled loading screen while pages load. onCreate builds the toolbar, then the loading screen,
 * then the WebView, whose loadUrl starts the first page. The nested WebViewClient drives
 * everything after that. onPageStarted shows the loading screen and dims and disables both
 * buttons, onPageFinished hides it and re-enables only the directions the history allows, and
 * onReceivedError asks whether to reload the start page. The views are shared fields that these
 * callbacks read, so they must exist before the first load.
 */
package de.meldetix.tfw;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.meldetix.tfw.helper.DisplaySizeHelper;

public class TFWActivity extends ActionBarActivity {

    FrameLayout toolbar;
    ImageButton btn_browser_zurueck;
    ImageButton btn_browser_vor;
    WebSettings webVi_tfw_setting;
    WebView webVi_tfw;

    Animation rotate;
    ImageView sun;
    ImageView house;

    FrameLayout loadingscreen;

    /**
     * Read when the activity object is constructed, before onCreate, so the helper's application
     * context must already be available; the values feed the tile loops in createLoadingscreen.
     */
    int screen_width = DisplaySizeHelper.getInstance().getWidth();
    int screen_height = DisplaySizeHelper.getInstance().getHeight();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tfw);
        // The client callbacks use the loading screen, sun, rotate and both buttons, so
        // createWebView, which starts the first load, has to come last.
        createToolbar();
        createLoadingscreen();
        createWebView();
    }


    public void createToolbar(){
        toolbar = (FrameLayout) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_background));

        btn_browser_zurueck = (ImageButton) findViewById(R.id.btn_browser_zurueck);
        btn_browser_zurueck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPageStarted disables this button and onPageFinished re-enables it only when
                // canGoBack is true.
                webVi_tfw.goBack();
            }
        });

        btn_browser_vor = (ImageButton) findViewById(R.id.btn_browser_vor);
        btn_browser_vor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webVi_tfw.goForward();
            }
        });
    }

    public void createLoadingscreen(){
        loadingscreen = (FrameLayout) findViewById(R.id.loadingscreen);

        Drawable image_kachel;
        Drawable image_sun;
        Drawable image_house;

        // Context.getDrawable(int) exists from Lollipop on; older versions go through Resources
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            image_kachel = getDrawable(R.mipmap.loader_bg);
            image_sun = getDrawable(R.mipmap.loader_sun);
            image_house = getDrawable(R.mipmap.loader_house);
        } else {
            image_kachel = getResources().getDrawable(R.mipmap.loader_bg);
            image_sun = getResources().getDrawable(R.mipmap.loader_sun);
            image_house = getResources().getDrawable(R.mipmap.loader_house);
        }

        //Kacheln erstellen
        for(int pos_x = 0; pos_x < screen_width; pos_x+=image_kachel.getIntrinsicWidth()){
            for(int pos_y = 0; pos_y < screen_height; pos_y+=image_kachel.getIntrinsicHeight()){
                // Tiles start at 0 and step by the tile's intrinsic size until they pass the
                // screen edge, so that size must be positive for the loops to advance; e.g. a
                // 1080-pixel width with 256-pixel tiles gives x = 0, 256, 512, 768, 1024, which is
                // five columns, with the last one overhanging the edge.
                ImageView bg_kachel = new ImageView(this);
                bg_kachel.setScaleType(ImageView.ScaleType.FIT_XY);
                bg_kachel.setImageDrawable(image_kachel);
                loadingscreen.addView(bg_kachel, image_kachel.getIntrinsicWidth(), image_kachel.getIntrinsicHeight());
                // addView with a width and height gives FrameLayout.LayoutParams, a
                // MarginLayoutParams subclass, so the cast holds; the left and top margins place
                // the tile at its grid position.
                ViewGroup.MarginLayoutParams position = (ViewGroup.MarginLayoutParams) bg_kachel.getLayoutParams();
                position.setMargins(pos_x, pos_y, position.rightMargin, position.bottomMargin);
            }
        }

        // Loaded once here and restarted on the sun at every onPageStarted.
        rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);

        //Laden-Sonne ertsellen
        sun = new ImageView(this);
        // The sun is centered at its intrinsic size over the tiles, which were added first and so
        // are drawn beneath it.
        sun.setScaleType(ImageView.ScaleType.FIT_XY);
        sun.setImageDrawable(image_sun);
        loadingscreen.addView(sun, image_sun.getIntrinsicWidth(), image_sun.getIntrinsicHeight());
        FrameLayout.LayoutParams center_sun = (FrameLayout.LayoutParams) sun.getLayoutParams();
        center_sun.gravity = Gravity.CENTER;
        sun.setLayoutParams(center_sun);

        //Haus über die Sonne setzen
        house = new ImageView(this);
        // Added after the sun, so the FrameLayout draws the house above it; both share the centre,
        // and only the sun rotates.
        house.setScaleType(ImageView.ScaleType.FIT_XY);
        house.setImageDrawable(image_house);
        loadingscreen.addView(house, image_house.getIntrinsicWidth(), image_house.getIntrinsicHeight());
        FrameLayout.LayoutParams center_house = (FrameLayout.LayoutParams) house.getLayoutParams();
        center_house.gravity = Gravity.CENTER;
        house.setLayoutParams(center_house);
    }

    public void createWebView(){
        //TFW in WebView laden
        webVi_tfw = (WebView) findViewById(R.id.webVi_tfw);
        // This client drives the loading screen and buttons for each page; setting it also keeps
        // followed links inside this WebView.
        webVi_tfw.setWebViewClient(new tfwWebViewClient());
        webVi_tfw.setWebChromeClient(new tfwWebChromeClient());

        webVi_tfw_setting = webVi_tfw.getSettings();
        webVi_tfw_setting.setJavaScriptEnabled(true);
        // Replaces the whole default user agent with "Native_Android;" followed by manufacturer,
        // device, release and SDK level, each ending in a semicolon.
        String user_agent = "Native_Android;";
        user_agent += Build.MANUFACTURER+";";
        user_agent += Build.DEVICE+";";
        user_agent += Build.VERSION.RELEASE+";";
        user_agent += Build.VERSION.SDK_INT+";";
        webVi_tfw_setting.setUserAgentString(user_agent);
        // The start URL comes from resources, and the retry button in onReceivedError loads the
        // same one.
        webVi_tfw.loadUrl(getResources().getString(R.string.url_base));
    }



    public class tfwWebViewClient extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            sun.startAnimation(rotate);
            loadingscreen.setVisibility(View.VISIBLE);

            // setAlpha is missing on older platforms, where the call throws NoSuchMethodError at
            // run time; that error is caught here so the animation path is used instead.
            try{
                //Transparenz per setAlpha
                btn_browser_zurueck.setAlpha(0.5f);
                btn_browser_vor.setAlpha(0.5f);
            }catch (NoSuchMethodError e){
                //Transparenz per Animation, falls setAlpha fehlt
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.5f);
                // A zero-duration animation with fillAfter keeps the view at its end alpha of 0.5,
                // standing in for setAlpha.
                animation.setDuration(0);
                animation.setFillAfter(true);
                btn_browser_zurueck.startAnimation(animation);
                btn_browser_vor.startAnimation(animation);
            }
            // Disabled while loading so that back and forward cannot fire in the middle of a load.
            btn_browser_zurueck.setEnabled(false);
            btn_browser_vor.setEnabled(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            sun.clearAnimation();
            // INVISIBLE hides the cover but keeps its place in the layout.
            loadingscreen.setVisibility(View.INVISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
            animation.setDuration(0);
            animation.setFillAfter(true);


            // A button is re-enabled only when the history has a page in that direction; otherwise
            // it stays dimmed and disabled from onPageStarted, so on the first page both stay off.
            if (webVi_tfw.canGoBack()) {
                try {
                    btn_browser_zurueck.setAlpha(1.0f);
                } catch (NoSuchMethodError e) {
                    btn_browser_zurueck.startAnimation(animation);
                }
                btn_browser_zurueck.setEnabled(true);
            }

            if (webVi_tfw.canGoForward()) {
                try {
                    btn_browser_vor.setAlpha(1.0f);
                } catch (NoSuchMethodError e) {
                    btn_browser_vor.startAnimation(animation);
                }
                btn_browser_vor.setEnabled(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Built with the activity as context, since a dialog needs an activity window to
            // attach to.
            AlertDialog.Builder errorAlert = new AlertDialog.Builder(TFWActivity.this);
            errorAlert.setTitle("Hoopla!");
            errorAlert.setMessage("Das ist wohl etwas schief gelaufen! Wollen Sie es erneut versuchen?");
            errorAlert.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same restore as onPageFinished: it stops the sun, hides the cover and
                    // re-enables only the directions the history allows.
                    sun.clearAnimation();
                    loadingscreen.setVisibility(View.INVISIBLE);

                    AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
                    animation.setDuration(0);
                    animation.setFillAfter(true);

                    if(webVi_tfw.canGoBack()){
                        try{
                            btn_browser_zurueck.setAlpha(1.0f);
                        }catch (NoSuchMethodError e){
                            btn_browser_zurueck.startAnimation(animation);
                        }
                        btn_browser_zurueck.setEnabled(true);
                    }

                    if(webVi_tfw.canGoForward()){
                        try{
                            btn_browser_vor.setAlpha(1.0f);
                        }catch (NoSuchMethodError e){
                            btn_browser_vor.startAnimation(animation);
                        }
                        btn_browser_vor.setEnabled(true);
                    }
                }
            });
            errorAlert.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reloads the start URL rather than failingUrl, so the user goes back to the
                    // first page.
                    webVi_tfw.loadUrl(getApplicationContext().getString(R.string.url_base));
                }
            });
            AlertDialog errorDialog = errorAlert.create();
            errorDialog.show();
        }
    }

    /**
     * Overrides nothing, so the WebView gets the base WebChromeClient behaviour.
     */
    public class tfwWebChromeClient extends WebChromeClient{}
}
