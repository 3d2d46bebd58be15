/*
 * Each constructor shows a short toast centred on screen as soon as it runs. The variants show
 * plain text, sized custom text, an image, or sized text that is cancelled after a given number of
 * seconds. The custom-text forms share textView to build a white-on-black centred label.
 */
package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ToastMsg {
    Toast toast2;

    public ToastMsg(Context activity, String msg) {
        toast2 = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        toast2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
        toast2.show();
    }

    public ToastMsg(Context activity, String msg, int size) {
        Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        toast.setView(textView(activity, msg, size));
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
        toast.show();
    }

    public ToastMsg(Context activity, ImageView imag) {
        Toast toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
        toast.setView(imag);
        toast.show();
    }

    /**
     * time is in seconds, so 1.5 schedules the cancel after 1500 ms; cancelling can only cut the
     * short toast off early, never extend it. The new Handler binds to the calling thread's
     * Looper, so this constructor must run on a thread that has one.
     */
    public ToastMsg(Context activity, String msg, int size, double time) {
        toast2 = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        toast2.setView(textView(activity, msg, size));
        toast2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast2.cancel();
            }
        }, (long) (time * 1000));
        toast2.show();
    }

    private static TextView textView(Context activity, String msg, int size) {
        TextView tV = new TextView(activity);
        tV.setText(msg);
        tV.setTextColor(Color.WHITE);
        // setTextSize with a bare number uses scaled-pixel units.
        tV.setTextSize(size);
        tV.setGravity(Gravity.CENTER);
        tV.setBackgroundColor(Color.BLACK);
        return tV;
    }
}
