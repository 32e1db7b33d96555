// Stand-in for com.facebook.accountkit.ui.AccountKitConfiguration (Facebook Account Kit, not served):
// only the members the app calls, with its builder.
package com.facebook.accountkit.ui;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitConfiguration implements Parcelable {
    private final LoginType loginType;
    private final AccountKitActivity.ResponseType responseType;
    private final boolean readPhoneStateEnabled;
    private final boolean receiveSMSEnabled;

    private AccountKitConfiguration(LoginType loginType, AccountKitActivity.ResponseType responseType,
                                    boolean readPhoneStateEnabled, boolean receiveSMSEnabled) {
        this.loginType = loginType;
        this.responseType = responseType;
        this.readPhoneStateEnabled = readPhoneStateEnabled;
        this.receiveSMSEnabled = receiveSMSEnabled;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public boolean isReadPhoneStateEnabled() {
        return readPhoneStateEnabled;
    }

    public boolean isReceiveSMSEnabled() {
        return receiveSMSEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginType != null ? loginType.name() : null);
        dest.writeString(responseType != null ? responseType.name() : null);
        dest.writeByte((byte) (readPhoneStateEnabled ? 1 : 0));
        dest.writeByte((byte) (receiveSMSEnabled ? 1 : 0));
    }

    public static final Creator<AccountKitConfiguration> CREATOR = new Creator<AccountKitConfiguration>() {
        @Override
        public AccountKitConfiguration createFromParcel(Parcel source) {
            String loginType = source.readString();
            String responseType = source.readString();
            return new AccountKitConfiguration(loginType != null ? LoginType.valueOf(loginType) : null,
                    responseType != null ? AccountKitActivity.ResponseType.valueOf(responseType) : null,
                    source.readByte() != 0, source.readByte() != 0);
        }

        @Override
        public AccountKitConfiguration[] newArray(int size) {
            return new AccountKitConfiguration[size];
        }
    };

    /**
     * This builder offers only these two setters, while Account Kit's own builder also takes
     * further options, such as a default country code and a UI theme.
     */
    public static class AccountKitConfigurationBuilder {
        private final LoginType loginType;
        private final AccountKitActivity.ResponseType responseType;
        private boolean readPhoneStateEnabled = false;
        private boolean receiveSMSEnabled = false;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            this.loginType = loginType;
            this.responseType = responseType;
        }

        public AccountKitConfigurationBuilder setReadPhoneStateEnabled(boolean enabled) {
            this.readPhoneStateEnabled = enabled;
            return this;
        }

        public AccountKitConfigurationBuilder setReceiveSMS(boolean enabled) {
            this.receiveSMSEnabled = enabled;
            return this;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(loginType, responseType, readPhoneStateEnabled, receiveSMSEnabled);
        }
    }
}
