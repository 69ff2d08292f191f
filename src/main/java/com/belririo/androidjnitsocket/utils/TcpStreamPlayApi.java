/*
 * Integer constants shared across the utilities; VideoMediaCodec and VideoParamsUtil compare
 * stream types against DECODE_H265 and DECODE_H264.
 */
package com.belririo.androidjnitsocket.utils;

@SuppressWarnings("ALL")
public class TcpStreamPlayApi {
    public static final byte encodeVersion1 = 0;

    public static final int DECODE_H265 = 100;
    public static final int DECODE_H264 = 101;
    public class RECORD {
        public static final int MAIN_CMD = 1;
        public static final int SEND_BUFF = 11;
    }
    public class SERVER{
        public static final int MAIN_CMD = 160;
        public static final int INITIAL_SUCCESS = 1;
    }
}
