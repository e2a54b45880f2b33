/*
 * Client for a slot-based room server. It looks up the server address over HTTP on a background
 * thread, then runs one request/reply exchange per call over a short-lived TCP socket on a worker
 * thread. sendRequest is the entry point: it picks one of five exchanges by code, then waits for
 * or interrupts the previous worker. Each exchange builds a request, reads one reply into
 * inBuffer, parses it into board and joinInfo, and sets phase, stageFlag and waitFlag for callers
 * to poll. A join (code 1) sets rank, subRank and ownSlot, which later exchanges send and use as
 * an index. Synced ratings feed an Elo-style update, and payoutTable turns a displayed amount into
 * per-slot rewards.
 */
package app.itemstore;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.UUID;

/**
 * One shared instance is created at class load and handed out by attach. Board, ranking, buffers
 * and reply sizes come from BaseClient, and the worker threads change them.
 */
public class ServerClient extends BaseClient {
    /**
     * Static, so the fetch thread and attach share it. While it is null, the server address is
     * neither read from nor saved to the store.
     */
    private static ScreenStore store;
    /**
     * Static flag set by the fetch thread. The retry loop in startServerLookup runs until it turns
     * true.
     */
    public static boolean serverReady = false;
    private static ServerClient instance;

    static {
        instance = new ServerClient();
    }
    
    private int timeMode;
    private int roomType;
    private int slotTotal;
    private int stageFlag;
    private int phase;
    private int waitFlag;
    /**
     * Holds the last code passed to sendRequest, including 0. getRoundTimer reads it.
     */
    private int tick;
    /**
     * Rises on each failed join and returns to 0 once a join's read completes.
     */
    private int failCount;
    private Thread workerThread;
    private Thread fetchThread;
    /**
     * Set true when a fetch starts and false only when it fails.
     */
    protected boolean fetching;
    private int userId;
    private int userKey;
    private Socket socket;
    
    /**
     * Target of every exchange. Only a join sets it, and only when connectMode is not 2, so the
     * later exchanges reuse the join's address.
     */
    private String host = "0.0.0.0";
    private int port = 0;
    
    /**
     * Holds the space-separated tokens of the lookup reply in order: host first, then the port.
     */
    private String[] serverFields = new String[3];
    private String serverHost = "";
    private int serverPort = 0;
    
    private double[][] payoutTable = new double[10][10];
    /**
     * The own rating as 4 big-endian bytes. setPlayer sets it, and code 5 replaces it with
     * computeAdjustedValue before finalizing.
     */
    private byte[] valueBytes = new byte[4];
    /**
     * The value that a code 2 request sends, as big-endian bytes.
     */
    private byte[] actionBytes = new byte[4];
    /**
     * The value that code 3 and code 4 requests send. Every join resets it to 0.
     */
    private byte[] bidBytes = new byte[4];
    private int deviceId = 0;
    private int level = 0;
    private char[] playerName;
    private double total = 0.0;
    private boolean valid = false;
    /**
     * Per-slot rating snapshot used by computeAdjustedValue. The constructor starts each entry at
     * -1, and a slot sync overwrites them.
     */
    private byte[][] slotRatings = new byte[10][4];
    /**
     * startServerLookup sets this to 1. A value of 2 keeps a join from replacing host and port.
     */
    private int connectMode = 0;
    /**
     * Turns true once a slot sync has copied ratings into slotRatings. Each join turns it false
     * again.
     */
    protected boolean hasFreshValues;
    private int rank;
    private int subRank;
    private int ownSlot;
    private int mode;
    private int pendingAction;
    /**
     * True while a worker exchange runs. sendRequest uses it with transferring to decide whether
     * to wait or interrupt.
     */
    protected boolean busy;
    /**
     * True while a reply is read and parsed. sendRequest waits instead of interrupting while both
     * flags are set.
     */
    protected boolean transferring;
    
