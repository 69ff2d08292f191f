/*
 * Holds encoder parameters and is the return type of JniOpration.native_GetVideoEncPara. Until
 * filled in, the frame rate is 0, the code is -1 and success is false.
 */
package com.belririo.androidjnitsocket;

class VideoEncInfo {

    public int nFramerate = 0;
    public int nCode = -1;
    public boolean isSuccessed = false;

    /**
     * The text form includes the frame rate and success flag but not nCode.
     */
    @Override
    public String toString() {
        return "VideoEncInfo(" +
                                        "nFramerate=" + nFramerate + ", " +
                                        "isSuccessed=" + isSuccessed +
                                        ")";
    }

}
