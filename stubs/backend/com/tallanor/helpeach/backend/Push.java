/*
 * Runs everything on daemon threads: one accept loop per listening socket, one reader per
 * connection, a keepalive loop, and a one-second delayed publish that locks the Backend before
 * publishing. Each message takes the next value of one counter shared by all channels, which
 * reset() leaves running while it clears the kept messages. An outage closes the listening socket
 * and every open connection, and coming back binds a new socket to the same port with address
 * reuse on. The chat route checks the type, the sensitive-word filter and that both users belong
 * to the order, then records the message on the order before pushing it.
 */
package com.tallanor.helpeach.backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import static com.tallanor.helpeach.backend.Store.map;

/**
 * Stand-in for the app's push server ("ott", ott/ChatService) and the chat endpoint: a TCP server on
 * loopback. A client subscribes with the RESP array "*3 $3 sub $n KEY $2 60", sends "h" heartbeats;
 * the server writes each message as "$len\r\n{"msg":"<inner JSON>","mid":N,"gid":N}\r\n" to the
 * connections of its channel, answers heartbeats and writes "+k" every 8 s to stay within the
 * client's 20 s read timeout. Every message is also kept per channel for the offline fetch
 * (GET /1/msg/get?k=channel&m=maxId answers those with mid > m).
 */
class Push {

    private final Backend b;
    private volatile ServerSocket server;
    private final int port;
    private final Set<Conn> conns = new CopyOnWriteArraySet<>();
    private final Map<String, List<Map<String, Object>>> logs = new LinkedHashMap<>();
    private long nextMid = 1;

    Push(Backend b) throws IOException {
        this.b = b;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        port = server.getLocalPort();
        accept(server);
        daemon(() -> {
            while (true) {
                try {
                    Thread.sleep(8000);
                } catch (InterruptedException e) {
                    return;
                }
                for (Conn c : conns) {
                    c.send("+k\r\n");
                }
            }
        }, "backend-push-keepalive");
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void accept(ServerSocket s) {
        daemon(() -> {
            while (!s.isClosed()) {
                try {
                    Conn c = new Conn(s.accept());
                    conns.add(c);
                    daemon(c::run, "backend-push-conn");
                } catch (IOException e) {
                    return;
                }
            }
        }, "backend-push-accept");
    }

    int port() {
        return port;
    }

    /** An outage: down cuts every connection and refuses new ones; up listens on the same port again. */
    synchronized void outage(boolean down) {
        try {
            if (down && !server.isClosed()) {
                server.close();
                for (Conn c : conns) {
                    c.close();
                }
            } else if (!down && server.isClosed()) {
                ServerSocket s = new ServerSocket();
                s.setReuseAddress(true);
                s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
                server = s;
                accept(s);
            }
        } catch (IOException e) {
            throw new IllegalStateException("push stand-in outage " + down, e);
        }
    }

    synchronized void reset() {
        logs.clear();
        outage(false);
    }

    void register(Map<String, Backend.Route> r) {
        r.put("/api/v1/chat", this::chat);
    }

    /** Sends one message (the inner "msg" JSON, all values strings) to a user's channel and keeps it. */
    synchronized void publish(Store.User to, Map<String, Object> msg) {
        Map<String, Object> frame = map("msg", Store.GSON.toJson(msg), "mid", nextMid++, "gid", Long.parseLong(to.id));
        logs.computeIfAbsent(to.channel, k -> new ArrayList<>()).add(frame);
        String line = Store.GSON.toJson(frame);
        System.out.println("[backend push] " + to.channel + " " + line);
        for (Conn c : conns) {
            if (to.channel.equals(c.channel)) {
                c.send("$" + line.getBytes(StandardCharsets.UTF_8).length + "\r\n" + line + "\r\n");
            }
        }
    }

    /** Publishes after the HTTP answer of the current request has reached its client. */
    void publishLater(Store.User to, Map<String, Object> msg) {
        daemon(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (b) {
                publish(to, msg);
            }
        }, "backend-push-later");
    }

