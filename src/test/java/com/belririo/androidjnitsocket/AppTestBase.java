package com.belririo.androidjnitsocket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.belririo.androidjnitsocket.utils.VideoParamsUtil;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

/**
 * Starts the device stand-ins on this machine and the main screen pointed at them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final List<DeviceStandIn> standIns = new ArrayList<>();
    protected ActivityController<MainActivity> controller;
    protected int port;

    /** The board (stream on a free port, shell on 127.0.0.1:23) with extra stand-in options. */
    protected DeviceStandIn startBoard(String... options) throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        List<String> args = new ArrayList<>(List.of("--host", "127.0.0.1", "--port", String.valueOf(port)));
        args.addAll(List.of(options));
        DeviceStandIn board = new DeviceStandIn(args.toArray(new String[0]));
        standIns.add(board);
        return board;
    }

    /** The main screen on the board at 127.0.0.1:port, the access point at 127.0.0.2. */
    protected MainActivity startMain(int videoType) {
        VideoParamsUtil.instance().TCP_IP = "127.0.0.1";
        VideoParamsUtil.instance().TCP_PORT = String.valueOf(port);
        VideoParamsUtil.instance().AP_IP = "127.0.0.2";
        VideoParamsUtil.instance().setVideoType(videoType);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** The host's part: the video view's surface becomes available. */
    protected void giveSurface(MainActivity activity) {
        activity.mTextureView_Surface.getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
    }

    /** Turns the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    @After
    public void stopAll() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
        for (DeviceStandIn standIn : standIns) {
            standIn.close();
        }
        standIns.clear();
    }
}
