/*
 * Displays a detail screen for one explore item, built from the extras of the intent that starts
 * it. onCreate reads title, type, url and thumb. It loads the thumbnail with Picasso, using a
 * prefix stored in Prefs, and fills three text views. The start button sends the url as a view
 * intent that only this app's own package may handle. The policy title opens PolicyActivity.
 */
package com.evnevio.explore;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evnevio.policy.PolicyActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.telegram.messenger.Prefs;
import org.telegram.messenger.R;

public class ChannelPolicyActivity extends AppCompatActivity {

    ImageButton backButton;
    TextView titleText;
    ImageView iconImage;
    TextView appNameText;
    TextView versionText;
    TextView policyTitleText;
    Button startButton;
    private int placeholderResId;

    /**
     * Base put in front of the thumb extra to form the image address. onCreate sets it from Prefs
     * key "sub_thumb", with an empty default.
     */
    String thumbPrefix = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView. The fullscreen flag then
        // hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_channel_policy);

        backButton = findViewById(R.id.imageButtonBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back arrow goes through the same path as the system back key.
                onBackPressed();
            }
        });


        // The launching intent must carry extras. ExploreActivity supplies title, type, url and
        // thumb, and this screen ignores the other extras it adds.
        Bundle extras = getIntent().getExtras();
        final String title = extras.getString("title");
        final String type = extras.getString("type");
        final  String url =  extras.getString("url");
        String thumb =  extras.getString("thumb");

        thumbPrefix = (String) Prefs.getValue("sub_thumb", "");

        titleText = findViewById(R.id.textTitle);
        iconImage = findViewById(R.id.imageIcon);
        // The drawable at index 2 of the theme's MoreAppStyle is the placeholder, with
        // ic_placeholding as the fallback. The typed array is recycled straight away because the
        // system pools it.
        TypedArray styledAttributes = this.obtainStyledAttributes(null, R.styleable.MoreAppStyle);
        placeholderResId = styledAttributes.getResourceId(2, R.drawable.ic_placeholding);
        styledAttributes.recycle();
        // A thumb of "a.png" with a prefix of "p/" loads "p/a.png". The placeholder shows while
        // the image loads and stays if the load fails.
        if(thumb != null && thumb.length() > 0){

            RequestCreator load = Picasso.get().load(thumbPrefix + thumb);
            load.placeholder(placeholderResId);
            load.error(placeholderResId);
            load.into(iconImage);

        }else {
           // With no thumb, the default drawable loads directly, even when the theme names a
           // different placeholder.
           Picasso.get().load(R.drawable.ic_placeholding).into(iconImage);
        }


        appNameText = findViewById(R.id.textAppName);
        versionText = findViewById(R.id.textVersion);
        policyTitleText = findViewById(R.id.titlePolicy);

        policyTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChannelPolicyActivity.this, PolicyActivity.class));
            }
        });

        // The type appears in both the title bar and the app-name view. The title goes to the
        // version view. A missing or empty extra keeps the layout's own text.
        if (type != null && type.length() > 0) {
            titleText.setText(type);
            appNameText.setText(type);
        }
        if (title != null && title.length() > 0) {
            versionText.setText(title);
        }



        startButton = findViewById(R.id.btnStart);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A missing or empty url makes the button do nothing.
                if(url != null && url.length() > 0){
                    try {
                        Intent intent = new  Intent(
                                Intent.ACTION_VIEW, Uri.parse(url));
                        // Restricting the intent to this package means no outside app can take the
                        // link. When nothing here matches, the exception is swallowed and the tap
                        // has no effect.
                        intent.setPackage(getPackageName());
                        startActivity(intent);
                    }catch (ActivityNotFoundException  ex){
                        // no activity in this app handles the link
                    }
                }
            }
        });

    }
}
