/*
 * Robolectric tests for AllInOneDialog.Builder: each test builds and shows a dialog on a plain
 * AppCompatActivity and reads it back through ShadowDialog.getLatestDialog to check texts,
 * buttons, cancelability, the embedded own-ad slot and the text colours per ThemeMode.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.R;

import java.util.ArrayList;
import java.util.List;

import app.core.SmartApplication;
import ixbezo.cucumbering.ui.widget.medium.NativeAdsLayout;
import ixbezo.cucumbering.ui.widget.medium.OwnAds;
import start.ApiStub;
import ixbezo.cucumbering.ui.widget.medium.theme.ThemeMode;

@RunWith(RobolectricTestRunner.class)
public class AllInOneDialogTest {

    @Test
    public void builtDialogShowsDefaultsButtonsAndADarkOwnAd() throws Exception {
        SmartApplication app = (SmartApplication) RuntimeEnvironment.getApplication();
        // Resets OwnAds and stores campaign 1, then waits for the app to load its pools, so the
        // dialog's ad slot has an entry titled "Dude 0" to show.
        OwnAds.reset(app);
        OwnAds.storeCampaign(app, 1);
        ApiStub.settle(30); // the app loads its pools
        // A bare AppCompatActivity hosts the dialog, so no app screen logic runs around it.
        Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();

        new AllInOneDialog.Builder(activity)
                .setTitle("")
                .setMessage("Leave now?")
                .setPositiveButton("Yes", (d, which) -> clicks.add(which))
                .setNegativeButton("No", null)
                .setTheme(ThemeMode.Dark)
                .build()
                .show();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An empty title is replaced by the defaultTitle string, and the neutral button, never
        // set, is hidden.
        assertEquals(activity.getString(R.string.defaultTitle),
                ((TextView) dialog.findViewById(R.id.myTextViewTitle)).getText().toString());
        assertEquals("Leave now?", ((TextView) dialog.findViewById(R.id.myTextViewMessage)).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        // The positive listener receives BUTTON_POSITIVE as its which value; the built dialog
        // cannot be cancelled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ApiStub.settle(1);
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(org.robolectric.Shadows.shadowOf(dialog).isCancelable());

        NativeAdsLayout slot = dialog.findViewById(R.id.nativeAdsLayout);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals("Dude 0", ((TextView) slot.findViewById(R.id.adTitle)).getText().toString());
        // Under the dark theme the ad's first child is painted with adDarkBackground.
        assertEquals(ContextCompat.getColor(app, R.color.adDarkBackground),
                ((ColorDrawable) slot.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void darkDialogTextsReadLightAndLightOnesDark() {
        Activity activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // Every ThemeMode is shown in turn: the title and message text is light (luminance above
        // 0.5) only under Dark.
        for (ThemeMode theme : ThemeMode.values()) {
            new AllInOneDialog.Builder(activity).setTheme(theme).build().show();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            for (int id : new int[]{R.id.myTextViewTitle, R.id.myTextViewMessage}) {
                int color = ((TextView) dialog.findViewById(id)).getCurrentTextColor();
                assertEquals(theme == ThemeMode.Dark, Color.luminance(color) > 0.5f);
            }
        }
    }
}
