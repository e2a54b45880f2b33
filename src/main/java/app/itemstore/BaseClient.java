/*
 * Writes the five client requests into fixed byte arrays and reads server replies from inBuffer
 * into the board, joinInfo and the per-slot arrays. Each build method wraps its own array and
 * writes from offset 0, so a new call replaces the previous request in that array. Replies are
 * read at absolute offsets. A join reply goes through parseJoinResponse and other replies through
 * parseStateResponse, which uses bytesRead to tell the 10-byte short form from the full state.
 * processModeResponse only recounts slots that are already decoded, so it must follow a parse.
 */
package app.itemstore;

import java.nio.ByteBuffer;

/**
 * Request and reply buffers of the game server protocol, with their byte layout. ServerClient
 * opens the sockets; this class only fills the requests and reads the replies. All ints are
 * big-endian 4-byte ints (the ByteBuffer default), names are 32 bytes, NUL-padded.
 *
 * Requests, one int each unless noted:
 *   1 join  (60 bytes): op, id, name[32], level, action, type, bidValue, bidFlag
 *   2 slot  (24 bytes): op, id, level, action, type, slotNumber
 *   3 mode  (28 bytes): op, id, level, action, type, bidValue, bidFlag
 *   4 bid   (24 bytes): op, id, level, action, type, bidValue
 *   5 final (24 bytes): op, id, level, action, type, saleValue
 * Replies:
 *   state (670 bytes): stage, duration, state, capacity, ranking[10], then ten slots of
 *       56 bytes (rating, score, deadline, status, playerId, ready, name[32]), zero to the end
 *   join  (700 bytes): stage, size, kind, index, value, ten zero bytes, then the 670-byte state
 *   short  (10 bytes): stage, duration, short state
 * Stage 0 is waiting, 1..7 a running round, 8 player not found, 9 and 10 room not found.
 * Nothing here throws: every read is at a fixed place inside the 700-byte inBuffer.
 */
class BaseClient {
    static final int JOIN_REPLY = 700;
    static final int STATE_REPLY = 670;
    static final int SHORT_REPLY = 10;
    static final int NAME_BYTES = 32;
    static final int SLOT_BYTES = 56;
    /**
     * The 16 header bytes plus the ten 4-byte ranking ints put the first slot at 56.
     */
    static final int SLOTS_AT = 56;
    /**
     * The join header is five ints (20 bytes) plus ten zero bytes, so its state starts at 30 and
     * ends at 30 + 670 = 700, the size of inBuffer.
     */
    static final int JOIN_STATE_AT = 30;

    EntryTable board = new EntryTable();
    CountRecord joinInfo = new CountRecord();
    /**
     * Sized for the largest reply, so every fixed offset of every layout stays inside the array.
     */
    byte[] inBuffer = new byte[JOIN_REPLY];
    /**
     * Length of the reply now in inBuffer; parseStateResponse reads it, and only the value 10
     * selects the short layout, while any other value selects the full one.
     */
    int bytesRead;
    int[] ranking = new int[10];
    int activeCount;
    byte[] scratch = new byte[4];
    /**
     * Always equal to board.state after a parse, short or full.
     */
    int statusCode;
    int[] readyFlags = new int[10];
    String[] labels = new String[10];
    /**
     * 8 bytes of op and id, then 32 name bytes, then five ints: 60 bytes in all.
     */
    byte[] joinRequest = new byte[28 + NAME_BYTES];
    byte[] modeRequest = new byte[28];
    byte[] actionRequest = new byte[24];
    byte[] finalRequest = new byte[24];

    BaseClient() {
        // All ten slots get an Entry and a name before any reply arrives, so readState can write
        // into them and the labels are never null.
        for (int i = 0; i < 10; i++) {
            board.items[i] = new Entry();
            board.items[i].name = "None".toCharArray();
            labels[i] = "None";
        }
    }

    void buildJoinRequest(int exchangeId, char[] valueData, int level, int action, int type, int bidValue, int bidFlag) {
        ByteBuffer out = ByteBuffer.wrap(joinRequest);
        out.putInt(1).putInt(exchangeId);
        for (int i = 0; i < NAME_BYTES; i++) {
            // Each char is cut to its low byte and index 31 is always 0, so at most 31 name chars
            // go out and a NUL always ends the field; a 40-char name is cut to 31, and a 3-char
            // name is padded with 29 zeros.
            out.put(i < valueData.length && i < NAME_BYTES - 1 ? (byte) valueData[i] : 0);
        }
        out.putInt(level).putInt(action).putInt(type).putInt(bidValue).putInt(bidFlag);
    }

