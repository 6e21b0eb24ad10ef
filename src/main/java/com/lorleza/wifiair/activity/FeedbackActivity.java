/*
 * Collects the text typed into the feedback field, posts it as JSON to the feedback endpoint
 * through JsonCodec.postCipher, and shows the outcome in the result view. A click disables the
 * send button and shows a sending message. The static endSending and showResults helpers take the
 * activity as an argument, so FeedbackCommandListener can reach the views. Call endSending before
 * showResults, because endSending blanks the result view.
 */
package com.lorleza.wifiair.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorleza.wifiair.cmd.CmdUserFeedback;
import com.lorleza.wifiair.cmd.JsonCodec;
import com.lorleza.wukong.R;

/**
 * Sends the user's feedback and shows the answer.
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {

    private EditText feedbackEdit;
    private Button sendButton;
    private TextView resultView;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        feedbackEdit = (EditText) findViewById(R.id.edit_feedback);
        sendButton = (Button) findViewById(R.id.button_send);
        resultView = (TextView) findViewById(R.id.view_feedback_result);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stays disabled until endSending runs, so a second click cannot post the same feedback
        // again while one request is out.
        sendButton.setEnabled(false);
        resultView.setText(R.string.feedback_sending);
        CmdUserFeedback.Input input = new CmdUserFeedback.Input();
        // An empty field is still sent, with empty content.
        input.setContent(feedbackEdit.getText().toString());
        CmdUserFeedback.Params params = new CmdUserFeedback.Params();
        params.setController("user");
        params.setAction("feedback");
        params.setInput(input);
        JsonCodec.postCipher("http://air.service.example/user/feedback", JsonCodec.toJson(params),
                new FeedbackCommandListener(this));
    }

    /** Ends the sending state. */
    static void endSending(FeedbackActivity activity) {
        activity.sendButton.setEnabled(true);
        // Blanks the result view. If this ran after showResults, the outcome would be erased.
        activity.resultView.setText(null);
    }

    /**
     * A null results value, meaning no readable answer, shows the failure text. Code 100 shows the
     * sent text. Any other code shows the server's own desc.
     */
    static void showResults(FeedbackActivity activity, CmdUserFeedback.Results results) {
        if (results == null) {
            activity.resultView.setText(R.string.feedback_failed);
        } else if (results.getResultCode() == 100) {
            activity.resultView.setText(R.string.feedback_sent);
        } else {
            activity.resultView.setText(results.getDesc());
        }
    }
}
