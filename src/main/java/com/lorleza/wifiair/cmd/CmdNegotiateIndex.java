/*
 * Holds the JSON shapes of the start-up negotiation. SplashActivity fills Params and JsonCodec
 * serialises it, and Results is read back from the answer. Each class has only setters or only
 * getters, matching the direction its object travels.
 */
package com.lorleza.wifiair.cmd;

/**
 * Request and reply of the negotiation at start.
 */
public final class CmdNegotiateIndex {

    public static class Params {
        private String controller;
        private String action;
        private int versioncode;

        public void setController(String controller) {
            this.controller = controller;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setVersioncode(int versioncode) {
            this.versioncode = versioncode;
        }
    }

    /**
     * resultCode 100 means success and carries the session id; otherwise desc tells why.
     */
    public static class Results {
        private int resultCode;
        private String desc;
        /**
         * Read only when resultCode is 100. SplashActivity stores it under the "sessionId"
         * preference.
         */
        private String sessionId;

        public int getResultCode() {
            return this.resultCode;
        }

        public String getDesc() {
            return this.desc;
        }

        public String getSessionId() {
            return this.sessionId;
        }
    }
}
