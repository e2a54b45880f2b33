/*
 * Runs real ServerClient instances against GameServer instances that the test starts on free
 * ports. Each client is pointed at its server by writing the host and port into the shared store
 * before startServerLookup reads them. The send helper makes each request effectively synchronous
 * by polling isBusy. The first test plays a full two-player match through join, sync, score and
 * results; the second checks the join result codes for an unreachable server and a full room.
 * Every server started is closed in tearDown.
 */
package app.itemstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralrozo.swipedfruitslive.R;

import gameserver.GameServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Online play through the real ServerClient against the stand-in game server, pointed at it the
 * way the activity does: the setting's host and a port stored under the setting's keys.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMatchTest {
    private Context context;
    private ScreenStore store;
    /**
     * Every server a test starts, so tearDown can close it even when an assertion fails first.
     */
    private final List<GameServer> servers = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = ScreenStore.create(1, context);
        store.init("", context);
    }

    @After
    public void tearDown() throws Exception {
        for (GameServer server : servers) {
            server.close();
        }
    }

    private GameServer server(int roomSize) throws Exception {
        // Port 0 lets the system pick a free port, which getPort reports.
        GameServer server = new GameServer(0, roomSize, 1).start();
        servers.add(server);
        return server;
    }

    private ServerClient client(boolean attached, int port) {
        int hostKey = context.getResources().getInteger(R.integer.server_host_key);
        int portKey = context.getResources().getInteger(R.integer.server_port_key);
        // Written before the client is made, so the lookup finds this test's host and port.
        store.saveText(hostKey, context.getString(R.string.server_host));
        store.saveInt(portKey, port);
        // One client is attached to the store and the other is made with the plain constructor.
        ServerClient client = attached ? ServerClient.attach(store) : new ServerClient();
        client.startServerLookup(portKey, hostKey);
        return client;
    }

    /**
     * sendRequest returns before the reply arrives, so this polls every 5 ms for up to 10 s. On
     * timeout it returns quietly and the assertions after it fail.
     */
    private static void send(ServerClient client, int request) throws InterruptedException {
        client.sendRequest(request);
        long end = System.currentTimeMillis() + 10000;
        while (client.isBusy() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    private static void join(ServerClient client, int deviceId, String name, int rating) throws InterruptedException {
        // As RoomScreen.joinRoom: device id, name, rating, game type, time mode, room type, level.
        client.setPlayer(deviceId, name, rating, 0, 1, 0, 1);
        // Request 1 is the join.
        send(client, 1);
    }

    @Test
    public void twoPlayersPlayAMatchAndGetTheirRatings() throws Exception {
        GameServer server = server(10);
        ServerClient ann = client(true, server.getPort());
        ServerClient bob = client(false, server.getPort());

        join(ann, 11, "Ann", 100);
        join(bob, 22, "Bob", 250);
        assertTrue(ann.getJoinResult() > 0);
        // Both players land in the same room, so they get the same join result.
        assertEquals("same room, same seed", ann.getJoinResult(), bob.getJoinResult());
        assertEquals(0, ann.getStage());

        // The waiting room syncs until the server's countdown has started the match.
        long end = System.currentTimeMillis() + 10000;
        // Polls request 2 every 200 ms until both clients see a nonzero room state, or 10 s pass.
        while ((ann.getRoomState() == 0 || bob.getRoomState() == 0) && System.currentTimeMillis() < end) {
            send(ann, 2);
            send(bob, 2);
            Thread.sleep(200);
        }
        assertEquals(1, ann.getRoomState());
        assertEquals(2, ann.getPlayersInRoom());
        assertEquals(2, ann.getRoomDuration());

        // Game over: each sends its score (request 3), then the results polls (4 and 5).
        ann.setBidBytes(500);
        // 500 against Bob's 300 makes Ann first.
        send(ann, 3);
        bob.setBidBytes(300);
        send(bob, 3);
        send(ann, 4);
        send(bob, 4);
        send(ann, 5);
        send(bob, 5);
        send(ann, 4);

        assertEquals(1, ann.getPosition());
        assertEquals(2, bob.getPosition());
        // Ranking entries 0 and 1 hold the slots of the first and second placed players, here Ann
        // and Bob.
        int annSlot = ann.getSlotMapping(0);
        int bobSlot = ann.getSlotMapping(1);
        assertEquals("Ann", ann.getPlayerName(annSlot));
        assertEquals(500, ann.getPlayerScore(annSlot));
        assertEquals(2, ann.getPlayerState(bobSlot));
        // Expected scores: Ann 1/(1+10^(150/400)) = 0.2966 against Bob, Bob 0.7034. Ann (K 32)
        // wins: 100 + (int)(32 * (1 - 0.2966)) = 122. Bob (K 16) is last: 250 + (int)(16 * -0.7034) = 239.
        assertEquals(122, ann.getRating());
        assertEquals(239, bob.getRating());
        // The server keeps the ratings the players sent.
        assertEquals(122, ann.getPlayerRating(annSlot));
        assertEquals(239, ann.getPlayerRating(bobSlot));
        // The winner of two takes 70% of both fees, the last place nothing.
        assertEquals(28, ann.getCoinReward(20));
        // Two fees of 20 make 40, and 70 percent of 40 is 28.
        assertEquals(0, bob.getCoinReward(20));
    }

    @Test
    public void joinFailsAsTheScreensExpect() throws Exception {
        // Nothing listens on the stored port: 0, which RoomScreen shows as NetworkSlow.
        int closedPort;
        // The socket is opened on a free port and closed at once, so the port number is known and
        // nothing listens on it afterwards.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = probe.getLocalPort();
        }
        ServerClient lost = client(true, closedPort);
        join(lost, 11, "Ann", 100);
        assertEquals(0, lost.getJoinResult());

        // A room of one already taken: -1, which RoomScreen shows as ServerFull.
        GameServer server = server(1);
        ServerClient first = client(true, server.getPort());
        join(first, 11, "Ann", 100);
        assertTrue(first.getJoinResult() > 0);
        ServerClient second = client(false, server.getPort());
        join(second, 22, "Bob", 100);
        // The second player finds no seat, so the join result is -1.
        assertEquals(-1, second.getJoinResult());
    }
}
