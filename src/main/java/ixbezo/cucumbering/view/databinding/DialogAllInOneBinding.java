/*
 * Gives typed access to the title, message and native ad slot of dialog_all_in_one. inflate always
 * inflates without attaching and, when asked, adds the root to the parent itself. bind then looks
 * up the three children by id under a root that must be a LinearLayout.
 */
package ixbezo.cucumbering.view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixbezo.cucumbering.ui.widget.medium.NativeAdsLayout;
import ixbezo.cucumbering.view.R;

/**
 * View binding of dialog_all_in_one.xml, written by hand.
 */
public final class DialogAllInOneBinding {
    private final LinearLayout rootView;
    public final TextView myTextViewTitle;
    public final TextView myTextViewMessage;
    public final NativeAdsLayout nativeAdsLayout;

    private DialogAllInOneBinding(LinearLayout rootView, TextView myTextViewTitle,
                                  TextView myTextViewMessage, NativeAdsLayout nativeAdsLayout) {
        this.rootView = rootView;
        this.myTextViewTitle = myTextViewTitle;
        this.myTextViewMessage = myTextViewMessage;
        this.nativeAdsLayout = nativeAdsLayout;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogAllInOneBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, parent must not be null, since the root is added to it.
        View root = inflater.inflate(R.layout.dialog_all_in_one, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogAllInOneBinding bind(View rootView) {
        // The cast fails for any other root type, and a missing id leaves that field null.
        return new DialogAllInOneBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.myTextViewTitle),
                rootView.findViewById(R.id.myTextViewMessage),
                rootView.findViewById(R.id.nativeAdsLayout));
    }
}