    public ServerClient() {
        playerName = new char[32];
        setWaitFlag(0);
        setStageFlag(0);
        hasFreshValues =  false;
        // A value of -1 in rank, subRank and ownSlot marks that no join has happened yet.
        rank = -1;
        subRank = -1;
        ownSlot = -1;
        mode = 0;
        connectMode = 0;
        pendingAction = 0;
        
        setPhase(0);
        clearSecondary(0);
        clearPrimary(0);
        
        // The three value buffers start as four zero bytes, which reads back as int 0.
        System.arraycopy(ByteBuffer.allocate(4).putInt(0).array(), 0, actionBytes, 0, 4);
        
        System.arraycopy(ByteBuffer.allocate(4).putInt(0).array(), 0, valueBytes, 0, 4);
        
        System.arraycopy(ByteBuffer.allocate(4).putInt(0).array(), 0, bidBytes, 0, 4);
        
        // Each ranking entry starts at 0, and each rating snapshot starts at -1 as big-endian
        // bytes, so computeAdjustedValue can tell no data apart from 0.
        for(int index = 0; index < 10; index ++) {
            ranking[index] = 0;
            slotRatings[index] = ByteBuffer.allocate(4).putInt(-1).array();
        }
        busy = false;
        transferring = false;
        
        
        // Row n-1 holds the payout percentages for n active slots, and column p-1 holds the
        // percentage for placement p. getPlayerPoints and getCoinReward read it this way: for 3
        // active slots, first place is row 2, column 0, which is 50%.
        payoutTable[0][0] = 100.0;
        payoutTable[0][1] = 0.0;
        payoutTable[0][2] = 0.0;
        payoutTable[0][3] = 0.0;
        payoutTable[0][4] = 0.0;
        payoutTable[0][5] = 0.0;
        payoutTable[0][6] = 0.0;
        payoutTable[0][7] = 0.0;
        payoutTable[0][8] = 0.0;
        payoutTable[0][9] = 0.0;
        
        payoutTable[1][0] = 70.0;
        payoutTable[1][1] = 0.0;
        payoutTable[1][2] = 0.0;
        payoutTable[1][3] = 0.0;
        payoutTable[1][4] = 0.0;
        payoutTable[1][5] = 0.0;
        payoutTable[1][6] = 0.0;
        payoutTable[1][7] = 0.0;
        payoutTable[1][8] = 0.0;
        payoutTable[1][9] = 0.0;
        
        payoutTable[2][0] = 50.0;
        payoutTable[2][1] = 20.0;
        payoutTable[2][2] =  0.0;
        payoutTable[2][3] =  0.0;
        payoutTable[2][4] =  0.0;
        payoutTable[2][5] =  0.0;
        payoutTable[2][6] =  0.0;
        payoutTable[2][7] =  0.0;
        payoutTable[2][8] =  0.0;
        payoutTable[2][9] =  0.0;
        
        payoutTable[3][0] = 40.0;
        payoutTable[3][1] = 17.5;
        payoutTable[3][2] = 12.5;
        payoutTable[3][3] = 0.0;
        payoutTable[3][4] = 0.0;
        payoutTable[3][5] = 0.0;
        payoutTable[3][6] = 0.0;
        payoutTable[3][7] = 0.0;
        payoutTable[3][8] = 0.0;
        payoutTable[3][9] = 0.0;
        
        payoutTable[4][0] = 34.0;
        payoutTable[4][1] = 16.0;
        payoutTable[4][2] = 12.0;
        payoutTable[4][3] = 8.0;
        payoutTable[4][4] = 0.0;
        payoutTable[4][5] = 0.0;
        payoutTable[4][6] = 0.0;
        payoutTable[4][7] = 0.0;
        payoutTable[4][8] = 0.0;
        payoutTable[4][9] = 0.0;
        
        payoutTable[5][0] = 30.0;
        payoutTable[5][1] = 15.0;
        payoutTable[5][2] = 11.666;
        payoutTable[5][3] = 8.333;
        payoutTable[5][4] = 5.0;
        payoutTable[5][5] = 0.0;
        payoutTable[5][6] = 0.0;
        payoutTable[5][7] = 0.0;
        payoutTable[5][8] = 0.0;
        payoutTable[5][9] = 0.0;
        
        payoutTable[6][0] = 27.142;
        payoutTable[6][1] = 14.285;
        payoutTable[6][2] = 11.428;
        payoutTable[6][3] = 8.571;
        payoutTable[6][4] = 5.714;
        payoutTable[6][5] = 2.857;
        payoutTable[6][6] = 0.0;
        payoutTable[6][7] = 0.0;
        payoutTable[6][8] = 0.0;
        payoutTable[6][9] = 0.0;
        
        payoutTable[7][0] = 25.0;
        payoutTable[7][1] = 13.75;
        payoutTable[7][2] = 11.25;
        payoutTable[7][3] = 8.75;
        payoutTable[7][4] = 6.25;
        payoutTable[7][5] = 3.75;
        payoutTable[7][6] = 1.25;
        payoutTable[7][7] = 0.0;
        payoutTable[7][8] = 0.0;
        payoutTable[7][9] = 0.0;
        
        payoutTable[8][0] = 23.333;
        payoutTable[8][1] = 13.333;
        payoutTable[8][2] = 11.111;
        payoutTable[8][3] = 8.888;
        payoutTable[8][4] = 6.666;
        payoutTable[8][5] = 3.333;
        payoutTable[8][6] = 2.222;
        payoutTable[8][7] = 1.111;
        payoutTable[8][8] = 0.0;
        payoutTable[8][9] = 0.0;
        
        payoutTable[9][0] = 22.0;
        payoutTable[9][1] = 13.0;
        payoutTable[9][2] = 11.0;
        payoutTable[9][3] = 9.0;
        payoutTable[9][4] = 7.0;
        payoutTable[9][5] = 4.0;
        payoutTable[9][6] = 2.0;
        payoutTable[9][7] = 1.0;
        payoutTable[9][8] = 1.0;
        payoutTable[9][9] = 0.0;
       
    }
    
