/*
 * Checks the launcher's Start path against a running board. After choosing H.265 and pressing
 * Start, the main screen must open, its link must reach the board, and its decoder must use
 * video/hevc.
 */
package com.belririo.androidjnitsocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.widget.EditText;

import com.belririo.androidjnitsocket.utils.VideoMediaCodec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import standin.DeviceStandIn;

public class LauncherTest extends AppTestBase {

    @Test
    public void startOpensMainScreenOnTheBoardWithTheChosenCodec() throws Exception {
        DeviceStandIn board = startBoard();
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        ((EditText) choose.findViewById(R.id.edt_ip)).setText("127.0.0.1");
        ((EditText) choose.findViewById(R.id.edt_port)).setText(String.valueOf(port));
        choose.findViewById(R.id.btn_265).performClick();
        choose.findViewById(R.id.btn_start).performClick();

        // Robolectric does not launch the started activity itself, so the test reads the intent
        // and builds MainActivity from it.
        Intent started = shadowOf(choose).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, started).setup();

        // The decoder check waits until the board logs "connected", so it runs after the main
        // screen has set itself up.
        waitFor("the board sees the link", () -> board.lines.contains("connected"));
        // The decoder is read from a private field because JniMediaCodecControl exposes no getter
        // for it.
        VideoMediaCodec decoder = ReflectionHelpers.getField(controller.get().jnimediaCodecControl, "mVideoMediaCodec");
        assertEquals("video/hevc", decoder.getMediaformat().getString(MediaFormat.KEY_MIME));
    }
}
