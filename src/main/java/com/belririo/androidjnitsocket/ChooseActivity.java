/*
 * Collects the stream host, port and decoder choice into the shared VideoParamsUtil singleton,
 * then opens MainActivity. The H.264 and H.265 checkboxes act as a radio pair, and each click also
 * sets the decode type. onCreate also stores the screen width and a height derived from it. Last,
 * it asks only for the storage permissions not yet granted.
 */
package com.belririo.androidjnitsocket;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belririo.androidjnitsocket.utils.TcpStreamPlayApi;
import com.belririo.androidjnitsocket.utils.VideoParamsUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseActivity extends AppCompatActivity {

    private EditText edt_ip;
    private EditText edt_port;
    private CheckBox h264;
    private CheckBox h265;
    private Button btn_start;

    /**
     * Checked on every onCreate; only the entries still missing are passed to the permission
     * request.
     */
    String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Rebuilds mPermissionList from scratch so repeated calls never request a permission twice; an
     * empty list means all are granted and no dialog appears.
     */
    private void initPermission()
    {
        mPermissionList.clear();
        for(int i = 0;i<permissions.length;i++)
        {
            //判断哪些权限未授予
            if(ContextCompat.checkSelfPermission(this, permissions[i])!= PackageManager.PERMISSION_GRANTED)
            {
                mPermissionList.add(permissions[i]);
            }
        }

        //判断是否为空
        if(!mPermissionList.isEmpty())
        {
            // Request code 101 comes back to onRequestPermissionsResult, which only forwards to
            // the superclass, so a refusal gets no special handling here.
            ActivityCompat.requestPermissions(this,mPermissionList.toArray(new String[mPermissionList.size()]), 101 );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_choose);
        edt_ip = findViewById(R.id.edt_ip);
        edt_port = findViewById(R.id.edt_port);
        h264 = findViewById(R.id.btn_264);
        h265 = findViewById(R.id.btn_265);
        btn_start = findViewById(R.id.btn_start);
        h264.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both boxes explicitly keeps exactly one checked, even when the user taps
                // the box that is already checked and Android has just toggled it off.
                h264.setChecked(true);
                h265.setChecked(false);
                VideoParamsUtil.instance().setVideoType(TcpStreamPlayApi.DECODE_H264);
            }
        });
        h265.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                h264.setChecked(false);
                h265.setChecked(true);
                VideoParamsUtil.instance().setVideoType(TcpStreamPlayApi.DECODE_H265);
            }
        });
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Host and port are stored as trimmed text with no parsing, so an empty field
                // stores an empty string.
                VideoParamsUtil.instance().TCP_IP = edt_ip.getText().toString().trim();
                VideoParamsUtil.instance().TCP_PORT = edt_port.getText().toString().trim();
                Intent intent = new Intent(ChooseActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });
        VideoParamsUtil.instance().width = getScreenWidth();
        // Height is width times SCREEN_RATE, truncated to int; for example width 1080 with a rate
        // of 0.5625 gives 607.5, stored as 607.
        VideoParamsUtil.instance().height = (int)(getScreenWidth() * VideoParamsUtil.instance().SCREEN_RATE);
        initPermission();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    private int getScreenHeight(){
        return getResources().getDisplayMetrics().heightPixels;
    }

    private int getScreenWidth(){
        return getResources().getDisplayMetrics().widthPixels;
    }
}
