/*
 * Notification event that travels between components as a Parcelable and is flattened by toBytes
 * into seven key=value records, each ending in a zero byte. The Parcel constructor replaces null
 * strings with empty ones. toBytes calls getBytes on every field, so no field may be null.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.calvitec.twonav;

import android.os.Parcel;
import android.os.Parcelable;

public class TwoNavNotificationEvent implements Parcelable {
    private NotificationState type;
    private String packageName, tickerText, title, text, textLines, timestamp;

    public byte[] toBytes() {
        String typeString;
        // Ordinal 1 maps to "1", ordinal 2 to "2", and ordinal 0 or any other ordinal to "0".
        switch(type.ordinal()) {
            case 1:
                typeString = "1";
                break;
            case 2:
                typeString = "2";
                break;
            default:
                typeString = "0";
                break;
        }
        // Each field is written as its key, its value and a trailing zero byte.

        final int EXTRA_TAIL_COUNT = 1;

        // Each length is the key bytes plus the value bytes plus the terminator, and the leading
        // constant is the key's length: 2 for "a=", 4 for "tkr=", 5 for "txtE=". Example: the
        // package "x.y" takes 2+1+3 = 6 bytes.
        int typeStringLength = 2 + EXTRA_TAIL_COUNT + typeString.getBytes().length;
        int packageNameLength = 2 + EXTRA_TAIL_COUNT + packageName.getBytes().length;
        int tickerTextLength = 4 + EXTRA_TAIL_COUNT + tickerText.getBytes().length;
        int titleLength = 4 + EXTRA_TAIL_COUNT + title.getBytes().length;
        int textLength = 4 + EXTRA_TAIL_COUNT + text.getBytes().length;
        int textLinesLength = 5 + EXTRA_TAIL_COUNT + textLines.getBytes().length;
        int timestampLength = 2 + EXTRA_TAIL_COUNT + timestamp.getBytes().length;

        int byteArrayLength = typeStringLength + packageNameLength + tickerTextLength + titleLength + textLength + textLinesLength + timestampLength;

        byte[] ret = new byte[byteArrayLength];
        int offset = 0;
        // Each call returns the number of bytes it wrote, so offset walks the records in the same
        // order as the length sum above.
        offset += writeKeyValue("a=",typeString, ret, offset);
        offset += writeKeyValue("p=",packageName, ret, offset);
        offset += writeKeyValue("tkr=",tickerText, ret, offset);
        offset += writeKeyValue("ttl=",title, ret, offset);
        offset += writeKeyValue("txt=",text, ret, offset);
        offset += writeKeyValue("txtE=",textLines, ret, offset);
        offset += writeKeyValue("t=",timestamp, ret, offset);

        // A mismatch means the constants above disagree with the key strings; the exception
        // escapes unchecked through sneakyThrow.
        if (byteArrayLength != offset) {
            throw sneakyThrow(new Exception("XQZ bad state converting notification to array of bytes"));
        }

        return ret;
    }

    /**
     * Writes the key, the value and one 0x00 terminator starting at offset, and returns the key
     * length plus the value length plus 1.
     */
    private int writeKeyValue(String key, String value, byte[] bytes, int offset) {
        int myOffset = 0;
        myOffset += writeAscii(key, bytes, offset + myOffset);
        myOffset += writeAscii(value, bytes, offset + myOffset);
        bytes[myOffset+ offset] = 0x00; // terminator
        myOffset++;
        return myOffset;
    }

    private int writeAscii(String text, byte[] bytes, int offset) {
        // Uses the same default charset as the length sums in toBytes, so the copy fills exactly
        // the space reserved for it.
        byte[] ascii = text.getBytes();
        int copiedBytes = 0;
        for (int i = 0; i < ascii.length; i++, copiedBytes++) {
            bytes[i + offset] = ascii[i];
        }
        return copiedBytes;
    }

    protected TwoNavNotificationEvent(Parcel in) {
        // readValue returns the enum stored by writeValue; the reads must follow the order of the
        // writes in writeToParcel.
        type = (NotificationState) in.readValue(NotificationState.class.getClassLoader());
        packageName = in.readString();
        if (packageName==null){packageName="";};
        tickerText = in.readString();
        if (tickerText==null){tickerText="";};
        title = in.readString();
        if (title==null){title="";};
        text = in.readString();
        if (text==null){text="";};
        textLines = in.readString();
        if (textLines==null){textLines="";};
        timestamp = in.readString();
        if (timestamp==null){timestamp="";};
    }

    TwoNavNotificationEvent(NotificationState type, String packageName, String tickerText, String title, String text, String textLines, String timestamp) {
        this.type = type;
        this.packageName = packageName;
        this.tickerText = tickerText;
        this.title = title;
        this.text = text;
        this.textLines = textLines;
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(type);
        dest.writeString(packageName);
        dest.writeString(tickerText);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(textLines);
        dest.writeString(timestamp);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The Parcelable contract needs this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new TwoNavNotificationEventCreator();
}
