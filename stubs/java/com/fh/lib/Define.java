// Stand-in for the FH camera SDK's definitions (com.fh.lib.Define): the device search result that
// FHSDK.searchNextDev fills.
package com.fh.lib;

public class Define {

    public class DevSearch {
        public String devIP;
        public String devName;
        public String port;
        public int isAlive;
    }
}
