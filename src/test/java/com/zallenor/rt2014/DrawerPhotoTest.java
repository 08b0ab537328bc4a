/*
 * Checks the drawer's long-press menu for a connected logger's picture. The positive button starts
 * the camera with a file Uri named after the serial, and a JPEG written there becomes the row's
 * icon after updateDrawer. The negative button deletes the file, and a second press reports that
 * there is none. Native graphics mode makes bitmaps hold real pixels, so icon colours can be
 * compared.
 */
package com.zallenor.rt2014;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;

import logger.RtLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerPhotoTest {

    /**
     * Calls the long-click listener directly for row 1, the row of the logger that was connected,
     * and returns the dialog it opened.
     */
    private static android.support.v7.app.AlertDialog longPress(ListView drawer) {
        drawer.getOnItemLongClickListener().onItemLongClick(drawer, drawer.getAdapter().getView(1, null, drawer), 1, 1);
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Samples the pixel at (50, 50) of the row-1 icon, building the row view afresh each time so
     * it shows the latest drawer contents.
     */
    private static int iconColour(ListView drawer) {
        ImageView icon = (ImageView) drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.icon);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(50, 50);
    }

    @Test
    public void aLongPressTakesOrDeletesTheLoggersPicture() throws Exception {
        int port = RunningApp.localServerSettings();
        RunningApp app = RunningApp.launch();
        try (Socket logger = RunningApp.connect(port)) {
            logger.getOutputStream().write(RtLogger.frame("RT0123456789A", "Cold", RunningApp.options()));
            RunningApp.waitFor("the logger", () -> app.text(R.id.tv_name_header).equals("Cold"));
        }
        // updateDrawer rebuilds the drawer list now that the logger is known.
        app.activity.get().updateDrawer();
        ListView drawer = (ListView) app.activity.get().findViewById(R.id.left_drawer);
        // The colour before any picture exists, kept to show that the icon changed.
        int placeholder = iconColour(drawer);

        android.support.v7.app.AlertDialog dialog = longPress(drawer);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // take
        RunningApp.idle();
        // Robolectric records rather than runs the started activity; the recorded intent gives the
        // file the camera was told to write.
        Intent camera = shadowOf(app.activity.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(picture.getPath().endsWith("/RT0123456789A.jpg"));

        // the camera (the host) writes its picture there
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        app.activity.get().updateDrawer();
        // JPEG compression shifts colours a little, so red is checked with thresholds: red above
        // 200, green below 50.
        assertTrue(Color.red(iconColour(drawer)) > 200 && Color.green(iconColour(drawer)) < 50);
        assertTrue(iconColour(drawer) != placeholder);

        longPress(drawer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // delete
        RunningApp.idle();
        assertFalse(picture.exists());
        assertEquals("Picture deleted", app.text(android.support.design.R.id.snackbar_text));
        // A second delete finds no file and reports that instead.
        longPress(drawer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RunningApp.idle();
        assertEquals("No picture", app.text(android.support.design.R.id.snackbar_text));
        app.stop();
    }
}
