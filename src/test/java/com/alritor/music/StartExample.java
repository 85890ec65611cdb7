/*
 * Gives the window an exact 1080 by 1920 pixel size, lays it out and draws it into an ARGB bitmap.
 * Native graphics mode makes that drawing produce real pixels, rather than Robolectric's legacy
 * canvas recording.
 */
package com.alritor.music;

import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.alritor.cloudmusicplayer.premium.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): the device's part only, then the app from its launcher activity.
 * Prints what the main screen shows and saves it as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Device.mount();
        Device.addSong("Morning Light", "The Hollows");
        Device.addSong("Paper Boats", "Mira Lane");
        Device.addSong("Slow River", null);
        MainActivity main = Device.start();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        for (String row : Device.rows(StartTest.myMusic(main))) {
            System.out.println("My Music: " + row);
        }
        View screen = main.getWindow().getDecorView();
        // Both specs are EXACTLY, so the window takes the bitmap's size whatever display
        // Robolectric reports; layout must follow measure before draw.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so compress ignores the quality value 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
