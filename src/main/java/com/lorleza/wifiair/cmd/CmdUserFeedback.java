/*
 * Holds the JSON shapes of the feedback command. Params carries the user/feedback route and wraps
 * Input with the typed text. Results carries the code and description that
 * FeedbackActivity.showResults turns into its message.
 */
package com.lorleza.wifiair.cmd;

/**
 * Request and reply of the user feedback.
 */
public final class CmdUserFeedback {

    public static class Params {
        private String controller;
        private String action;
        private Input input;

        public void setController(String controller) {
            this.controller = controller;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setInput(Input input) {
            this.input = input;
        }
    }

    public static class Input {
        /**
         * The raw text of the feedback field, which may be empty.
         */
        private String content;

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * resultCode 100 means the feedback was taken; otherwise desc tells why.
     */
    public static class Results {
        private int resultCode;
        /**
         * Shown as is for any code other than 100. A null desc leaves the result view empty.
         */
        private String desc;

        public int getResultCode() {
            return this.resultCode;
        }

        public String getDesc() {
            return this.desc;
        }
    }
}
