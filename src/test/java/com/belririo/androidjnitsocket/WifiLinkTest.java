package com.belririo.androidjnitsocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belririo.androidjnitsocket.utils.SPutils;
import com.belririo.androidjnitsocket.utils.TcpStreamPlayApi;
import com.donkingliang.labels.LabelsView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceStandIn;

public class WifiLinkTest extends AppTestBase {

    private DeviceStandIn startAccessPoint() throws Exception {
        DeviceStandIn accessPoint = new DeviceStandIn("--host", "127.0.0.2", "--shell-only", "--signal", "-85");
        standIns.add(accessPoint);
        return accessPoint;
    }

    private MainActivity startPolled(String channelText) throws InterruptedException {
        MainActivity activity = startMain(TcpStreamPlayApi.DECODE_H264);
        waitFor(channelText, () -> channelText.contentEquals(activity.main_channel.getText()));
        return activity;
    }

    private static Dialog openSetting(MainActivity activity, int row) {
        activity.findViewById(R.id.img_main_set).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void waitForToast(String text) throws InterruptedException {
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void assertPolled(MainActivity activity, int signalIcon, String channel, int level) {
        assertEquals(signalIcon, shadowOf(activity.main_signal.getDrawable()).getCreatedFromResId());
        assertEquals(channel, SPutils.getParam(activity, "channel_name", ""));
        assertEquals(level, SPutils.getParam(activity, "transmission_name", -1));
    }

    @Test
    public void pollerShowsSignalAndChannelAndStoresChannelAndPower() throws Exception {
        startBoard("--signal", "-60");
        assertPolled(startPolled("CH 5"), R.mipmap.signal4, "5", 2);
    }

    @Test
    public void signalPowerAndChannelRules() throws Exception {
        startBoard("--signal", "-85", "--txpower", "30", "--channel", "36");
        MainActivity activity = startPolled("CH 1");
        assertPolled(activity, R.mipmap.signal1, "1", 0);
        stopAll();

        startBoard("--signal", "-40", "--txpower", "27", "--channel", "165");
        assertPolled(startPolled("CH 9"), R.mipmap.signal5, "9", 1);
    }

    @Test
    public void settingsMenuShowsStoredChannelAndPowerAndOpensEachDialog() throws Exception {
        startBoard();
        MainActivity activity = startPolled("CH 5");
        activity.findViewById(R.id.img_main_set).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("5", ((TextView) menu.findViewById(R.id.tv_channel_name)).getText().toString());
        assertEquals("最小\n Min", ((TextView) menu.findViewById(R.id.tv_transmission)).getText().toString());
        menu.findViewById(R.id.main_pop_menu_video_format).performClick();
        assertFalse(menu.isShowing());
        assertNotNull(activity.videoFormateDialog);
        openSetting(activity, R.id.main_pop_menu_channel);
        assertNotNull(activity.channelSettingDialog);
        openSetting(activity, R.id.main_pop_menu_transmit_power);
        assertNotNull(activity.transmissionDialog);
        openSetting(activity, R.id.main_pop_menu_password);
        assertNotNull(activity.changePasswordDialog);
    }

    @Test
    public void channelPowerAndPasswordAreSetOnBoardAndAccessPoint() throws Exception {
        DeviceStandIn board = startBoard();
        DeviceStandIn accessPoint = startAccessPoint();
        MainActivity activity = startPolled("CH 5");

        Dialog dialog = openSetting(activity, R.id.main_pop_menu_channel);
        ((LabelsView) dialog.findViewById(R.id.labelsview)).getChildAt(1).performClick();
        dialog.findViewById(R.id.btn_setting).performClick();
        waitForToast("设置信道成功!");
        assertEquals("36", board.committed("wireless.radio0.channel"));
        assertEquals("36", accessPoint.committed("wireless.radio0.channel"));
        assertEquals("1", SPutils.getParam(activity, "channel_name", ""));

        dialog = openSetting(activity, R.id.main_pop_menu_transmit_power);
        assertTrue(((RadioButton) dialog.findViewById(R.id.btn_min)).isChecked());
        dialog.findViewById(R.id.btn_setting).performClick();
        waitForToast("设置功率成功!");
        assertTrue(board.lines.contains("commit wireless.radio0.txpower=23"));
        assertTrue(accessPoint.lines.contains("commit wireless.radio0.txpower=23"));

        dialog = openSetting(activity, R.id.main_pop_menu_password);
        ((EditText) dialog.findViewById(R.id.edittext)).setText("new'pass");
        dialog.findViewById(R.id.btn_setting).performClick();
        waitForToast("修改密码成功!");
        assertEquals("new'pass", board.committed("wireless.@wifi-iface[0].key"));
        assertEquals("new'pass", accessPoint.committed("wireless.@wifi-iface[0].key"));

        activity.main_signal.setImageDrawable(null);
        waitFor("the poller on the board again", () -> activity.main_signal.getDrawable() != null
                && shadowOf(activity.main_signal.getDrawable()).getCreatedFromResId() == R.mipmap.signal4);
    }

    @Test
    public void emptyPasswordIsRefusedAndResetSendsNothing() throws Exception {
        DeviceStandIn board = startBoard();
        DeviceStandIn accessPoint = startAccessPoint();
        MainActivity activity = startPolled("CH 5");
        Dialog dialog = openSetting(activity, R.id.main_pop_menu_password);
        ((EditText) dialog.findViewById(R.id.edittext)).setText("  ");
        dialog.findViewById(R.id.btn_setting).performClick();
        assertEquals("密码不能为空噢！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(null, activity.set_wifi_password_Thread);

        dialog.findViewById(R.id.btn_reset).performClick();
        activity.set_wifi_password_Thread.join();
        assertFalse(board.lines.stream().anyMatch(l -> l.startsWith("commit")));
        assertFalse(accessPoint.lines.stream().anyMatch(l -> l.startsWith("commit")));
    }

    @Test
    public void refusingHostGivesTheFailureToast() throws Exception {
        port = 9;
        MainActivity activity = startMain(TcpStreamPlayApi.DECODE_H264);
        Dialog dialog = openSetting(activity, R.id.main_pop_menu_channel);
        dialog.findViewById(R.id.btn_setting).performClick();
        waitForToast("设置信道失败!");
        activity.get_wifi_info();
    }
}
