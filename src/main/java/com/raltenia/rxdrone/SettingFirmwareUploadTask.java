/*
 * Chooses a firmware image name from the JPEG flag, the front format and the product type of the
 * device, then uploads it through the FTP utility. The result is reported to the SettingActivity
 * handler as message 256 on success or 257 on failure.
 */
package com.raltenia.rxdrone;

import com.fh.hdutil.FTPClientUtil;

class SettingFirmwareUploadTask implements Runnable {
    final SettingActivity activity;
    SettingFirmwareUploadTask(SettingActivity settingActivity) {
        activity = settingActivity;
    }

    @Override
    public void run() {
        String name="JL_AC54.bfu";
        if(MainApplication.getApplication().getJPEG()) {
            name = "JL_AC5X.bfu";
        }
        // A front format of 0 forces JL_AC5X.bfu over the JPEG-based choice.
        if(MainApplication.getApplication().getDeviceSettingInfo().getFrontFormat()==0) {
            name="JL_AC5X.bfu";
        }
        // Product type is checked last and overrides the earlier choices. For example, front
        // format 0 with type "54" still ends as JL_AC54.bfu.
        if(((MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("54")))) {
            name= "JL_AC54.bfu";
        }
        else if((MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("52"))) {
            name= "JL_AC5X.bfu";
        }
        else if((MainApplication.getApplication().getDeviceDesc().getProduct_type().contains("79"))) {
            name= "JL_OTA.bfu";
        }
        boolean isSuccess = FTPClientUtil.getInstance().uploadFile(name, "",activity.mHandler,activity);
        if(isSuccess) {
            activity.mHandler.sendEmptyMessage(256);
        }else {
            activity.mHandler.sendEmptyMessage(257);
        }
    }
}
