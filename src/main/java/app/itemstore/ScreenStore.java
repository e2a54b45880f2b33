/*
 * Stores int, double and text values under keys made of "scr" plus an integer tag in the private
 * "scrItem" SharedPreferences. Ints and the whole part of doubles use base-29 text, and text is
 * kept as trimmed ASCII. create only builds an instance; init must follow before any get or save,
 * because it opens the prefs and the shared editor and checks the "Exist" marker. load seeds
 * defaults from a packed asset: the setDefault methods stage a value only for tags with nothing
 * committed, and load's final commit writes them all. The save methods commit each write at once.
 */
package app.itemstore;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Class ScreenStore.
    OBJECT KIND         Temporary Reference.
    INT                 1
    DOUBLE              2
    TEXT                3
    INTARRAY            4
    TEXTARRAY           5
 */

public class ScreenStore {
  public Context context;
  /**
   * Static and shared by every instance; load reads records until single records plus array
   * elements reach this count.
   */
  public static int loadCount;
  public boolean loaded = false;

  private SharedPreferences prefs;
  private SharedPreferences.Editor editor;

  private static int storeId;
  /**
   * Set to 10 only by an init that found no "Exist" marker; isExist reports this.
   */
  private int existState = 0;

    String alphabet = "0123456789abcdefghijklmnopqrstuvwxyz";

    public ScreenStore() {
        existState = 0;
    }

    /**
     * Sets the static storeId shared by every instance and returns a store with loaded false;
     * prefs stay null until init.
     */
    public static ScreenStore create(int screenStoreRef, Context context) {
    storeId = screenStoreRef;

      ScreenStore store = new ScreenStore();
      store.loaded = false;
      store.context = context;

      return store;
  }

