/*
 * Runs the whole app on this machine under Robolectric. A board and a shell-only access point run
 * locally, the launcher's form is filled in, and Start is pressed. The runner then turns the main
 * looper and hands the video view a surface, as the host would. Once a second it prints the
 * channel, signal icon name, resolution and video visibility.
 */
package com.belririo.androidjnitsocket;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belririo.androidjnitsocket.utils.VideoParamsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.DeviceStandIn;

/**
 * Runs the app here (not a test; see the README): the device stand-ins on this machine, then the
 * launcher under Robolectric, its form filled in and Start pressed. The runner does the host's
 * part (turning the main looper, handing the video view a surface) and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        // The system property start.port overrides the default port 15380; the same value goes to
        // the board and to the launcher's form.
        String port = System.getProperty("start.port", "15380");
        List<String> board = new ArrayList<>(List.of("--port", port));
        // A stream file is passed to the board only when start.file is set.
        if (System.getProperty("start.file") != null) {
            board.addAll(List.of("--file", System.getProperty("start.file")));
        }
        // Both devices are closed when the try block ends, even if a step throws.
        try (DeviceStandIn device = new DeviceStandIn(board.toArray(new String[0]));
             DeviceStandIn accessPoint = new DeviceStandIn("--host", "127.0.0.2", "--shell-only")) {
            VideoParamsUtil.instance().AP_IP = "127.0.0.2";
            ChooseActivity choose = Robolectric.setupActivity(ChooseActivity.class);
            ((EditText) choose.findViewById(R.id.edt_ip)).setText("127.0.0.1");
            ((EditText) choose.findViewById(R.id.edt_port)).setText(port);
            choose.findViewById(R.id.btn_start).performClick();
            ActivityController<MainActivity> main =
                    Robolectric.buildActivity(MainActivity.class, shadowOf(choose).getNextStartedActivity()).setup();
            MainActivity activity = main.get();
            activity.mTextureView_Surface.getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
            // Each printed second is ten rounds of looper idling and 100 ms sleeps. start.seconds
            // sets the count, 20 by default.
            for (int second = 1; second <= Integer.getInteger("start.seconds", 20); second++) {
                for (int i = 0; i < 10; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(100);
                }
                // The signal icon is identified by the resource it was created from, and printed
                // by its entry name.
                int signal = shadowOf(activity.main_signal.getDrawable()).getCreatedFromResId();
                System.out.println(second + "s main screen: " + activity.main_channel.getText()
                        + " | " + activity.getResources().getResourceEntryName(signal)
                        + " | " + activity.main_resolution_ratio.getText()
                        + " | video " + (activity.mTextureView_Surface.getVisibility() == View.VISIBLE ? "shown" : "hidden (logo)"));
            }
            main.pause().stop().destroy();
        }
    }
}
