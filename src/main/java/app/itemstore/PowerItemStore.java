/*
 * Keeps cost, default, remaining and purchased amounts per integer tag in the private "pwrItem"
 * SharedPreferences. Each amount sits under a prefixed key and holds a base-29 string made by
 * encode and read by decode. init must run before anything else, since it creates the prefs and
 * editor that every method uses. load stages costs and defaults from a packed asset and commits
 * them once. buy, finish and consume move amounts between a line tag and a power tag.
 */
package app.itemstore;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Class PowerItemStore.
 * OBJECT PROPERTY     Temporary Reference
 * amount cost         pwrcns
 * amount default      pwrdef
 * amount remaining    pwrrem
 * amount purchased    pwrpur
 */

public class PowerItemStore {
    public int count = 0;
    /**
     * True after a load without exceptions; a later load then skips parsing and only commits.
     */
    public boolean loaded = false;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context context;

    /**
     * encode uses only indices 0 to 29 of this string, '0'-'9' then 'a'-'t'.
     */
    String alphabet = "0123456789abcdefghijklmnopqrstuvwxyz";

    public static PowerItemStore create() {
        return new PowerItemStore();
    }

    /**
     * Writes base-29 digits least significant first after an optional '-'; for example 100 gives
     * 'd' (13) then '3', so "d3", and 0 gives "0".
     */
    private String encode(int value) {
        String encoded = "";

        if (value < 0) {
            value = Math.abs(value);
            encoded = "-";
        }

        if (value >= 0) {
            do {
                int charIndex = value % 29;

                value = value / 29;
                encoded = encoded + alphabet.charAt(charIndex);
            } while (value > 29);

            if (value > 0)
                encoded = encoded + alphabet.charAt(value);
        }

        return encoded;
    }

    /**
     * Commits at once, unlike saveCost and saveDefault.
     */
    private void saveRemaining(int refTag, int value) {
        String encoded = encode(value);

        editor.putString("pwrrem" + refTag, encoded);
        editor.commit();
    }

    /**
     * An absent key reads as -1 here and in the other three getters.
     */
    public int getCost(int refTag) {
        String stored = prefs.getString("pwrcns" + refTag, "Null");

        if (stored.equalsIgnoreCase("Null"))
            return -1;

        return decode(stored);
    }

    // Get consume amount and buy power, and put 1 in its purchased data.
    public int buy(int powerCnfTag, int lineTag) {
        // A line holding 50 with a cost of 20 ends at 30; a line holding less than the cost
        // changes nothing.
        if (getRemaining(lineTag) >= getCost(powerCnfTag)) {
            saveRemaining(lineTag, getRemaining(lineTag) - getCost(powerCnfTag));
            savePurchased(powerCnfTag, 1);
            saveRemaining(powerCnfTag, getDefault(powerCnfTag));
        }

        // Returns 1 after a purchase, otherwise the earlier stored value, or -1 if none was ever
        // stored.
        return getPurchased(powerCnfTag);
    }

    //Return the line remaining amount.
    public int getRemaining(int refTag) {
        String stored = prefs.getString("pwrrem" + refTag, "Null");

        if (stored.equalsIgnoreCase("Null"))
            return -1;

        return decode(stored);
    }

    //Return the power purchased equivalent.
    public int getPurchased(int refTag) {
        String stored = prefs.getString("pwrpur" + refTag, "Null");

        if (stored.equalsIgnoreCase("Null"))
            return -1;

        return decode(stored);
    }

    protected void savePurchased(int refTag, int value) {
        String encoded = encode(value);

        editor.putString("pwrpur" + refTag, encoded);
        editor.commit();
    }

