/*
 * Lazily creates one shared object that reads the default display's pixel size once, through the
 * application context, and returns those fixed numbers afterwards.
 */
package de.meldetix.tfw.helper;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import de.meldetix.tfw.ApplicationContext;

public class DisplaySizeHelper {

    private static DisplaySizeHelper instance = null;
    WindowManager wm;
    Display display;
    int size_width = 0;
    int size_height = 0;


    private DisplaySizeHelper(){
        //Displaygröße erfassen
        wm = (WindowManager) ApplicationContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        // Point-based getSize is used above API level 12; older versions fall back to
        // Display.getWidth and getHeight.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1){
            Point size = new Point();
            display.getSize(size);
            this.size_width = size.x;
            this.size_height = size.y;
        }
        else{
            this.size_width = display.getWidth();
            this.size_height = display.getHeight();
        }
    }

    /**
     * The first call constructs the instance and measures the display; later calls return it
     * unchanged, so a later rotation is not reflected.
     */
    public static DisplaySizeHelper getInstance(){
        if(instance == null){
            instance = new DisplaySizeHelper();
        }
        return instance;
    }

    public int getWidth() {
        return this.size_width;
    }

    public int getHeight() {
        return this.size_height;
    }
}
