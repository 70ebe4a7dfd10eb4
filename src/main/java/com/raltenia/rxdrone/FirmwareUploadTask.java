/*
 * Chooses a firmware image name from the connected device's JPEG flag, front format and product
 * type, then uploads it through the FTP utility. The activity's handler gets message 256 if the
 * upload returns true and 257 if it returns false. The activity and its handler are also passed to
 * the uploader.
 */
package com.raltenia.rxdrone;

import com.fh.hdutil.FTPClientUtil;

class FirmwareUploadTask implements Runnable {
        final MainActivity activity;
        FirmwareUploadTask(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public void run() {
            String name="JL_AC54.bfu";

            if(MainApplication.getApplication().getJPEG()) {
                name = "JL_AC5X.bfu";
            }
            // A front format of 0 selects JL_AC5X.bfu whatever the JPEG flag chose.
            if(MainApplication.getApplication().getDeviceSettingInfo().getFrontFormat()==0) {
                name="JL_AC5X.bfu";
            }
            // Product type is checked last, so a match here overrides both earlier choices. For
            // example, JPEG true with product type "54" ends as JL_AC54.bfu. With no match on
            // "54", "52" or "79", the earlier choice stands.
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
