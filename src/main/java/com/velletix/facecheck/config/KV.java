/*
 * Constant keys for reading script arguments; startFaceCheck reads the transaction id, name and id
 * number with the first three.
 */
package com.velletix.facecheck.config;

public class KV {

    /**
     * Each key name is also the argument name that script callers must use.
     */
    public static final String KEY_TRANSID="transId";
    public static final String KEY_NAME="idName";
    public static final String KEY_ID="idNo";
    public class K{

        public static final String merchantID="merchantID";//商户编号id
        public static final String terminalID="terminalID";//商户下面的终端号
        public static final String tradeNo="tradeNo";//商户订单号


    }

    public static final String KEY_DATA="data";
    public static final String KEY_FLAG="flag";
    public static final String KEY_IMAGE="image";

}