    /**
     * Only the context is used, to open the private prefs and the one editor that every save
     * shares.
     */
    public void init(String APK_Expansion_PowerStore, Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("pwrItem", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    // Ends a power; if it was never consumed, its cost goes back to the line.
    public void finish(int powerCnfTag, int lineTag) {
        if (getRemaining(powerCnfTag) == getDefault(powerCnfTag)) {
            saveRemaining(lineTag, getRemaining(lineTag) + getCost(powerCnfTag));
            savePurchased(powerCnfTag, 0);
            saveRemaining(powerCnfTag, 0);
        } else {
            savePurchased(powerCnfTag, 0);
            saveRemaining(powerCnfTag, 0);
        }
    }

    /**
     * Only staged; load's final commit writes all costs and defaults together.
     */
    protected void saveCost(int refTag, int value) {
        String encoded = encode(value);

        editor.putString("pwrcns" + refTag, encoded);
    }

    protected void saveDefault(int refTag, int value) {
        String encoded = encode(value);

        editor.putString("pwrdef" + refTag, encoded);
    }

    /**
     * Weights character i by 29 to the power i, with letters counting from 10 at 'a', so "d3" is
     * 13 + 3*29 = 100; a leading '-' negates the sum.
     */
    private int decode(String encoded) {
        boolean isNegative = false;

        if (encoded.startsWith("-")) {
            isNegative = true;
            encoded = encoded.substring(1);
        }

        int decoded = 0;
        int encodeLength = encoded.length();

        for (int i = 0; i < encodeLength; i++) {
            if (!Character.isDigit(encoded.charAt(i))) {
                int aplhDigit = encoded.charAt(i) - 97 + 10;
                decoded = (int) (decoded + (aplhDigit * Math.pow(29, i)));
            } else
                decoded = (int) (decoded + (Integer.parseInt("" + encoded.charAt(i)) * Math.pow(29, i)));
        }

        return isNegative ? 0 - decoded : decoded;
    }


    public int getDefault(int refTag) {
        String stored = prefs.getString("pwrdef" + refTag, "Null");

        if (stored.equalsIgnoreCase("Null"))
            return -1;

        return decode(stored);
    }

    /**
     * Writes only when no remaining amount is stored, so a count already in progress is kept.
     */
    public void initRemaining(int refTag, int value) {
        String stored = prefs.getString("pwrrem" + refTag, "Null");

        if (stored.equalsIgnoreCase("Null"))
            saveRemaining(refTag, value);
    }

    /**
     * Counts of 99900 or more stay unchanged; otherwise one is taken off, and reaching 0 or less
     * stores 0 and clears purchased.
     */
    public void consume(int refTag) {
        int decoded = getRemaining(refTag);

        if (decoded < 99900) {
            if (--decoded <= 0) {
                saveRemaining(refTag, 0);
                savePurchased(refTag, 0);
            } else
                saveRemaining(refTag, decoded);
        }
    }

    public void addRemaining(int refTag, int value) {
        int newAmount = getRemaining(refTag) + value;
        saveRemaining(refTag, newAmount);
    }

    /**
     * Parses count 12-byte records of big-endian tag, cost and default from a buffer of at most
     * 100000 bytes.
     */
    public void load(String assetName, Context context, int textStoreCount) {
        count = textStoreCount;

        try {
            byte buff[] = new byte[100000];
            byte siz[] = new byte[4];

            if (assetName != null) {
                InputStream instream = context.getAssets().open(assetName);
                DataInputStream dis = new DataInputStream(instream);
                // A shorter asset ends with a caught EOFException; the bytes read so far stay in
                // the buffer and the rest stay zero.
                try {
                    dis.readFully(buff);
                } catch (EOFException eof) {
                    dis.close();
                    instream.close();
                }
                dis.close();
                instream.close();
            } else
                Thread.currentThread().interrupt();

            if (!loaded) {
                int offset = 0;
                // Record i starts at byte 12*i, so a count above 8333 overruns the buffer and ends
                // in the catch.
                for (int i = 0; i < count; i++) {
                    System.arraycopy(buff, offset, siz, 0, 4);
                    offset += 4;
                    int refTag = ByteBuffer.wrap(siz).getInt();

                    System.arraycopy(buff, offset, siz, 0, 4);
                    offset += 4;
                    int amtcost = ByteBuffer.wrap(siz).getInt();

                    System.arraycopy(buff, offset, siz, 0, 4);
                    offset += 4;
                    int amtDefault = ByteBuffer.wrap(siz).getInt();

                    this.saveCost(refTag, amtcost);
                    this.saveDefault(refTag, amtDefault);

                    if (i >= count - 1) {
                        loaded = true;

                    }
                }
            }

            loaded = true;
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            loaded = false;
        }
    }
}