    /**
     * Sums character i times 29 to the power i, with letters counting from 10 at 'a', then applies
     * a leading '-', so "-c" is -12.
     */
    private int decodeInt(String encoded) {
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

    /**
     * Uses the same base-29 scheme as the decoder, least significant digit first: 29 becomes '0'
     * then '1', so "01".
     */
    private String encodeInt(int value) {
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
     * An absent key, or stored text equal to "null" in any case, returns the string "null".
     */
    public String getText(int refTag) {
      String value = prefs.getString("scr" + refTag, "Null");
      if (value.equalsIgnoreCase("Null"))
        value = "null";

      return value;
  }

    /**
     * Only the context is used. On a preferences file with no "Exist" int, init writes 110 and
     * sets existState to 10; any later init sets it to 0.
     */
    public void init(String APK_Expansion_ScreenStore, Context context) {
    this.context = context;
    prefs = context.getSharedPreferences("scrItem", Context.MODE_PRIVATE);
    editor = prefs.edit();

    int checkKey = prefs.getInt("Exist", -1);

    if (checkKey == -1) {
        // First run: mark the store as created
        existState = 10;
        editor.putInt("Exist", 110);
        editor.commit();
    } else
        existState = 0;
  }

    public void saveInt(int refTag, int value) {
        String encoded = encodeInt(value);

        editor.putString("scr" + refTag, encoded);
        editor.commit();
    }

    /**
     * Returns -1 for an absent tag, so a stored -1 cannot be told apart from no value.
     */
    public int getInt(int refTag) {
    String value = prefs.getString("scr" + refTag, "Null");
    if (value.equalsIgnoreCase("Null"))
      return -1;

        return decodeInt(value);
  }

    /**
     * Finite doubles always print with a '.', so the whole part goes through encodeInt and the
     * fraction digits are kept as printed: 12.5 becomes "c.5" and -12.5 becomes "-c.5". In E
     * notation the exponent stays in the kept fraction text.
     */
    private String encodeDouble(double value) {
        String encoded = "";

        if (value < 0.0D) {
            value = Math.abs(value);
            encoded = "-";
        }

        if (("" + value).contains(".")) {
            String valDoub = "" + value;
            String strOrig = valDoub.substring(0, valDoub.indexOf("."));
            String strparts = valDoub.substring(valDoub.indexOf(".") + 1, valDoub.length());
            encoded = encoded + encodeInt(Integer.parseInt(strOrig));
            encoded = encoded + "." + strparts;
        } else if (value >= 0.0D) {
            do {
                int charIndex = (int) (value % 29.0D);

                value /= 29.0D;
                encoded = encoded + alphabet.charAt(charIndex);
            } while (value > 29.0D);

            if (value > 0.0D)
                encoded = encoded + alphabet.charAt((int) value);
        }

        return encoded;
    }

    public void saveDouble(int refTag, double value) {
        String encoded = encodeDouble(value);

        editor.putString("scr" + refTag, encoded);
        editor.commit();
    }

    /**
     * Non-ASCII characters are dropped and the result trimmed before a committed, unencoded write.
     */
    public void saveText(int refTag, String value) {
        value = value.replaceAll("[^\\p{ASCII}]", "").trim();
        editor.putString("scr" + refTag, value);
        editor.commit();
    }

    /**
     * With a '.', the part before it is decoded in base 29 and rejoined with the kept fraction, so
     * "c.5" reads as 12.5; otherwise it sums base-29 digits as decodeInt does.
     */
    private double decodeDouble(String encoded) {
        boolean isNegative = false;

        if (encoded.startsWith("-")) {
            isNegative = true;
            encoded = encoded.substring(1);
        }

        double decoded = 0.0D;
        int encodeLength = encoded.length();

        if (encoded.contains(".")) {
            String valDoub = "" + encoded;
            String strOrig = valDoub.substring(0, valDoub.indexOf("."));
            String strparts = valDoub.substring(valDoub.indexOf(".") + 1, valDoub.length());
            decoded = Double.parseDouble(decodeInt(strOrig) + "." + strparts);
        } else
            for (int i = 0; i < encodeLength; i++) {
                if (!Character.isDigit(encoded.charAt(i))) {
                    int aplhDigit = encoded.charAt(i) - 97 + 10;
                    decoded = (int) (decoded + (aplhDigit * Math.pow(29.0D, i)));
                } else
                    decoded = (int) (decoded + (Integer.parseInt("" + encoded.charAt(i)) * Math.pow(29.0D, i)));
            }

        return isNegative ? 0.0D - decoded : decoded;
    }

    /**
     * Stages without committing and checks only committed prefs, so a tag repeated within one load
     * ends with its last record's value.
     */
    public void setDefaultInt(int refTag, int value) {
        String stored = prefs.getString("scr" + refTag, "Null");

        if (stored.equalsIgnoreCase("Null")) {
            String encoded = encodeInt(value);

            editor.putString("scr" + refTag, encoded);
        }
    }

    public void setDefaultDouble(int refTag, double value) {
        String stored = prefs.getString("scr" + refTag, "Null");

        if (stored.equalsIgnoreCase("Null")) {
            String encoded = encodeDouble(value);
            editor.putString("scr" + refTag, encoded);
        }
    }

    /**
     * The text is stripped as in saveText before the absent check.
     */
    public void setDefaultText(int refTag, String value) {
        value = value.replaceAll("[^\\p{ASCII}]", "").trim();
        String stored = prefs.getString("scr" + refTag, "Null");
        if (stored.equalsIgnoreCase("Null"))
            editor.putString("scr" + refTag, value);
    }

    public double getDouble(int refTag) {
        String value = prefs.getString("scr" + refTag, "Null");
        if (value.equalsIgnoreCase("Null"))
            return -1.0D;

        return decodeDouble(value);
    }

    public boolean isExist() {
        return existState == 10;
    }

  /**
   * Reads at most 100000 bytes of the asset. Each record has a 16-byte header of big-endian ints
   * (tag, kind, an unused index, data length) followed by its payload. Kinds outside 1 to 5 have
   * no payload read, so the next header follows directly.
   */
  public void load(String assetName, Context context, int textStoreCount) {
    loadCount = textStoreCount;
    loaded = false;

    try {
      byte buff[] = new byte[100000];
      byte siz[] = new byte[4];
      byte lng[] = new byte[8];

        if (assetName != null) {
            InputStream instream = context.getAssets().open(assetName);
            DataInputStream dis = new DataInputStream(instream);
            // A shorter asset ends with a caught EOFException; its bytes stay in the buffer and
            // the rest stay zero.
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
            for (int i = 0; i < loadCount; i++) {
                System.arraycopy(buff, offset, siz, 0, 4);
                offset += 4;
                int refTagStart = ByteBuffer.wrap(siz).getInt();

                System.arraycopy(buff, offset, siz, 0, 4);
                offset += 4;
                int objectKind = ByteBuffer.wrap(siz).getInt();

                // index, read but not used
                System.arraycopy(buff, offset, siz, 0, 4);
                offset += 4;
                ByteBuffer.wrap(siz).getInt();

                System.arraycopy(buff, offset, siz, 0, 4);
                offset += 4;
                // Used only by kinds 3 and 5; the other kinds read fixed sizes.
                int dataLength = ByteBuffer.wrap(siz).getInt();

                switch (objectKind) {
                    case 1:
                        int storeInt = 0;

                        System.arraycopy(buff, offset, siz, 0, 4);
                        offset += 4;
                        storeInt = ByteBuffer.wrap(siz).getInt();

                        this.setDefaultInt(refTagStart, storeInt);
                        break;
                    case 2:
                        double storeDouble = 0.0D;

                        // Eight-byte big-endian IEEE 754 double.
                        System.arraycopy(buff, offset, lng, 0, 8);
                        offset += 8;
                        storeDouble = ByteBuffer.wrap(lng).getDouble();
                        this.setDefaultDouble(refTagStart, storeDouble);
                        break;
                    case 3:
                        // Decoded with the platform default charset.
                        byte sto[] = new byte[dataLength];

                        System.arraycopy(buff, offset, sto, 0, dataLength);
                        offset += dataLength;
                        String storeString = new String(sto);

                        this.setDefaultText(refTagStart, storeString);
                        break;
                    case 4:
                        // The payload is an element count then one int, which goes to that many
                        // consecutive tags from refTagStart. With loadCount 5 and a first record
                        // of count 3 at tag 10, tags 10 to 12 are set and i jumps to 2, so the
                        // records at i 3 and 4 are read next.
                        System.arraycopy(buff, offset, siz, 0, 4);
                        offset += 4;
                        int loop = ByteBuffer.wrap(siz).getInt();

                        System.arraycopy(buff, offset, siz, 0, 4);
                        offset += 4;
                        int storeint = ByteBuffer.wrap(siz).getInt();
                        for (int j = 0; j < loop; j++) {
                            this.setDefaultInt(refTagStart + j, storeint);
                        }
                        i = i + loop - 1;
                        break;
                    case 5:
                        // The payload is an element count then dataLength text bytes, copied to
                        // that many tags from refTagStart and counted toward loadCount as in kind
                        // 4.
                        System.arraycopy(buff, offset, siz, 0, 4);
                        offset += 4;
                        loop = ByteBuffer.wrap(siz).getInt();

                        byte stoText[] = new byte[dataLength];
                        System.arraycopy(buff, offset, stoText, 0, dataLength);
                        offset += dataLength;
                        for (int j = 0; j < loop; j++) {
                            String storedText = new String(stoText);
                            this.setDefaultText(refTagStart + j, storedText);
                        }

                        i = i + loop - 1;
                        break;
                }

                if (i >= loadCount - 1)
                    loaded = true;
            }
        }

        // One commit writes every default staged by the setDefault calls above.
        loaded = true;
        editor.commit();
    } catch (Exception ex) {
        // A failure leaves loaded false and skips the commit, but staged defaults stay in the
        // shared editor until its next commit.
        ex.printStackTrace();
        loaded = false;
    }
  }//End load

    /**
     * Stored as an int, so getInt reads it back; epoch seconds fit.
     */
    public void saveLong(int refTag, long value) {
        // The int cast keeps only the low 32 bits, so values outside the int range wrap.
        saveInt(refTag, (int) value);
    }
}
