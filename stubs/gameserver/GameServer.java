/*
 * A stand-in for the game's online server, which can't be had. Plain Java, listening on this
 * machine's loopback address only, on the port that src/main/res/values/settings.xml names
 * (server_port). Start it from the project folder with
 *     java stubs/gameserver/GameServer.java [roomSize] [waitSeconds]
 * It speaks the byte layout that app.itemstore.BaseClient writes and reads (one request and one
 * reply per connection, big-endian ints): rooms are kept per match length and room type, a join
 * gets a slot, the waiting room counts down and then starts the match with however many have
 * joined, the scores the players send are stored and ranked, and the ratings they send back are
 * kept. Every answer is computed from what the clients sent.
 */
package gameserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    static final int JOIN_REPLY = 700;
    static final int STATE_REPLY = 670;
    static final int SHORT_REPLY = 10;
    static final int NAME_BYTES = 32;
    static final int SLOTS = 10;
    /** Request lengths by op: 1 join, 2 sync, 3 score, 4 status, 5 rating. */
    static final int[] REQUEST_BYTES = {0, 28 + NAME_BYTES, 24, 28, 24, 24};
    /** Stage 0 waits, 1 is a running match, 8 player not found, 9 room not found. */
    static final int PLAYER_NOT_FOUND = 8;
    static final int ROOM_NOT_FOUND = 9;
    /** Room state: 2 while counting down to the start, 3 while playing, 4 once the time is up. */
    static final int COUNTING = 2;
    static final int PLAYING = 3;
    static final int OVER = 4;
    /** Seconds of green countdown after the start, and how long a finished room is kept. */
    static final int START_SECONDS = 5;
    static final int KEEP_SECONDS = 600;
    /** Match lengths in minutes by the game's time mode 0, 1, 2. */
    static final int[] MINUTES = {1, 2, 5};

    private final ServerSocket socket;
    private final int roomSize;
    private final int waitSeconds;
    private final List<Room> rooms = new ArrayList<>();
    private int lastRoomId;

    static class Slot {
        boolean used;
        int deviceId;
        String name = "";
        int rating;
        int score;
        int status;
        int ready;
    }

    static class Room {
        int id;
        int timeMode;
        int roomType;
        int stage;
        int state = COUNTING;
        long startAt;
        long endAt;
        Slot[] slots = new Slot[SLOTS];
        int[] ranking = new int[SLOTS];
    }

    /** Binds to the loopback address; port 0 picks a free one (see getPort). */
    public GameServer(int port, int roomSize, int waitSeconds) throws IOException {
        this.roomSize = Math.max(1, Math.min(SLOTS, roomSize));
        this.waitSeconds = Math.max(1, Math.min(30, waitSeconds));
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Serves on a daemon thread until close(). */
    public GameServer start() {
        Thread acceptor = new Thread(this::serve, "game-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public void close() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread handler = new Thread(() -> handle(client));
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                // closed, or one failed accept: the loop condition decides
            }
        }
    }

    private void handle(Socket client) {
        try (Socket c = client) {
            c.setSoTimeout(2000);
            c.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(c.getInputStream());
            int op = in.readInt();
            if (op < 1 || op >= REQUEST_BYTES.length) {
                return;
            }
            byte[] request = new byte[REQUEST_BYTES[op]];
            ByteBuffer.wrap(request).putInt(op);
            in.readFully(request, 4, request.length - 4);
            byte[] reply = answer(ByteBuffer.wrap(request));
            OutputStream out = c.getOutputStream();
            // One write, so the client's single read gets the whole reply.
            out.write(reply);
            out.flush();
        } catch (IOException e) {
            // the client gave up or sent a short request; nothing to answer
        }
    }

    synchronized byte[] answer(ByteBuffer request) {
        long now = System.currentTimeMillis() / 1000L;
        int op = request.getInt(0);
        int deviceId = request.getInt(4);
        if (op == 1) {
            return join(request, deviceId, now);
        }
        // Requests 2-5: room id, sub rank (echoed), own slot, then the value.
        int roomId = request.getInt(8);
        int slotIndex = request.getInt(16);
        int value = request.getInt(20);
        Room room = findRoom(roomId, now);
        if (room == null) {
            return shortReply(ROOM_NOT_FOUND, 0, 0);
        }
        if (slotIndex < 0 || slotIndex >= SLOTS || !room.slots[slotIndex].used
                || room.slots[slotIndex].deviceId != deviceId) {
            return shortReply(PLAYER_NOT_FOUND, MINUTES[room.timeMode], room.state);
        }
        Slot slot = room.slots[slotIndex];
        if (op == 2 && room.stage > 0 && slot.status == 1) {
            slot.score = value;
        } else if (op == 3 && room.stage > 0) {
            slot.score = value;
            slot.status = 2;
            slot.ready = 1;
        } else if (op == 5 && value >= 30) {
            slot.rating = value;
        }
        rank(room);
        return stateReply(room);
    }

    private byte[] join(ByteBuffer request, int deviceId, long now) {
        byte[] nameBytes = new byte[NAME_BYTES];
        request.position(8);
        request.get(nameBytes);
        int length = 0;
        while (length < NAME_BYTES && nameBytes[length] != 0) {
            length++;
        }
        String name = new String(nameBytes, 0, length, StandardCharsets.ISO_8859_1).trim();
        int rating = request.getInt(8 + NAME_BYTES);
        int timeMode = Math.max(0, Math.min(MINUTES.length - 1, request.getInt(16 + NAME_BYTES)));
        int roomType = request.getInt(20 + NAME_BYTES);

        Room room = null;
        for (Room r : rooms) {
            advance(r, now);
            if (r.stage == 0 && r.timeMode == timeMode && r.roomType == roomType) {
                room = r;
            }
        }
        if (room == null) {
            room = new Room();
            room.id = ++lastRoomId;
            room.timeMode = timeMode;
            room.roomType = roomType;
            room.startAt = now + waitSeconds;
            for (int i = 0; i < SLOTS; i++) {
                room.slots[i] = new Slot();
            }
            rooms.add(room);
        }
        // A player joining again gets the same slot; otherwise the first free one.
        int free = -1;
        for (int i = 0; i < roomSize && free < 0; i++) {
            if (room.slots[i].used && room.slots[i].deviceId == deviceId) {
                free = i;
            }
        }
        for (int i = 0; i < roomSize && free < 0; i++) {
            if (!room.slots[i].used) {
                free = i;
            }
        }
        if (free < 0) {
            return shortReply(0, MINUTES[timeMode], room.state);
        }
        Slot slot = room.slots[free];
        slot.used = true;
        slot.deviceId = deviceId;
        slot.name = name.isEmpty() ? "Player" : name;
        slot.rating = Math.max(30, rating);
        rank(room);

        ByteBuffer reply = ByteBuffer.allocate(JOIN_REPLY);
        reply.putInt(room.stage).putInt(JOIN_REPLY).putInt(room.id).putInt(timeMode).putInt(free);
        reply.position(30);
        reply.put(stateReply(room));
        return reply.array();
    }

    /** Finds a room by id after moving its clock on; rooms long over are dropped. */
    private Room findRoom(int roomId, long now) {
        Room found = null;
        for (Room r : new ArrayList<>(rooms)) {
            advance(r, now);
            if (r.state == OVER && now > r.endAt + KEEP_SECONDS) {
                rooms.remove(r);
            } else if (r.id == roomId) {
                found = r;
            }
        }
        return found;
    }

    /** The waiting room starts its match when the countdown ends; the match ends after its minutes. */
    private void advance(Room room, long now) {
        if (room.stage == 0 && now >= room.startAt) {
            room.stage = 1;
            room.state = PLAYING;
            room.startAt = now + START_SECONDS;
            room.endAt = room.startAt + MINUTES[room.timeMode] * 60L;
            for (Slot s : room.slots) {
                if (s.used) {
                    s.status = 1;
                }
            }
        }
        if (room.state == PLAYING && now >= room.endAt) {
            room.state = OVER;
        }
    }

    /** Finished players by score, then those still playing (or gone: DNF) by score, then the rest. */
    private void rank(Room room) {
        Integer[] order = new Integer[SLOTS];
        for (int i = 0; i < SLOTS; i++) {
            order[i] = i;
        }
        Arrays.sort(order, (a, b) -> {
            Slot x = room.slots[a];
            Slot y = room.slots[b];
            if (x.used != y.used) {
                return x.used ? -1 : 1;
            }
            if (x.status != y.status) {
                return y.status - x.status;
            }
            return Integer.compare(y.score, x.score);
        });
        for (int i = 0; i < SLOTS; i++) {
            room.ranking[i] = order[i];
        }
    }

    private byte[] stateReply(Room room) {
        ByteBuffer reply = ByteBuffer.allocate(STATE_REPLY);
        reply.putInt(room.stage).putInt(MINUTES[room.timeMode]).putInt(room.state).putInt(roomSize);
        for (int i = 0; i < SLOTS; i++) {
            reply.putInt(room.ranking[i]);
        }
        for (int i = 0; i < SLOTS; i++) {
            Slot s = room.slots[i];
            // The deadline is the start during the wait, then the end of the green countdown.
            reply.putInt(s.used ? s.rating : 0).putInt(s.score).putInt(s.used ? (int) room.startAt : 0)
                    .putInt(s.status).putInt(s.deviceId).putInt(s.ready);
            byte[] name = new byte[NAME_BYTES];
            byte[] text = (s.used ? s.name : "None").getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(text, 0, name, 0, Math.min(text.length, NAME_BYTES - 1));
            reply.put(name);
        }
        return reply.array();
    }

    private static byte[] shortReply(int stage, int minutes, int state) {
        return ByteBuffer.allocate(SHORT_REPLY).putInt(stage).putInt(minutes).putShort((short) state).array();
    }

    /** The port from the app's setting, src/main/res/values/settings.xml. */
    static int settingPort() throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<integer name=\"server_port\">\\s*(\\d+)\\s*</integer>").matcher(xml);
        if (!m.find()) {
            throw new IOException("server_port not found in settings.xml");
        }
        return Integer.parseInt(m.group(1));
    }

    public static void main(String[] args) throws Exception {
        int roomSize = args.length > 0 ? Integer.parseInt(args[0]) : SLOTS;
        int waitSeconds = args.length > 1 ? Integer.parseInt(args[1]) : 20;
        GameServer server = new GameServer(settingPort(), roomSize, waitSeconds);
        System.out.println("Stand-in game server on " + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + server.getPort() + ", rooms of " + server.roomSize + ", " + server.waitSeconds + " s wait");
        server.serve();
    }
}
