/*
 * Builds its whole UI in code: a message line, a row of dots and four rows of three key buttons,
 * all added to this vertical layout. Each key goes through onKey, which edits the entry buffer and
 * redraws. Once the entry reaches passcodeLength, check clears the buffer and judges it. Whether
 * check compares or sets up depends on localPasscode being empty. During setup, firstEntry carries
 * the first round into the second. The setters return this so they can be chained, and
 * setLocalPasscode and setPasscodeLength redraw at once.
 */
package com.app.e_wallet.utility;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.e_wallet.R;

/**
 * A digit pad with a dot for each digit of the passcode. With a local passcode it unlocks: the
 * complete entry is compared with it. With none it sets one up: the passcode is taken twice and
 * kept as the local passcode when both entries match.
 */
public class PasscodeView extends LinearLayout {

    public interface PasscodeViewListener {
        void onSuccess(String number);

        void onFail();
    }

    /**
     * The empty key is an invisible filler that keeps 0 in the middle column; "Del" removes the
     * last digit.
     */
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", "Del"}};

    /**
     * The number of dots drawn and digits accepted. The entry is checked as soon as it reaches
     * this count.
     */
    private int passcodeLength = 4;
    /**
     * Empty means no passcode yet, which sends check into the two-round setup.
     */
    private String localPasscode = "";
    /** The first entry while a new passcode is set up, "" until it is given. */
    private String firstEntry = "";
    /**
     * Digits typed so far, never longer than passcodeLength and emptied at each check.
     */
    private final StringBuilder entry = new StringBuilder();
    private PasscodeViewListener listener;
    private TextView tvMessage;
    private LinearLayout llDots;

    public PasscodeView(Context context) {
        super(context);
        init();
    }

    public PasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        tvMessage = new TextView(getContext());
        tvMessage.setTextSize(18);
        tvMessage.setTextColor(Color.BLACK);
        addView(tvMessage);
        llDots = new LinearLayout(getContext());
        addView(llDots);
        for (String[] row : KEYS) {
            LinearLayout llRow = new LinearLayout(getContext());
            for (final String key : row) {
                Button button = new Button(getContext());
                button.setText(key);
                // Invisible rather than gone, so the blank cell still takes its 80dp width and the
                // bottom row stays aligned.
                button.setVisibility(key.isEmpty() ? INVISIBLE : VISIBLE);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(key);
                    }
                });
                llRow.addView(button, new LayoutParams(dp(80), LayoutParams.WRAP_CONTENT));
            }
            addView(llRow);
        }
        showState("Set a passcode");
    }

    /**
     * Truncates the scaled value. For example, 16 at density 1.5 gives 24 pixels, and 80 at
     * density 1.33 gives 106.4, stored as 106.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public PasscodeView setPasscodeLength(int length) {
        passcodeLength = length;
        // Redraws the dots for the new length, keeping the current message.
        showState(tvMessage.getText().toString());
        return this;
    }

    /**
     * A non-empty passcode puts check into unlock mode; an empty string sends it back to setup.
     */
    public PasscodeView setLocalPasscode(String passcode) {
        localPasscode = passcode;
        showState("Enter your passcode");
        return this;
    }

    public String getLocalPasscode() {
        return localPasscode;
    }

    public PasscodeView setListener(PasscodeViewListener listener) {
        this.listener = listener;
        return this;
    }

    private void onKey(String key) {
        if (key.equals("Del")) {
            if (entry.length() > 0) {
                entry.deleteCharAt(entry.length() - 1);
            }
        } else if (entry.length() < passcodeLength) {
            entry.append(key);
        }
        // Redraws before check so the last dot is shown; check then empties the buffer and redraws
        // again with its own message.
        showState(tvMessage.getText().toString());
        if (entry.length() == passcodeLength) {
            check();
        }
    }

    private void check() {
        String number = entry.toString();
        // Emptied before any listener call, so the pad is ready for a new try whatever the
        // outcome.
        entry.setLength(0);
        if (!localPasscode.isEmpty()) {
            if (number.equals(localPasscode)) {
                showState("Enter your passcode");
                if (listener != null) listener.onSuccess(number);
            } else {
                showState("Wrong passcode, try again");
                if (listener != null) listener.onFail();
            }
        } else if (firstEntry.isEmpty()) {
            // First setup round: for example, 1234 is kept and the user is asked to repeat it.
            firstEntry = number;
            showState("Enter the passcode again");
        } else if (firstEntry.equals(number)) {
            // A matching second round, 1234 then 1234, makes it the local passcode, so later
            // entries go through the unlock branch.
            localPasscode = number;
            showState("Passcode set");
            if (listener != null) listener.onSuccess(number);
        } else {
            // A mismatch, such as 1234 then 4321, drops the first entry so setup starts over from
            // round one.
            firstEntry = "";
            showState("Passcodes do not match, set a passcode");
            if (listener != null) listener.onFail();
        }
    }

    /**
     * Shows the message and one dot a digit: the accent colour for an entered digit, grey for an
     * empty one.
     */
    private void showState(String message) {
        tvMessage.setText(message);
        llDots.removeAllViews();
        for (int i = 0; i < passcodeLength; i++) {
            CircleView dot = new CircleView(getContext());
            // Dots with an index below the entry length are filled. For example, 2 digits of 4
            // give two accent dots and two grey ones.
            dot.setColor(i < entry.length() ? getResources().getColor(R.color.colorAccent) : Color.LTGRAY);
            LayoutParams params = new LayoutParams(dp(16), dp(16));
            params.setMargins(dp(8), dp(16), dp(8), dp(16));
            llDots.addView(dot, params);
        }
    }
}
