package classroom;

import com.elnoren.study.screencast.websocket.message.NoticeBody.MsgType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the classroom screen, a device that can't be had here: a WebSocket server on a
 * loopback port that the app's cast manager reaches through MessageSender.screenUrl. One connection
 * at a time holds the screen. A cast request takes a free screen (answer 1), gives it back when the
 * sender says it casts (state 1, answer 0), and is refused while another holds it (answer 2). A
 * cast command shows the teaching plan (opt "1") or ends it (opt "0") and answers the new state; the
 * holder's teach-plan notices switch the tab shown of a plan. A holder that disconnects frees it.
 */
public class ClassroomScreen {
    private final Gson gson = new Gson();
    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<String, Integer> tabs = new HashMap<>();
    private final Server server = new Server();
    private WebSocket holder;
    private String plan;

    public static ClassroomScreen start() throws InterruptedException {
        ClassroomScreen screen = new ClassroomScreen();
        screen.server.start();
        screen.started.await();
        return screen;
    }

    public String url() {
        return "ws://" + server.getAddress().getHostString() + ":" + server.getPort() + "/";
    }

    public void stop() throws InterruptedException {
        server.stop(1000);
    }

    /** The teaching plan shown, or null. */
    public synchronized String plan() {
        return plan;
    }

    /** The tab shown of the plan (0 before, 1 in, 2 after class), or null when none was chosen. */
    public synchronized Integer tab(String planId) {
        return tabs.get(planId);
    }

    private synchronized void receive(WebSocket sender, int type, JsonObject body) {
        boolean free = holder == null || holder == sender;
        if (type == MsgType.CAST_REQUEST.ordinal()) {
            int state = !free ? 2 : body.get("state").getAsInt() == 1 ? 0 : 1;
            holder = state == 1 ? sender : state == 0 ? null : holder;
            answer(sender, MsgType.CAST_REQUEST, state);
        } else if (type == MsgType.CAST_COMMAND.ordinal()) {
            boolean show = "1".equals(body.get("opt").getAsString());
            if (free) {
                holder = show ? sender : null;
                plan = show ? body.get("teachingPlanId").getAsString() : null;
            }
            answer(sender, MsgType.CAST_STATE, !free ? 2 : show ? 1 : 0);
        } else if (type == MsgType.TEACH_PLAN.ordinal() && holder == sender) {
            JsonObject data = body.getAsJsonObject("data");
            tabs.put(data.get("teachPlanId").getAsString(), data.get("tab").getAsInt());
        }
    }

    private void answer(WebSocket to, MsgType type, int state) {
        to.send(gson.toJson(Map.of("type", type.ordinal(), "body", Map.of("state", state))));
    }

    private synchronized void left(WebSocket connection) {
        if (holder == connection) {
            holder = null;
            plan = null;
        }
    }

    private class Server extends WebSocketServer {
        Server() {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket connection, ClientHandshake handshake) {
        }

        @Override
        public void onMessage(WebSocket connection, String message) {
            JsonObject notice = JsonParser.parseString(message).getAsJsonObject();
            receive(connection, notice.get("type").getAsInt(), notice.getAsJsonObject("body"));
        }

        @Override
        public void onClose(WebSocket connection, int code, String reason, boolean remote) {
            left(connection);
        }

        @Override
        public void onError(WebSocket connection, Exception e) {
            started.countDown();
        }
    }
}