    // Elo-style update of the own slot value from the expected score against the other active slots.
    private int computeAdjustedValue() {
        int adjustedValue = 0;
        
        // Returns 0 until exchangeAndSyncSlots has copied server ratings into slotRatings. As a
        // side effect it writes the new rating into the own board item.
        if(hasFreshValues) {
            countActiveSlots();
            
            // With only one active slot there is no opponent, so the stored rating comes back
            // unchanged and the board is not written.
            if(activeCount == 1) {
                adjustedValue = ByteBuffer.wrap(slotRatings[ownSlot]).getInt();
            } else {
                int currentValue = ByteBuffer.wrap(slotRatings[ownSlot]).getInt();
                
                // Stages above 8 or below 0 also return the current rating without writing the
                // board.
                if(board.header.stage > 8 || board.header.stage < 0) {
                    adjustedValue = currentValue;
                } else {
                    int slotCount = activeCount;
                    // halfSlotProduct is n(n-1)/2, the number of slot pairs, and it normalizes
                    // both the expected and the actual score. For n = 3 it is 3.
                    double slotProduct = (slotCount - 1) * slotCount;
                    double halfSlotProduct = slotProduct / 2.0;
                    double valueDiff = 0.0;
                    
                    if(board.capacity > 0 && board.capacity <= 10) {
                        for(int idx = 0; idx < board.capacity; idx++) {
                            if(board.items[idx].status >= 1 && idx != ownSlot) {
                                double diff = ByteBuffer.wrap(slotRatings[idx]).getInt() - 
                                              ByteBuffer.wrap(slotRatings[ownSlot]).getInt();
                                // This is the own expected score against one other slot. Equal
                                // ratings give 0.5. When the other slot is 400 higher, diff is 400
                                // and the term is 1/(1+10), about 0.091.
                                valueDiff += 1.0 / (1.0 + Math.pow(10.0, diff / 400.0));
                            }
                        }
                    }
                    
                    int multiplier = 0;
                    
                    // K factor: 16 above 200, 24 from 101 to 200, and 32 at 100 or below.
                    if(ByteBuffer.wrap(slotRatings[ownSlot]).getInt() > 200) {
                        multiplier = 16;
                    } else if(ByteBuffer.wrap(slotRatings[ownSlot]).getInt() <= 200 && 
                              ByteBuffer.wrap(slotRatings[ownSlot]).getInt() > 100) {
                        multiplier = 24;
                    } else if(ByteBuffer.wrap(slotRatings[ownSlot]).getInt() <= 100) {
                        multiplier = 32;
                    }
                    
                    int placement = 0;
                    
                    if(board.capacity > 0 && board.capacity <= 10) {
                        for(int idx = 0; idx < board.capacity; idx++) {
                            // Placement is 1-based. It stays 0 when the own slot is not in
                            // ranking.
                            if(ranking[idx] == ownSlot) {
                                placement = idx + 1;
                                break;
                            }
                        }
                    }
                    
                    // topFactor is the expected score and bottomFactor the actual one, and the int
                    // cast truncates their weighted difference.
                    double topFactor = valueDiff / halfSlotProduct;
                    double bottomFactor = (slotCount - placement) / halfSlotProduct;
                    
                    if(bottomFactor < 0.0) {
                        bottomFactor = 0.0;
                    }
                    
                    // Example: 2 active slots, both rated 100, give K=32, valueDiff=0.5 and
                    // halfSlotProduct=1. At placement 1 the result is 100 + 32*(1 - 0.5) = 116. At
                    // placement 2 it is 100 + 32*(0 - 0.5) = 84.
                    double finalValue = currentValue + (int)(multiplier * (bottomFactor - topFactor));
                    
                    // The result never falls below 30, which matches the minimum that setPlayer
                    // applies.
                    if(finalValue < 30.0) {
                        finalValue = 30.0;
                    }
                    
                    board.items[ownSlot].rating = (int)finalValue;
                    adjustedValue = (int)finalValue;
                }
            }
        }
        
        return adjustedValue;
    }
    
    
    /**
     * Starts a thread that reads one line from the lookup URL, then decodes the host and port and
     * caches them in the store. serverReady turns true only when the whole block completes without
     * an exception.
     */
    private void fetchServerInfo() {
        this.serverReady = false;
        this.fetchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ServerClient sc = ServerClient.this;
                
                sc.fetching = true;
                URLConnection con;
                InputStream in;
                StringTokenizer st;
                try {
                    sc.fetching = true;
                    URL url = new URL("https://gameserver.example/misc/gs/igt_serv_swplive.php");
                    con = url.openConnection();
                    // If connecting or parsing fails, the catch below leaves serverReady false and
                    // the retry loop tries again.
                    con.setConnectTimeout(4000);
                    in = con.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    String line = br.readLine();
                    if (line != null) {
                        // Tokens are stored in reply order, so serverFields[0] must be the host
                        // and serverFields[1] the port.
                        st = new StringTokenizer(line, " ");
                        int i = 0;
                        while(st.hasMoreTokens()) {
                            String substr = st.nextToken();
                            sc.serverFields[i] = substr;
                            i++;
                        }
                        // The port arrives reversed and a numeric host arrives with its parts reordered.
                        sc.serverFields[1] = new StringBuilder(sc.serverFields[1]).reverse().toString();
                        StringTokenizer dotTokens = new StringTokenizer(sc.serverFields[0], ".");
                        String[] tokens;
                        // Only a host with no letters is split on dots and reordered. For example,
                        // a.b.c.d becomes d.b.a.c. A name that contains letters is kept as sent.
                        if(!sc.serverFields[0].matches(".*[a-zA-Z]+.*")) {
                            tokens = new String[5];
                            int i2 = 0;
                            while(dotTokens.hasMoreTokens()) {
                                String substr = dotTokens.nextToken();
                                tokens[i2] = substr;
                                i2 ++;
                            }

                            sc.serverFields[0]  = tokens[3] + "." + tokens[1] + "." + tokens[0] + "." + tokens[2];
                        }
                        
                    }
                    // The port is saved as an int under the userId key and the host as text under
                    // the userKey key, where startServerLookup reads them back. Without a store,
                    // serverHost and serverPort stay unchanged even though serverReady turns true.
                    if(store != null) {
                        store.saveInt(sc.userId, Integer.parseInt(sc.serverFields[1]));
                        store.saveText(sc.userKey, sc.serverFields[0]);
                        sc.serverHost = sc.serverFields[0];
                        sc.serverPort = Integer.parseInt(sc.serverFields[1]);
                    }
                    sc.serverReady = true;
                }
                catch(Exception e) {
                    sc.fetching = false;
                    e.printStackTrace();
                }
            }
        });
        this.fetchThread.start();
    }
    
    /**
     * Stores the ScreenStore for every user of the class and returns the instance created at class
     * load.
     */
    public static ServerClient attach(ScreenStore store) {
        ServerClient.store = store;
        return instance;
    }
    
    /**
     * Loads the cached host and port first, so a join can use them before the new lookup finishes.
     * It then starts a thread that keeps fetching until serverReady is set.
     */
    public void startServerLookup(int userId, int userKey) {
        connectMode = 1;
        serverReady = false;
        this.userId = userId;
        this.userKey = userKey;
        if(store != null) {
            serverHost = store.getText(userKey);
            serverPort = store.getInt(this.userId);
            // Non-ASCII characters are removed and whitespace is trimmed, because the cached text
            // is later used directly as a socket host.
            serverHost = serverHost.replaceAll("[^\\p{ASCII}]", "");
            serverHost = serverHost.trim();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Retries every minute until the server info has been fetched.
                while(!serverReady) {
                    fetchServerInfo();
                    try {
                        Thread.sleep(60000L);
                    } catch (InterruptedException e) { }
                    // Only the reference is dropped, and a fetch that takes longer than the wait
                    // keeps running alongside the next one.
                    fetchThread = null;
                }
            }
        }).start();
    }
    
    /**
     * Returns rank, subRank and ownSlot to 0, clears the join info, board items and request
     * values, and empties inBuffer before a fresh join. Board item names become "None".
     */
    private void resetState() {
        rank = 0;
        subRank = 0;
        ownSlot = 0;
        mode = 0;
        pendingAction = 0;
        if(joinInfo != null) {
            joinInfo.header.stage = 0;
            joinInfo.header.size = 0;
            joinInfo.value = 0;
            joinInfo.kind = 0;
            joinInfo.index = 0;
        }
        if(board != null) {
            board.header.stage = 0;
            board.header.size = 0;
            board.state = 0;
            board.capacity = 0;
            // All 10 item slots are cleared whatever the capacity, and null items are skipped.
            for(int idx = 0; idx < 10; idx++) {
                if(board.items[idx] != null) {
                    board.items[idx].rating = 0;
                    board.items[idx].score = 0;
                    board.items[idx].deadline = 0;
                    board.items[idx].status = 0;
                    board.items[idx].playerId = 0;
                    board.items[idx].name = "None".toCharArray();
                }
            }
        }
        System.arraycopy(ByteBuffer.allocate(4).putInt(0).array(), 0, actionBytes, 0, 4);
        System.arraycopy(ByteBuffer.allocate(4).putInt(0).array(), 0, bidBytes, 0, 4);
        setStageFlag(0);
        setPhase(0);
        clearSecondary(0);
        clearPrimary(0);
        Arrays.fill(inBuffer, (byte) 0);
    }
    

   // ******************************** Getters and Setters *************************************************
    
    public int getPlayerReady(int index) {
        return readyFlags[index];
    }
    
    public int getStage() {
        return board.header.stage;
    }
    
    public int getRoomStatus() {
        return board.state;
    }
    
    public int getRoomDuration() {
        return board.header.size;
    }
    
    public int getRoomCapacity() {
        return board.capacity;
    }
    
    public int getStatusCode() {
        return statusCode;
    }
    
    public String getPlayerName(int index) {
        return labels[index];
    }
    
    public boolean isBusy() {
        return busy;
    }
    
    /**
     * Counts items with status 1 or more within capacity and also stores the count in activeCount,
     * which computeAdjustedValue reads. A capacity outside 1..10 gives 0.
     */
    public int countActiveSlots() {
        activeCount = 0;
        if(board.capacity > 0 && board.capacity <= 10) {
            for(int index = 0; index < board.capacity; index ++) {
                if(board.items[index].status >= 1) {
                    activeCount ++;
                }
            }
        }
        return activeCount;
    }
    
    public int getPlayersInRoom() {
        int count = 0;
        // A slot counts as filled if either its rating or its player id is positive. Status is not
        // checked.
        if(board.capacity > 0 && board.capacity <= 10) {
            for(int index = 0; index < board.capacity; index ++) {
                if(board.items[index].rating > 0 || board.items[index].playerId > 0) {
                    count++;
                }
            }
        }
        return count;
    }
    
    // Adler-32 checksum over the hex digits of a random UUID.
    public int generateId() {
        String uuid = UUID.randomUUID().toString();
        
        // The first nextToken("-") switches the delimiter to a hyphen, so the loop joins the five
        // UUID groups into 32 hex characters.
        StringTokenizer str = new StringTokenizer(uuid);
        String temp = "";
        while(str.hasMoreTokens()) {
            temp += str.nextToken("-").toString();
        }
        
        // s1 is 1 plus the sum of the character codes. 32 hex digits add at most 32*102, so s1
        // stays far below the modulus and is never 0.
        int s1 = 1;
        int s2 = 0;
        int MOD_ADLER = 65521;
        int l = temp.length();
        for(int count = 0; count < l; count++) {
            s1 = (s1 + temp.charAt(count)) % MOD_ADLER;
            s2 = (s2 + s1) % MOD_ADLER;
        }
        // s2 shifted left by 16 can set the sign bit. Because s1 is never 0, the result can't be
        // Integer.MIN_VALUE, so Math.abs gives a non-negative value.
        int checkSum = (s2 << 16) | s1;
        
        
        return  Math.abs(checkSum);
    }
    
    /**
     * Returns the whole part of total, through BigDecimal.longValue, only when valid is set.
     * Otherwise it returns 0.
     */
    public long getTotal() {
        BigDecimal convert = new BigDecimal(total);
        if(valid) {
            return convert.longValue();
        } else {
            return 0;
        }
    }
    
    public int getRoundTimer() {
        int remaining;
        // The deadline is in epoch seconds, so this is the number of seconds left for the own
        // slot. Calling it before a join indexes the board with ownSlot -1.
        remaining = (int)(board.items[ownSlot].deadline - (System.currentTimeMillis() / 1000L));
        
        // Stays 0 until sendRequest has been called with a value of 2 or more. The modulo and the
        // clamp keep the result in 0..30.
        remaining = (tick < 2 ? 0 : remaining) % 31;
        
        // Example: a deadline 45 s ahead gives 45 % 31 = 14. A deadline that has passed gives a
        // negative remainder, which is clamped to 0.
        if(remaining < 0) {
            remaining = 0;
        }
        return remaining;
    }
    
    /**
     * At stages other than 8 and 9, after a successful join, it recomputes the rating, which also
     * writes it to the own board item. Otherwise it returns the stored value.
     */
    public int getRating() {
        if(getStage() != 8 && getStage() != 9 && getJoinResult() > 0) {
            return computeAdjustedValue();
        }
        return ByteBuffer.wrap(valueBytes).getInt();
    }
    
    public int getJoinResult(){
        return rank;
    }
    
    public int getSubRank(){
        return subRank;
    }

    public int getRoomState() {
        return phase;
    }

    public int getWaitFlag() {
        return waitFlag;
    }
    
    public int getStageFlag() {
        return stageFlag;
    }
    
    public int getTick() {
        return tick;
    }
    
    public int getSlotTotal() {
        return slotTotal;
    }
    
    private void setSlotTotal(int pushTotal) {
        slotTotal = pushTotal;
    }
    
    private void setPhase(int changePhase) {
        phase = changePhase;
    }
    
    public void setWaitFlag(int valueForFlag) {
        waitFlag = valueForFlag;
    }
    
    public void setStageFlag(int pushFlag) {
        stageFlag = pushFlag;
    }
    
    public void setMode(int pushMode) {
        mode = pushMode;
    }
    
    public void setActionBytes(int pushAction) {
        System.arraycopy(ByteBuffer.allocate(4).putInt(pushAction).array(), 0, actionBytes, 0, 4);
    }
    
    public void setBidBytes(int pushBid) {
        System.arraycopy(ByteBuffer.allocate(4).putInt(pushBid).array(), 0, bidBytes, 0, 4);
    }
    
    /**
     * Stores the identity and settings that a join sends, then sets waitFlag to 1.
     */
    public void setPlayer(int pushDeviceId, String name, int value, int pushLevel, int pushTimeMode, int pushRoomType, int flag) {
        Arrays.fill(playerName, '\0');
        char[] buffer = new char[32];
        // A null or empty name becomes "Player", so at least one character is always copied.
        if(name == null || name.isEmpty()) {
            name = "Player";
        }
        Arrays.fill(buffer, '\0');
        // Names of 32 or more characters are cut to 27. A shorter name is copied whole, and a NUL
        // follows its last character.
        char[] nameChars = (name.length() >= 32 ? name.substring(0, 27) : name).toCharArray();
        // The first character of the name overwrites this 'A', since the name is never empty at
        // this point.
        playerName[0] = 'A';
        int pos = 0;
        while(pos < nameChars.length) {
            playerName[pos] = nameChars[pos];
            pos++;
            playerName[pos] = '\0';
        }
        // A value below 30 is raised to 30 and stored as big-endian bytes in valueBytes.
        int clamped = value < 30 ? 30 : value;
        System.arraycopy(ByteBuffer.allocate(4).putInt(clamped).array(), 0, valueBytes, 0, 4);
        deviceId = pushDeviceId;
        level = pushLevel;
        timeMode = pushTimeMode;
        roomType = pushRoomType;
        setWaitFlag(1);
    }
    
    private void clearPrimary(int flag) {
    }
    
    private void clearSecondary(int flag) {
    }
    
    // ********************************* Socket Exchanges ******************************************************
    private void exchangeWithName(int exchangeId, char[] valueData, int level, int action, int type, int bidValue, int bidFlag) {
        if(connectMode != 2) {
            // A nonzero serverPort means a cached or fetched address exists. Otherwise a fixed
            // fallback host and port are used.
            if(serverPort != 0) {
                host = serverHost;
                port = serverPort;
                host = host.replaceAll("[^\\p{ASCII}]", "");
                host = host.trim();
            } else {
                host = "www.gameserver.example";
                port = 42153;
            }
        }
        // These flags and values are cleared before connecting, so a failed join does not leave
        // data from an earlier exchange behind.
        setBidBytes(0);
        setMode(0);
        clearPrimary(0);
        setWaitFlag(0);
        clearSecondary(0);
        setPhase(0);
        setStageFlag(0);
        setSlotTotal(0);
        setActionBytes(0);
        hasFreshValues = false;
        try {        
            bytesRead = 0;
            socket = new Socket();
            // Both connecting and each read time out after 2000 ms. A read timeout raises an
            // IOException, which the catch below handles as a failure.
            socket.connect(new InetSocketAddress(host, port), 2000);
            socket.setSoTimeout(2000);
            socket.setTcpNoDelay(true);
        } catch (Exception e) {
            failCount += 1;
            busy = false;
            setWaitFlag(0);
            return;
        }
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            buildJoinRequest(exchangeId, valueData, level, action, type, bidValue, bidFlag);
            out.write(joinRequest, 0, joinRequest.length);
            Arrays.fill(inBuffer, (byte) 0);
            // A single read fills inBuffer, and its byte count alone decides how the reply is
            // parsed.
            bytesRead = in.read(inBuffer);
            failCount = 0;
            transferring = true;
            if(bytesRead == JOIN_REPLY) {
                parseJoinResponse();
                // The slot index comes from the server and must be checked before it indexes
                // slotRatings and board.items.
                if(joinInfo.value < 0 || joinInfo.value >= slotRatings.length || joinInfo.value >= board.items.length) {
                    transferring = false;
                    socket.close();
                    throw new IOException("Slot index out of range: " + joinInfo.value);
                }
                rank = joinInfo.kind;
                subRank = joinInfo.index;
                ownSlot = joinInfo.value;
            } else if(bytesRead == SHORT_REPLY) {
                rank = -1;
                subRank = 0;
                ownSlot = 0;
            }
            transferring = false;
            out.close();
            in.close();
            socket.close();
            // Only stages 1 to 7 set stageFlag and slotTotal. Phase becomes 1 only if the own item
            // has status 1 or more.
            if(board.header.stage < 8 && board.header.stage > 0) {
                if(board.items[ownSlot].status >=1) {
                    setPhase(1);
                }
                setSlotTotal(board.capacity);
                setStageFlag(1);
            }
        } catch(UnknownHostException uhe) {
            failCount += 1;
            busy = false;
            setWaitFlag(0);
            return;
        } catch(IOException ioe) {
            failCount += 1;
            busy = false;
            setWaitFlag(0);
            return;
        }
        
        setWaitFlag(1);
        busy = false;
    }
    
    /**
     * Sends the request built by buildBidRequest to the address chosen by the last join. On a read
     * or write failure, waitFlag still ends at 1 and stageFlag at 0.
     */
    private void exchangeRequest(int exchangeId, int level, int action, int type, int bidValue) {
        try {        
            bytesRead = 0;
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 2000);
            socket.setSoTimeout(2000);
            socket.setTcpNoDelay(true);
        } catch (Exception e) {
            busy = false;
            setWaitFlag(0);
            return;
        }
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            buildBidRequest(exchangeId, level, action, type, bidValue);
            out.write(actionRequest, 0, actionRequest.length);
            Arrays.fill(inBuffer, (byte) 0);
            bytesRead = in.read(inBuffer);
            transferring = true;
            // Replies of either accepted size are parsed, and a reply of any other size leaves the
            // board as it was.
            if(bytesRead == STATE_REPLY || bytesRead == SHORT_REPLY) {
                parseStateResponse();
            }
            out.close();
            in.close();
            socket.close();
            
            // Phase and stageFlag become 1 only below stage 8 and when the own item has status 2
            // or more.
            if(board.header.stage < 8) {
                if(board.items[ownSlot].status >= 2) {
                    clearSecondary(1);
                    setPhase(1);
                    setStageFlag(1);
                }
            }
            transferring = false;
        } catch(UnknownHostException uhe) {
            busy = false;
            setWaitFlag(1);
            setStageFlag(0);
        } catch(IOException ioe) {
            busy = false;
            setWaitFlag(1);
            setStageFlag(0);
        }
        
      
        if(board.capacity <= 10 && board.capacity > 0) {
            int row = 0;
            while(row < board.capacity) {
                if(board.items[row].status == 2 && row == (board.capacity -1)) {
                    row++;
                    clearPrimary(1);
                    break;
                } else {
                    clearPrimary(0);
                    break;
                }
            }
        } else {
            clearPrimary(0);
        }
        
        setWaitFlag(1);
        busy = false;
    }
    
    /**
     * Sends the request built by buildFinalRequest with the value from valueBytes. It follows the
     * same status 2 rule as exchangeRequest.
     */
    private void exchangeFinalize(int exchangeId, int level, int action, int type, int saleValue) {
        try {        
            bytesRead = 0;
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 2000);
            socket.setSoTimeout(2000);
            socket.setTcpNoDelay(true);
        } catch (Exception e) {
            busy = false;
            setWaitFlag(0);
            return;
        }
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            buildFinalRequest(exchangeId, level, action, type, saleValue);
            out.write(finalRequest, 0, finalRequest.length);
            Arrays.fill(inBuffer, (byte) 0);
            bytesRead = in.read(inBuffer);
            transferring = true;
            if(bytesRead == STATE_REPLY || bytesRead == SHORT_REPLY) {
                parseStateResponse();
            }
            out.close();
            in.close();
            socket.close();
            
            if(board.header.stage < 8) {
                if(board.items[ownSlot].status >= 2) {
                    clearSecondary(1);
                    setPhase(1);
                    setStageFlag(1);
                }
            }      
            transferring = false;
        } catch(UnknownHostException uhe) {
            busy = false;
            setWaitFlag(1);
            setStageFlag(0);
            return;
        } catch(IOException ioe) {
            busy = false;
            setWaitFlag(1);
            setStageFlag(0);
            return;
        }
        setWaitFlag(1);
        busy = false;
    }
    
    /**
     * Slot sync: it sends the request built by buildSlotRequest, parses the returned board, and
     * copies each rating within capacity into slotRatings.
     */
    private void exchangeAndSyncSlots(int exchangeId, int level, int action, int type, int slotNumber) {
        try {        
            bytesRead = 0;
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 2000);
            socket.setSoTimeout(2000);
            socket.setTcpNoDelay(true);
        } catch (Exception e) {
            busy = false;
            setWaitFlag(0);
            return;
        }
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            buildSlotRequest(exchangeId, level, action, type, slotNumber);
            System.arraycopy(actionRequest, 0, scratch, 0, 4);
            int beginning = ByteBuffer.wrap(scratch).getInt();
            System.arraycopy(actionRequest, 4, scratch, 0, 4);
            int directionGo = ByteBuffer.wrap(scratch).getInt();
            System.arraycopy(actionRequest, 8, scratch, 0, 4);
            int mutation = ByteBuffer.wrap(scratch).getInt();
            
            out.write(actionRequest, 0, actionRequest.length);
            Arrays.fill(inBuffer, (byte) 0);
            bytesRead = in.read(inBuffer);
            transferring = true;
            // If no reply of an accepted size arrives, hasFreshValues stays false because a join
            // cleared it, and computeAdjustedValue returns 0.
            if(bytesRead == STATE_REPLY || bytesRead == SHORT_REPLY) {
                parseStateResponse();
                if(board.capacity > 0 && board.capacity <= 10) {
                    for(int idx = 0; idx < board.capacity; idx++) {
                        // Copying the fresh ratings into slotRatings is what allows
                        // computeAdjustedValue to run. Slots beyond capacity keep their old bytes.
                        hasFreshValues = true;
                        slotRatings[idx] = ByteBuffer.allocate(4).putInt(board.items[idx].rating).array();
                    }
                }
            }
            transferring = false;
            out.close();
            in.close();
            socket.close();
            
            // Below stage 8 this always sets slotTotal and stageFlag. Phase becomes 1 only if the
            // own item has status 1 or more.
            if(board.header.stage < 8) {
                if(board.items[ownSlot].status >= 1) {
                    setPhase(1);
                }
                
                setSlotTotal(board.capacity);
                setStageFlag(1);
            }
        } catch(UnknownHostException uhe) {
            busy = false;
            setStageFlag(0);
            setWaitFlag(1);
            return;
        } catch(IOException ioe) {
            busy = false;
            setWaitFlag(1);
            setStageFlag(0);
            return;
        }
        setWaitFlag(1);
        busy = false;
    }
    
    /**
     * Sends the request built by buildModeRequest. Unlike the other exchanges, any failure leaves
     * waitFlag at 0.
     */
    private void exchangeSimple(int exchangeId, int level, int action, int type, int bidValue, int bidFlag) {
        try {        
            bytesRead = 0;
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 2000);
            socket.setSoTimeout(2000);
            socket.setTcpNoDelay(true);
        } catch (Exception e) {
            busy = false;
            setWaitFlag(0);
            return;
        }
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            buildModeRequest(exchangeId, level, action, type, bidValue, bidFlag);
            out.write(modeRequest, 0, modeRequest.length);
            Arrays.fill(inBuffer, (byte) 0);
            bytesRead = in.read(inBuffer);
            if(bytesRead == STATE_REPLY || bytesRead == SHORT_REPLY) {
                parseStateResponse();
            }
            // processModeResponse runs whether or not the reply size matched, so it sees whatever
            // the single read put into inBuffer.
            transferring = true;
            processModeResponse();
            transferring = false;
            out.close();
            in.close();
            socket.close();
            
            if(board.header.stage < 8) {
                if(board.items[ownSlot].status >= 1) {
                    setPhase(1);
                }
                
                setSlotTotal(board.capacity);
                setStageFlag(1);
            }
        } catch(UnknownHostException uhe) {
            busy = false;
            setWaitFlag(0);
            return;
        } catch(IOException ioe) {
            busy = false;
            setWaitFlag(0);
            return;
        }
        setWaitFlag(1);
        busy = false;
    }
    
    // ************************************ VALUE ESTIMATION & THREADS *****************************************
    
    private int percentOf(double percent, int total) {
        return (int)Math.ceil(total * percent / 100);
    }
    
    public int getPlayerPoints(int displayed, int slotIndex) {
        // The total is displayed times the active count, and the share comes from payoutTable.
        // Example: 4 active slots, placement 2 and displayed 100 give 17.5% of 400 = 70. Returns 0
        // when the slot is not in ranking or no slot is active.
        int i = countActiveSlots();
        int highEst = 0;
        
        // The loop keeps the last matching position. A slot that is not in ranking keeps -1 and
        // fails the guard.
        int indexMap = -1;
        for(int index = 0; index < board.capacity; index++) {
            if(ranking[index] == slotIndex) {
                indexMap = index + 1;
            }
        }
        
        // The guard requires 1 to 10 active slots and a placement from 1 to 10 before it reads
        // payoutTable.
        if((i-1) >= 0 && (i-1) < 10 && (indexMap > 0) && (indexMap <= 10)) {
            double slotPercent = payoutTable[i-1][indexMap-1];
            
            highEst = percentOf(slotPercent, (displayed * i));
        }
        return highEst;
    }
    
    public int getCoinReward(int displayed) {
        // Same as getPlayerPoints, but for the own slot. indexMap starting at 0 fails the guard
        // just like -1 would.
        int i = countActiveSlots();
        int highEst = 0;
        
        int indexMap = 0;
        for(int slot = 0; slot < board.capacity; slot ++) {
            if(ranking[slot] == ownSlot) {
                indexMap = slot + 1;
            }
        }
        
        // Example: 2 active slots, own slot first and displayed 50 read payoutTable[1][0] = 70, so
        // the result is ceil(70 * 100 / 100) = 70.
        if((i-1) >= 0 && (i-1) < 10 && (indexMap > 0) && (indexMap <= 10)) {
            double slotPercent = payoutTable[i-1][indexMap-1];
            
            highEst = percentOf(slotPercent, (displayed * i));
        }
        return highEst;
    }
    
    public int getPosition() {
        // The result is 1-based, with -1 when the own slot is not in ranking.
        int result = -1;
        
        for(int slot = 0; slot < board.capacity; slot ++) {
            if(ranking[slot] == ownSlot) {
                result = slot + 1;
            }
        }
        
        return result;
    }
    
    /**
     * These accessors index the board or ranking directly. Callers must pass an index below 10
     * that names an existing item.
     */
    public int getPlayerState(int itemIndex) {
        return board.items[itemIndex].status;
    }
    
    public int getPlayerRating(int itemIndex) {
        return board.items[itemIndex].rating;
    }
    
    public int getSlotMapping(int index) {
        return ranking[index];
    }
    
    public int getPlayerScore(int index) {
        return board.items[index].score;
    }
    
    public int getPlayerId(int index) {
        return board.items[index].playerId;
    }
    

    
    
    /**
     * Starts the exchange for code pushTo on a new worker thread and returns at once. Callers poll
     * waitFlag and stageFlag for the result.
     */
    public void sendRequest(int pushTo) {
        pendingAction = pushTo;
        
        // Any code above 10 ends the process through System.exit(0).
        if(pendingAction > 10) {
            System.exit(0);
        }
    
        if(pendingAction > 0) {
            // While a reply is being read or parsed, it polls every 5 ms until the worker clears
            // one of the two flags.
            while(transferring && busy) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) { }
            }
            
            // A worker that is busy but not transferring is interrupted, and waited for, since an
            // interrupt does not end a socket connect, before the new one starts.
            if(!transferring && busy) {
                try {
                    workerThread.interrupt();
                    workerThread.join();
                    workerThread = null;
                } catch (Exception e) {
                    busy = false;
                    workerThread = null;
                }
            }
            
            // waitFlag drops to 0 before the worker starts, and the exchange sets it to 1 or 0
            // when it ends.
            setWaitFlag(0);
            Arrays.fill(inBuffer, (byte) 0);
            // Codes 1 to 5 map to join, slot sync, mode, bid and finalize. Codes 6 to 10 only
            // clear the flags.
            switch(pendingAction) {
                case 1:
                    setStageFlag(0);
                    busy = true;
                    workerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resetState();
                            transferring = false;
                            // The level argument receives the stored value, and timeMode and
                            // roomType fill the action and type positions.
                            exchangeWithName(deviceId, playerName, ByteBuffer.wrap(valueBytes).getInt(), level, timeMode,  roomType, -1);
                            transferring = false;
                        }
                    });
                    workerThread.start();
                    pendingAction = 0;
                    break;
                    
                case 2:
                    setStageFlag(0);
                    busy = true;
                    workerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            transferring = false;
                            // rank, subRank and ownSlot fill the level, action and type positions,
                            // and actionBytes supplies the slot number.
                            exchangeAndSyncSlots(deviceId, rank, subRank, ownSlot, ByteBuffer.wrap(actionBytes).getInt());
                            transferring = false;
                        }
                    });
                    workerThread.start();
                    pendingAction = 0;
                    break;
                    
                case 3:
                    setStageFlag(0);
                    busy = true;
                    workerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            transferring = false;
                            // bidBytes supplies the value and mode supplies the flag. Both are
                            // cleared by each join.
                            exchangeSimple(deviceId, rank, subRank, ownSlot, ByteBuffer.wrap(bidBytes).getInt(), mode);
                            transferring = false;
                        }
                    });
                    workerThread.start();
                    pendingAction = 0;
                    break;
                    
                case 4:
                    setStageFlag(0);
                    busy = true;
                    workerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            transferring = false;
                            exchangeRequest(deviceId, rank, subRank, ownSlot, ByteBuffer.wrap(bidBytes).getInt());
                            transferring = false;
                        }
                    });
                    workerThread.start();
                    pendingAction = 0;
                    break;
                case 5:
                    setStageFlag(0);
                    busy = true;
                    workerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The rating is recomputed from the last slot sync and stored in
                            // valueBytes before it is sent. Without an earlier sync, the stored
                            // and sent value is 0.
                            System.arraycopy(ByteBuffer.allocate(4).putInt(computeAdjustedValue()).array(), 0, valueBytes, 0, 4);
                          
                            transferring = false;
                            exchangeFinalize(deviceId, rank, subRank, ownSlot, ByteBuffer.wrap(valueBytes).getInt());
                            transferring = false;
                        }
                    });
                    workerThread.start();
                    pendingAction = 0;
                    break;
                // Codes 6 to 10 start no thread and leave busy and transferring false. Code 0 and
                // negative codes skip the whole block.
                default: 
                    setStageFlag(0);
                    busy = false;
                    transferring = false;
                    pendingAction = 0;
                    break;
            }
        }
        // tick is updated on every call, including 0, and getRoundTimer gates on it.
        tick = pushTo;
        
    }
    

    
}