    synchronized Map<String, Object> offline(String channel, String maxId) {
        if (channel == null || channel.isEmpty()) {
            return map("ret", 1, "message", "缺少k");
        }
        long after;
        try {
            after = Long.parseLong(maxId);
        } catch (Exception e) {
            after = -1;
        }
        List<Object> msgs = new ArrayList<>();
        for (Map<String, Object> m : logs.getOrDefault(channel, new ArrayList<>())) {
            if ((Long) m.get("mid") > after) {
                msgs.add(m);
            }
        }
        return map("ret", 0, "status", 200, "message", "ok", "data", map("msgs", msgs));
    }

    /** #47: a chat message to the channel of the other party of the order (pushed as type "20"). */
    private Object chat(Backend.Req q) {
        Store s = b.store;
        Store.User from = q.user();
        String content = q.need("content", "消息不能为空");
        String type = q.need("type", "消息类型不正确");
        if (!type.matches("message|image|voice")) {
            throw new Backend.Refused(400, "消息类型不正确");
        }
        if (type.equals("message") && s.sensitive(content)) {
            throw new Backend.Refused(400, "消息包含敏感词");
        }
        Store.User to = s.userByChannel(q.need("channel", "缺少接收者"));
        Store.Order o = s.orders.get(q.need("order_id", "缺少订单号"));
        if (o == null) {
            throw new Backend.Refused(404, "订单不存在");
        }
        if (to == null || to == from || !party(o, from.id) || !party(o, to.id)) {
            throw new Backend.Refused(403, "只能和同一订单的人聊天");
        }
        Map<String, Object> msg = map("type", "20", "message_type", type, "content", content,
                "channel", from.channel, "order_id", o.id, "time", q.s("time"));
        o.chats.add(map("from", from.id, "to", to.id, "message_type", type, "content", content,
                "time", q.s("time"), "sent", Store.time(s.now())));
        publish(to, msg);
        return null;
    }

    private static boolean party(Store.Order o, String userId) {
        if (o.creatorId.equals(userId)) {
            return true;
        }
        for (Store.Follower f : o.followers) {
            if (f.userId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** One client connection: reads the RESP "sub" command and "h" heartbeats. */
    private class Conn {
        final Socket socket;
        volatile String channel;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void run() {
            List<String> args = new ArrayList<>();
            StringBuilder line = new StringBuilder();
            int expect = 0;
            boolean bulk = false;
            try {
                InputStream in = socket.getInputStream();
                int c;
                while ((c = in.read()) != -1) {
                    if (c == 'h' && line.length() == 0 && !bulk) {
                        send("+h\r\n");
                    } else if (c != '\n') {
                        line.append((char) c);
                    } else {
                        String l = line.toString().replace("\r", "");
                        line.setLength(0);
                        if (bulk) {
                            bulk = false;
                            args.add(l);
                        } else if (l.startsWith("*")) {
                            expect = Integer.parseInt(l.substring(1).trim());
                            args.clear();
                        } else if (l.startsWith("$")) {
                            bulk = true;
                        } else if (!l.trim().isEmpty()) {
                            args.clear();
                            for (String a : l.trim().split("\\s+")) {
                                args.add(a);
                            }
                            expect = args.size();
                        }
                        if (!args.isEmpty() && args.size() == expect) {
                            command(args);
                            args.clear();
                        }
                    }
                }
            } catch (Exception ignored) {
                // the client went away
            } finally {
                close();
            }
        }

        private void command(List<String> args) {
            if (args.get(0).equalsIgnoreCase("sub") && args.size() > 1) {
                channel = args.get(1);
                send("+OK\r\n");
            } else {
                send("-ERR unknown command " + args.get(0) + "\r\n");
            }
        }

        synchronized void send(String text) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
