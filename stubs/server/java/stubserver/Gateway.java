/*
 * Stand-in for the vehicles' video gateway (HLS), as AdvancedPlayActivity talks to it: login,
 * session heartbeat, subscribe to a vehicle's channel, stream heartbeat, unsubscribe, logout, and
 * the live playlist /hls/<plate>_<channel>.m3u8 with a few tiny .ts segments, served only while the
 * channel is subscribed and once its first segment is filled (not the real gateway, no video).
 */
package stubserver;

import stubserver.Backend.*;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

final class Gateway {
    /** Heartbeats come every 20 s (session) and 5 s (stream); a session ends after 60 s without one, a stream after 30 s. */
    static final long SESSION_TTL = 60_000, STREAM_TTL = 30_000, SEGMENT_MS = 2_000;

    static final class Sub { int id, mch; String plate; long since, alive; }
    static final class Session {
        String user, authCode;
        int clientId;
        long alive;
        final Map<Integer, Sub> subs = new HashMap<>();
    }

    private final Fleet fleet;
    final Map<String, Session> sessions = new HashMap<>();
    private int nextClient = 1, nextSub = 1;

    Gateway(Fleet fleet) { this.fleet = fleet; }

    private void expire() {
        long now = System.currentTimeMillis();
        sessions.values().removeIf(s -> now - s.alive > SESSION_TTL);
        for (Session s : sessions.values()) s.subs.values().removeIf(sub -> now - sub.alive > STREAM_TTL);
    }

    private Session session(Req r) {
        expire();
        Session s = sessions.get(r.jsonParam("auth_code"));
        if (s == null) throw new Fail(2, "auth_code无效或会话已过期");
        s.alive = System.currentTimeMillis();
        return s;
    }

    private Sub sub(Req r) {
        Session s = session(r);
        Sub sub = String.valueOf(s.clientId).equals(r.jsonParam("client_id")) ? s.subs.get(Backend.num(r.jsonParam("sub_id"))) : null;
        if (sub == null) throw new Fail(6, "订阅不存在");
        return sub;
    }

    Object login(Req r) {
        Fleet.Account a = fleet.data.gateway;
        if (!a.userName.equals(r.jsonParam("user_name")) || !a.password.equals(r.jsonParam("password")))
            throw new Fail(1, "用户名或密码错误");
        expire();
        Session s = new Session();
        s.user = a.userName;
        s.authCode = UUID.randomUUID().toString().replace("-", "");
        s.clientId = nextClient++;
        s.alive = System.currentTimeMillis();
        sessions.put(s.authCode, s);
        return Backend.json("result", 0, "auth_code", s.authCode, "client_id", s.clientId);
    }

    Object keepAlive(Req r) {
        session(r);
        return Backend.json("result", 0);
    }

    Object subscribe(Req r) {
        Session s = session(r);
        if (!String.valueOf(s.clientId).equals(r.jsonParam("client_id"))) throw new Fail(2, "client_id不匹配");
        Fleet.Vehicle v = fleet.byPlate(r.jsonParam("plate_no"));
        if (v == null) throw new Fail(3, "车辆不存在");
        int mch = Backend.num(r.jsonParam("mch"));
        if (mch < 1 || mch > v.videoCount) throw new Fail(4, "通道号无效");
        if (!fleet.online(v)) throw new Fail(5, "设备不在线");
        Sub sub = new Sub();
        sub.id = nextSub++;
        sub.plate = v.plate;
        sub.mch = mch;
        sub.since = sub.alive = System.currentTimeMillis();
        s.subs.put(sub.id, sub);
        return Backend.json("result", 0, "sub_id", sub.id);
    }

    Object keepStreamAlive(Req r) {
        sub(r).alive = System.currentTimeMillis();
        return Backend.json("result", 0);
    }

    Object unsubscribe(Req r) {
        Sub sub = sub(r);
        sessions.get(r.jsonParam("auth_code")).subs.remove(sub.id);
        return Backend.json("result", 0);
    }

    Object logout(Req r) {
        Session s = session(r);
        if (!s.user.equals(r.jsonParam("login_name"))) throw new Fail(1, "login_name不匹配");
        sessions.remove(s.authCode);
        return Backend.json("result", 0);
    }

    /**
     * GET /hls/<plate>_<mch>.m3u8 and /hls/<plate>_<mch>_<seq>.ts. The device fills one 2 s segment
     * after another from the subscription on; the playlist lists the last 3 finished ones and is
     * 404 "not ready" until the first is finished (the app polls until then).
     */
    Object hls(Req r) {
        expire();
        String name = r.path.substring("/hls/".length());
        boolean list = name.endsWith(".m3u8");
        String[] part = name.replaceAll("\\.(m3u8|ts)$", "").split("_");
        Sub live = null;
        if (part.length == (list ? 2 : 3))
            for (Session s : sessions.values())
                for (Sub sub : s.subs.values())
                    if (sub.plate.equals(part[0]) && String.valueOf(sub.mch).equals(part[1])) live = sub;
        if (live == null) return new Raw(404, "text/plain", "stream not subscribed".getBytes(StandardCharsets.UTF_8));
        long done = (System.currentTimeMillis() - live.since) / SEGMENT_MS;
        if (list) {
            if (done == 0) return new Raw(404, "text/plain", "stream not ready".getBytes(StandardCharsets.UTF_8));
            long first = Math.max(0, done - 3);
            StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
            String base = "http://" + r.authority + "/hls/" + URLEncoder.encode(live.plate, StandardCharsets.UTF_8) + "_" + live.mch + "_";
            for (long i = first; i < done; i++) m.append("#EXTINF:2.000,\n").append(base).append(i).append(".ts\n");
            return new Raw(200, "application/vnd.apple.mpegurl", m.toString().getBytes(StandardCharsets.UTF_8));
        }
        long n = Backend.num(part[2]);
        if (n < done - 6 || n >= done) return new Raw(404, "text/plain", "no such segment".getBytes(StandardCharsets.UTF_8));
        byte[] ts = new byte[188];
        Arrays.fill(ts, (byte) 0xFF);
        ts[0] = 0x47;
        ts[1] = 0x1F;
        ts[3] = 0x10;
        return new Raw(200, "video/mp2t", ts);
    }
}