    void buildSlotRequest(int exchangeId, int level, int action, int type, int slotNumber) {
        // Shares actionRequest with buildBidRequest, so the array holds whichever of the two ran
        // last.
        ByteBuffer.wrap(actionRequest).putInt(2).putInt(exchangeId).putInt(level).putInt(action).putInt(type).putInt(slotNumber);
    }

    void buildModeRequest(int exchangeId, int level, int action, int type, int bidValue, int bidFlag) {
        ByteBuffer.wrap(modeRequest).putInt(3).putInt(exchangeId).putInt(level).putInt(action).putInt(type).putInt(bidValue).putInt(bidFlag);
    }

    void buildBidRequest(int exchangeId, int level, int action, int type, int bidValue) {
        ByteBuffer.wrap(actionRequest).putInt(4).putInt(exchangeId).putInt(level).putInt(action).putInt(type).putInt(bidValue);
    }

    void buildFinalRequest(int exchangeId, int level, int action, int type, int saleValue) {
        ByteBuffer.wrap(finalRequest).putInt(5).putInt(exchangeId).putInt(level).putInt(action).putInt(type).putInt(saleValue);
    }

    // The join reply carries the own room and slot, then the room state the round logic reads.
    void parseJoinResponse() {
        ByteBuffer in = ByteBuffer.wrap(inBuffer);
        joinInfo.header.stage = in.getInt(0);
        joinInfo.header.size = in.getInt(4);
        joinInfo.kind = in.getInt(8);
        joinInfo.index = in.getInt(12);
        joinInfo.value = in.getInt(16);
        readState(JOIN_STATE_AT, STATE_REPLY);
    }

    // A short reply only changes the header; the slots keep what the last full reply said.
    void parseStateResponse() {
        readState(0, bytesRead);
    }

    // The mode reply has been parsed as state when it was one; the finished slots it reports
    // change the active count that the rating update uses.
    void processModeResponse() {
        // Counts only the first capacity slots, capped at 10. With capacity 4 and statuses 1, 0,
        // 2, 1 the count is 3, and a capacity of 0 or less leaves it 0.
        activeCount = 0;
        for (int i = 0; i < board.capacity && i < 10; i++) {
            if (board.items[i].status >= 1) {
                activeCount++;
            }
        }
    }

    private void readState(int at, int length) {
        ByteBuffer in = ByteBuffer.wrap(inBuffer);
        board.header.stage = in.getInt(at);
        board.header.size = in.getInt(at + 4);
        // The short state is a 2-byte value at offset 8, so the 10-byte reply ends right after it.
        if (length == SHORT_REPLY) {
            board.state = in.getShort(at + 8);
            statusCode = board.state;
            return;
        }
        board.state = in.getInt(at + 8);
        statusCode = board.state;
        board.capacity = in.getInt(at + 12);
        // Slot i starts at at + 56 + 56*i. For slot 9 of a join reply that is 30 + 56 + 504 = 590,
        // and its name ends at 590 + 56 = 646, inside the buffer.
        for (int i = 0; i < 10; i++) {
            ranking[i] = in.getInt(at + 16 + i * 4);
            int slot = at + SLOTS_AT + i * SLOT_BYTES;
            Entry item = board.items[i];
            item.rating = in.getInt(slot);
            item.score = in.getInt(slot + 4);
            item.deadline = in.getInt(slot + 8);
            item.status = in.getInt(slot + 12);
            item.playerId = in.getInt(slot + 16);
            readyFlags[i] = in.getInt(slot + 20);
            int nameLength = 0;
            // The name ends at the first zero byte or after all 32 bytes, whichever comes first.
            while (nameLength < NAME_BYTES && inBuffer[slot + 24 + nameLength] != 0) {
                nameLength++;
            }
            item.name = new char[nameLength];
            for (int c = 0; c < nameLength; c++) {
                // The mask maps each byte to a char from 0 to 255, so bytes above 127 do not
                // become negative.
                item.name[c] = (char) (inBuffer[slot + 24 + c] & 0xFF);
            }
            String label = new String(item.name).trim();
            // An empty or all-blank name shows as None, the same text the constructor gives every
            // slot.
            labels[i] = label.isEmpty() ? "None" : label;
        }
    }
}
