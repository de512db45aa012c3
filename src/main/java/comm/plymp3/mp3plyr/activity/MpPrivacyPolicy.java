/*
 * Shows the privacy policy string resource in a single `TextView` that fills the screen.
 */
package comm.plymp3.mp3plyr.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import comm.plymp3.mp3plyr.R;

/**
 * Shows the privacy policy.
 */
public class MpPrivacyPolicy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.privacy_policy);
        setContentView(text);
    }
}
