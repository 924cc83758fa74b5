/*
 * Parcelable pair of a lamp's name and MAC address. Identity rests on the MAC alone, so two
 * entries with the same MAC but different names are equal and hash the same. CREATOR lets Android
 * rebuild instances from a Parcel through the protected Parcel constructor.
 */
package de.garlavia.leitz.communication;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class LampInfo implements Parcelable {

    String name;
    String mac;

    public LampInfo(@NonNull String name, @NonNull String mac) {
        this.name = name;
        this.mac = mac;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses, and equality then compares only the MAC.
        if (!(o instanceof LampInfo)) return false;

        LampInfo lampInfo = (LampInfo) o;

        return mac.equals(lampInfo.mac);
    }

    @Override
    public int hashCode() {
        return mac.hashCode();
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Fields must be read in the order writeToParcel writes them, name then mac, or the two values
     * are swapped.
     */
    protected LampInfo(Parcel in) {
        name = in.readString();
        mac = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mac);
    }

    public static final Parcelable.Creator<LampInfo> CREATOR = new Parcelable.Creator<LampInfo>() {
        @Override
        public LampInfo createFromParcel(Parcel in) {
            return new LampInfo(in);
        }

        @Override
        public LampInfo[] newArray(int size) {
            return new LampInfo[size];
        }
    };
}
