/*
 * Shows one pushed message full-screen, taking its title, body, serial and flags from the extras
 * of the launching intent. The title and body go into two text views, and the body turns red when
 * the "gcm_alarm" flag is set. getPicture picks the image: a JPEG named after the serial in
 * Constants.FILES.dir, scaled to 200x200, or else the drawable whose id arrives in the "gcm_icon"
 * extra. Tapping the root layout finishes the activity, which is the only way this screen reacts
 * to input.
 */
package com.zallenor.rt2014.UI.GCM;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallenor.rt2014.Common.Constants;
import com.zallenor.rt2014.Common.Helpers;
import com.zallenor.rt2014.R;

import java.io.File;

public class Gcm_message extends Activity {
    Bundle bundle;
    String gcm_mess_name = "";
    String gcm_mess_body = "";
    String serial = null;

    String TAG = "Gcm_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gcm_message);

        TextView tv_mess = (TextView) findViewById(R.id.tv_message);
        TextView tv_mess_title = (TextView) findViewById(R.id.tv_message_title);
        ImageView icon = (ImageView) findViewById(R.id.imageView2_gcm);
        LinearLayout lay = (LinearLayout) findViewById(R.id.lay_gcm);

        // The bundle is kept in a field because getPicture later reads "gcm_icon" from it; an
        // intent without extras gives null here.
        bundle = getIntent().getExtras();
        gcm_mess_name = bundle.getString("gcm_message_name");
        gcm_mess_body = bundle.getString("gcm_message_body");
        serial = bundle.getString("gcm_message_serial");

        tv_mess_title.setText(gcm_mess_name);

        // A missing "gcm_alarm" key reads as false, so the body keeps its layout colour.
        if (bundle.getBoolean("gcm_alarm")) {
            tv_mess.setTextColor(Color.RED);
        }
        tv_mess.setText(gcm_mess_body);

        icon.setImageBitmap(getPicture(serial));


        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "click ");
                finish();
            }
        });



    }

    private Bitmap getPicture(String serial) {
        Bitmap bitmap;
        // Only serials of nine or more characters are looked up on disk; for example, "12345678"
        // goes straight to the "gcm_icon" fallback.
        if (serial != null && serial.length() >= 9) {
            try {
                File imgFile = new File(Constants.FILES.dir + serial + ".jpg");
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    // decodeFile returns null when the file exists but cannot be decoded, so that
                    // case also uses the icon from the extras.
                    if (myBitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(), bundle.getInt("gcm_icon"));
                    } else {
                        bitmap = Helpers.scaleBitmap(myBitmap, 200, 200);
                    }

                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(), bundle.getInt("gcm_icon"));
                }
            } catch (Exception e) {
                // Any exception in the file branch falls back to the fixed logger2 drawable, not
                // to the "gcm_icon" extra.
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logger2);
            }
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), bundle.getInt("gcm_icon"));
        }
        return bitmap;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
