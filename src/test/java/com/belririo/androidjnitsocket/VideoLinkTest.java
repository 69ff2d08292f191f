/*
 * Runs the main screen against a local board and checks the video link end to end. This covers
 * frames reaching a recording decoder, format labels, the logo state, and teardown of link, poller
 * and worker. It also covers the dialogs that send format, source and actuator settings to the
 * board, whose log lines the tests wait for. Each test starts its own board through AppTestBase,
 * which also tears the screen and devices down afterwards.
 */
package com.belririo.androidjnitsocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.belririo.androidjnitsocket.utils.TcpStreamPlayApi;
import com.belririo.androidjnitsocket.utils.VideoMediaCodec;
import com.donkingliang.labels.LabelsView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.DeviceStandIn;

public class VideoLinkTest extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A synchronized list because the codec callback adds to it while the test thread polls its
     * size and copies it.
     */
    private final List<byte[]> decoded = Collections.synchronizedList(new ArrayList<byte[]>());

    @Before
    public void recordingDecoder() {
        // Registers a Robolectric video/avc decoder with 4096-byte input and output buffers. Its
        // codec function records each input frame and copies it unchanged to the output.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            byte[] frame = new byte[in.remaining()];
            in.get(frame);
            decoded.add(frame);
            out.put(frame);
        }));
    }

    /**
     * A non-empty resolution label means the board's stream format has reached the screen.
     */
    private MainActivity startOnBoard() throws InterruptedException {
        MainActivity activity = startMain(TcpStreamPlayApi.DECODE_H264);
        waitFor("the board's stream format", () -> activity.main_resolution_ratio.getText().length() > 0);
        return activity;
    }

    @Test
    public void framesReachTheDecoderInOrderAndA4kFormatShows4K() throws Exception {
        // Three short NAL units, each with a four-byte start code. Byte 4 tells them apart, and
        // 0x67 marks the first.
        byte[][] nals = {{0, 0, 0, 1, 0x67, 1}, {0, 0, 0, 1, 0x68, 2}, {0, 0, 0, 1, 0x65, 3}};
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (byte[] nal : nals) {
            stream.write(nal);
        }
        File file = folder.newFile("video.h264");
        Files.write(file.toPath(), stream.toByteArray());
        // The board streams the file and reports a 3840-wide, 50 fps format, which the screen must
        // label 4K.
        startBoard("--file", file.getPath(), "--width", "3840", "--fps", "50");
        MainActivity activity = startMain(TcpStreamPlayApi.DECODE_H264);
        giveSurface(activity);

        waitFor("4K shown", () -> "4K".contentEquals(activity.main_resolution_ratio.getText()));
        // Decoding may begin partway through the stream, so the test waits for several frames and
        // then searches for the first frame whose byte 4 is 0x67.
        waitFor("the file's frames decoded", () -> decoded.size() >= 6);
        // One copy is taken so the checks below work on a fixed list while decoding continues.
        List<byte[]> frames = new ArrayList<>(decoded);
        int first = 0;
        while (frames.get(first)[4] != 0x67) {
            first++;
        }
        for (int i = 0; i < nals.length; i++) {
            assertArrayEquals(nals[i], frames.get(first + i));
        }
        assertEquals(View.VISIBLE, activity.mTextureView_Surface.getVisibility());
    }

    @Test
    public void boardLogoHidesTheVideoAndLeavingClosesLinkDecoderAndPoller() throws Exception {
        DeviceStandIn board = startBoard();
        MainActivity activity = startOnBoard();
        // With default options the board asks for the logo, so the video view goes INVISIBLE and
        // the label reads HD.
        waitFor("video hidden under the logo", () -> activity.mTextureView_Surface.getVisibility() == View.INVISIBLE);
        assertEquals("HD", activity.main_resolution_ratio.getText().toString());
        // Arbitrary bytes are fed in, and the looper is idled so anything they post runs before
        // teardown.
        activity.setParamRecevieData("text".getBytes());
        shadowOf(Looper.getMainLooper()).idle();

        // Destroying the screen must close the link and stop the signal poller. The worker field
        // must also end up null, which shows stop_work ran and joined the worker.
        controller.pause().stop().destroy();
        controller = null;
        waitFor("link closed", () -> board.lines.contains("closed"));
        assertFalse(activity.get_signal_power_Thread.isAlive());
        assertEquals(null, ReflectionHelpers.getField(activity.jnimediaCodecControl, "mWorkThread"));
    }

    @Test
    public void tappingTheVideoShowsThenHidesTheStatusBarAndButtons() throws Exception {
        startBoard();
        MainActivity activity = startMain(TcpStreamPlayApi.DECODE_H264);
        View video = activity.findViewById(R.id.ll_video);
        // Each click on the video toggles both bars, between VISIBLE and INVISIBLE.
        video.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_status).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_action_button).getVisibility());
        video.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_status).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_action_button).getVisibility());
    }

    /**
     * Opens the settings dialog, then its video format entry; the latest dialog is then the format
     * dialog.
     */
    private Dialog openFormatDialog(MainActivity activity) {
        activity.findViewById(R.id.img_main_set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.main_pop_menu_video_format).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void videoFormatReachesTheBoardAndTheDialogShowsTheLastChoice() throws Exception {
        DeviceStandIn board = startBoard();
        MainActivity activity = startOnBoard();
        Dialog dialog = openFormatDialog(activity);
        dialog.findViewById(R.id.bt_hight).performClick();
        // High is pressed first and Normal last, so the reopened dialog must show Normal. Each
        // wait needs both the board's log line and the stored codec value.
        waitFor("High sent", () -> board.lines.contains("encoder 1") && GApp.mVideoBean.getCODEC() == 1);
        dialog.findViewById(R.id.bt_nomal).performClick();
        waitFor("Normal sent", () -> board.lines.contains("encoder 0") && GApp.mVideoBean.getCODEC() == 0);
        dialog.findViewById(R.id.img_close).performClick();

        dialog = openFormatDialog(activity);
        // The selected button is recognized by the background resource it was created from.
        assertEquals(R.mipmap.pop_formate_bt_bg_clicked, shadowOf(dialog.findViewById(R.id.bt_nomal).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.pop_formate_bt_bg, shadowOf(dialog.findViewById(R.id.bt_hight).getBackground()).getCreatedFromResId());
    }

    private static Dialog openSourceDialog(MainActivity activity) {
        activity.findViewById(R.id.tv_main_hdmi).performClick();
        // Idling runs the posted work that shows the source dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void sourceDialogShowsTheBoardStateAndSendsEachChoice() throws Exception {
        DeviceStandIn board = startBoard();
        MainActivity activity = startOnBoard();
        // Cancelling the dialog must leave the source button visible.
        openSourceDialog(activity).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_main_hdmi).getVisibility());

        Dialog dialog = openSourceDialog(activity);
        assertEquals("Status:conneted", ((TextView) dialog.findViewById(R.id.tv_connectstatu_english)).getText().toString());
        LabelsView channels = dialog.findViewById(R.id.labelsview);
        // The first channel is selected when the dialog first opens.
        assertTrue(channels.getChildAt(0).isSelected());
        channels.getChildAt(3).performClick();
        waitFor("CH3 sent", () -> board.lines.contains("display 2 0 0 1"));
        dialog.findViewById(R.id.bt_audio2).performClick();
        waitFor("audio 2 sent", () -> board.lines.contains("display 2 0 0 2"));

        dialog = openSourceDialog(activity);
        // The channel chosen before is still selected when the dialog reopens.
        assertTrue(((LabelsView) dialog.findViewById(R.id.labelsview)).getChildAt(3).isSelected());
        dialog.findViewById(R.id.bt_audio3).performClick();
        // This line differs from the two before it only in its last number, so choosing an audio
        // source keeps the channel already sent.
        waitFor("the board's channel kept", () -> board.lines.contains("display 2 0 0 3"));
    }

    /**
     * The event's down time equals its event time and carries no meta state.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void arrowsSlidersAndHandSwitchOfThePwmPanel() throws Exception {
        DeviceStandIn board = startBoard();
        MainActivity activity = startOnBoard();
        activity.findViewById(R.id.mDrictionView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();

        View top = dialog.findViewById(R.id.img_arrow_top);
        // A press and a release on the top arrow must each send their own actuator line to the
        // board.
        touch(top, MotionEvent.ACTION_DOWN, 1, 1);
        touch(top, MotionEvent.ACTION_UP, 1, 1);
        waitFor("arrow press and release", () -> board.lines.contains("actuator 0 1 132") && board.lines.contains("actuator 0 1 89"));

        View slider = dialog.findViewById(R.id.controlview1);
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() - 1, slider.getHeight() / 2f);
        // Only the prefix is checked, so the sent value is left free.
        waitFor("slider moved", () -> board.lines.stream().anyMatch(l -> l.startsWith("actuator 2 1 ")));

        View pad = dialog.findViewById(R.id.rl_pwm_driction);
        dialog.findViewById(R.id.bt_righthand).performClick();
        // One second of looper time lets the hand switch move the arrow pad away from its start
        // position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(0f, pad.getTranslationX(), 0.1f);

        dialog.findViewById(R.id.img_pwm_back).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backKeyGoesToTheHomeScreen() throws Exception {
        startBoard();
        MainActivity activity = startMain(TcpStreamPlayApi.DECODE_H264);
        // The back key must start the home screen and leave this activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void decoderKeepsTheStreamTypeOnANewSurface() {
        // The decoder is built outside any screen; after moving to a new holder it must still be
        // set for H.265.
        VideoMediaCodec decoder = new VideoMediaCodec(TcpStreamPlayApi.DECODE_H265, RuntimeEnvironment.getApplication());
        decoder.change_holder(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        assertEquals("video/hevc", decoder.getCodec().getInputFormat().getString(MediaFormat.KEY_MIME));
    }

    @Test
    public void displayQueryRules() throws Exception {
        // No board listens on this port, so the display query fails, returns -1 and resets
        // connect_status from 1 to 0.
        port = 9;
        MainActivity activity = startMain(TcpStreamPlayApi.DECODE_H264);
        GApp.get_audioAndVedioBean().setConnect_status(1);
        assertEquals(-1, activity.doConnect_device_for_para_jiemaban_88());
        assertEquals(0, GApp.get_audioAndVedioBean().getConnect_status());
        controller.pause().stop().destroy();

        // Against a board reporting 60 fps the query returns 0 and stores FpsID 1.
        DeviceStandIn board = startBoard("--fps", "60");
        activity = startOnBoard();
        assertEquals(0, activity.doConnect_device_for_para_jiemaban_88());
        assertEquals(1, GApp.get_audioAndVedioBean().getFpsID());
    }
}
