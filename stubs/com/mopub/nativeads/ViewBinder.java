// Stand-in for the MoPub SDK: ViewBinder and its Builder (view ids are accepted and unused).
package com.mopub.nativeads;

/**
 * Builder setters drop their ids and build gives an empty binder, whereas MoPub's binder keeps
 * them to map assets to views.
 */
public class ViewBinder {
    public static class Builder {
        public Builder(int layoutId) {
        }

        public Builder mainImageId(int mainImageId) {
            return this;
        }

        public Builder iconImageId(int iconImageId) {
            return this;
        }

        public Builder titleId(int titleId) {
            return this;
        }

        public Builder callToActionId(int callToActionId) {
            return this;
        }

        public Builder privacyInformationIconImageId(int privacyInformationIconImageId) {
            return this;
        }

        public Builder textId(int textId) {
            return this;
        }

        public Builder addExtra(String key, int resourceId) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
