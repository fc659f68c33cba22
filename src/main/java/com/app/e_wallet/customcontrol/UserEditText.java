package com.app.e_wallet.customcontrol;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.app.e_wallet.utility.Utils;

/**
 * Every instance inflated from a layout needs a numeric android:tag, which picks the font through
 * Utils.getFont. A missing tag throws NullPointerException. A non-numeric tag throws
 * NumberFormatException. One made in code has no tag yet and takes the regular font, 400.
 */
public class UserEditText extends AppCompatEditText {

    public UserEditText(Context context) {
        super(context);
        this.setTypeface(Utils.getFont(context, 400));
    }

    public UserEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setTypeface(Utils.getFont(context, Integer.parseInt(this.getTag().toString())));
    }

    public UserEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(Utils.getFont(context, Integer.parseInt(this.getTag().toString())));
    }
}
