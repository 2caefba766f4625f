/*
 * Stand-in for the fleet platforms' servers and the video gateway (not the real servers).
 * One HTTP server on 127.0.0.1, reached as the app's HTTP proxy: a request's absolute URI
 * (http://203.0.113.1:8542/app/app/login), or else its Host header, gives the port, and port + path
 * pick the handler; the host is ignored. 8542 "3.0" platform (new_plantform, 3.0_user), 7289 old,
 * 9415 heke, 3003 wuhu, 7288 shaoxin (shaoxin_plantform, qy_user); the gateway's port is in data.json.
 * Parameters: query string + form body (the gateway: JSON body). Answers are computed from data.json
 * and earlier writes; a token from any login is accepted on every port.
 */
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubserver.Fleet.*;

import java.io.*;
import java.net.*;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend {
    static final int NEW = 8542, OLD = 7289, HEKE = 9415, WUHU = 3003, SHAOXIN = 7288;
    static final int[] APP = {NEW, HEKE, WUHU, SHAOXIN}, PERSON = {NEW, SHAOXIN};
    static final String V = "/app/vehicle/", U = "/app/vehicleUserApp/", UV = U + "vehicle/";

    interface Handler { Object handle(Req r); }

    /** How a refusal is written: code/msg, Code/Msg (CarListBean_New), code/msg + empty data (beans read without code), result/msg (gateway). */
    enum Style { PLAIN, CAPS, TRACK, GATEWAY }

    record Route(Handler h, Style style) { }

    record Raw(int status, String type, byte[] body) { }

    /** A refused request: a non-zero code and a message. */
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    static final class Req {
        int port;
        String path, authority;
        final Map<String, String> params = new HashMap<>();
        JsonObject json = new JsonObject();

        /** The first non-empty parameter among the names, trimmed, or "". */
        String get(String... names) {
            for (String n : names) if (params.get(n) != null && !params.get(n).trim().isEmpty()) return params.get(n).trim();
            return "";
        }

        String jsonParam(String name) { return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : ""; }
    }

    private final Fleet fleet;
    private final Gateway gateway;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer server;
    private int nextId = 1000;

    /** Starts on 127.0.0.1:port (0 = any free port) with stubs/server/data.json, or -Dstubserver.data. */
    public static Backend start(int port) {
        return start(port, Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json")));
    }

    public static Backend start(int port, Path data) {
        try {
            return new Backend(port, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Args: [port, default 8899] [data file, default stubs/server/data.json]; runs until killed. */
    public static void main(String[] args) {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8899,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json"));
        System.out.println("stubserver: HTTP proxy on 127.0.0.1:" + backend.port());
    }

    private Backend(int port, Path data) throws IOException {
        fleet = new Fleet(data, System.currentTimeMillis());
        gateway = new Gateway(fleet);
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(pool);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The live state (data with every write applied, gateway sessions), for a run to inspect. */
    public synchronized JsonObject state() {
        Gson gson = new Gson();
        return json("data", gson.toJsonTree(fleet.data), "gatewaySessions", gson.toJsonTree(gateway.sessions));
    }

    /** The push message (AlarmDealBean JSON) that the alarm with this id sends to a user. */
    public synchronized String alarmPush(int alarmId, int userId) {
        Alarm a = alarm(alarmId);
        Vehicle v = fleet.vehicle(a.vehicle);
        return json("alarmTimerID", "" + a.id, "alarmType", Fleet.ALARM_TYPES[a.type], "alarmLevel", a.level,
                "alarmBeginTime", Fleet.time(a.time - a.durMin * Fleet.MIN), "alarmEndTime", Fleet.time(a.time),
                "alarmCount", "1", "isDeal", a.dealt ? "1" : "0", "vehicleNum", v.plate, "vehicleColor", v.color,
                "userID", "" + userId, "body", v.plate + " " + Fleet.ALARM_TYPES[a.type] + "，最高速度" + a.maxSpeed + "km/h").toString();
    }

    private void on(String path, Handler h, int... ports) { on(Style.PLAIN, path, h, ports); }

    private void on(Style style, String path, Handler h, int... ports) {
        for (int port : ports) routes.put(port + " " + path, new Route(h, style));
    }

    /** The dispatch table: port + path -> handler. */
    private void routes() {
        on("/app/app/login", r -> login(r, "new_plantform"), NEW);
        on("/app/app/login", r -> login(r, "heke_plantform"), HEKE);
        on("/app/app/login", r -> login(r, "wuhu_plantform"), WUHU);
        on("/app/app/login", r -> login(r, "shaoxin_plantform"), SHAOXIN);
        on("/account/login", r -> login(r, "old_plantform"), OLD);
        on(U + "vehicleUserLogin.do", r -> login(r, "3.0_user"), NEW);
        on(U + "vehicleUserLogin.do", r -> login(r, "qy_user"), SHAOXIN);
        on("/app/state/createOrDestroy", this::push, NEW);
        on("/account/ChangePassword", this::password, OLD);
        on("/account/version", this::version, OLD);
        // the file behind downloadUrl: the stand-in's own bytes, not a build of the app (the app's signature check refuses it)
        on(URI.create(fleet.data.downloadUrl).getPath(), r -> new Raw(200, "application/vnd.android.package-archive",
                "stubserver download\n".repeat(3000).getBytes(UTF_8)), OLD);
        on(V + "getVehicleNum.do", this::counts, APP);
        on("/account/PersonalCenter", this::counts, OLD);
        on(UV + "getVehicleNum.do", this::counts, PERSON);
        on(Style.CAPS, V + "getAllVehicle.do", this::groupVehicles, APP);
        on(Style.CAPS, "/Vehicle/GetVehicleGroup", this::groupVehicles, OLD);
        on(Style.CAPS, UV + "getAllVehicle.do", this::groupVehicles, PERSON);
        on("/vehicle/List", this::vehicleList, OLD);
        on(V + "groupCarList.do", this::monitor, NEW, SHAOXIN);
        on("/vehicle/Monitoring", this::monitor, OLD);
        on(V + "getDetails.do", this::details, APP);
        on("/vehicle/details", this::details, OLD);
        on(UV + "getDetails.do", this::details, PERSON);
        on(Style.TRACK, V + "getHisGPS.do", r -> track(r, true), APP);
        on(Style.TRACK, "/vehicle/Tracks", r -> track(r, true), OLD);
        on(Style.TRACK, UV + "getHisGPS.do", r -> track(r, false), PERSON);
        on(V + "getMileage.do", this::mileage, NEW, SHAOXIN);
        on("/vehicle/Mileage", this::mileage, OLD);
        on(UV + "getMileage.do", this::mileage, PERSON);
        on(V + "Runtime", this::runtime, HEKE, OLD);
        on(V + "Runtime.do", this::runtime, SHAOXIN);
        on("/vehicle/Runtime", this::runtime, OLD);
        on(UV + "Runtime", this::runtime, PERSON);
        // The old role's work-time screen posts startDate/endDate here; its alarm query posts startTime.
        on("/vehicle/alarm", r -> r.params.containsKey("startDate") ? runtime(r) : alarms(r), OLD);
        on("/vehicle/getAlarmList", this::alarms, OLD, SHAOXIN);
        on(V + "getAlarmList.do", this::alarms, NEW);
        on(Style.TRACK, UV + "getAlarmList.do", this::alarms, PERSON);
        on("/app/alarm/dealAlarm", this::deal, NEW, HEKE);
        on("/vehicle/alarm/dealAlarm", this::deal, OLD);
        on(V + "getStopSetInfoByVehicleNum.do", this::stopList, APP);
        on("/vehicle/getStopSetInfoByVehicleNum", this::stopList, OLD);
        on(V + "setVehicleStopStateByObjectID.do", this::stopSet, APP);
        on("/vehicle/setVehicleStopStateByObjectID", this::stopSet, OLD);
        on(V + "areaCheckCar.do", this::fence, NEW);
        on("/oil/List", this::oilList, OLD);
        on("/oil/add", this::oilAdd, OLD);
        on("/app/cargoVehicleLoad/getList", this::loadList, NEW);
        on("/app/cargoVehicleLoad/save", this::loadSave, NEW);
        on(V + "getCarInfo", this::videoConfig, NEW, HEKE, WUHU);
        on("/vehicle/getCarInfo", this::videoConfig, OLD);
        on(UV + "getCarInfo.do", this::videoConfig, PERSON);
        int g = fleet.data.gateway.port;
        on(Style.GATEWAY, "/api/hls/login", gateway::login, g);
        on(Style.GATEWAY, "/api/hls/keep_alive", gateway::keepAlive, g);
        on(Style.GATEWAY, "/api/hls/subscribe", gateway::subscribe, g);
        on(Style.GATEWAY, "/api/hls/keep_stream_alive", gateway::keepStreamAlive, g);
        on(Style.GATEWAY, "/api/hls/unsubscribe", gateway::unsubscribe, g);
        on(Style.GATEWAY, "/api/hls/logout", gateway::logout, g);
        on("/hls/", gateway::hls, g);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Object out;
        Route route = null;
        int status = 200;
        try {
            Req r = request(ex);
            route = routes.get(r.port + " " + (r.path.startsWith("/hls/") ? "/hls/" : r.path));
            if (route == null) {
                status = 404;
                throw new Fail(404, "接口不存在: " + r.port + " " + r.path);
            }
            synchronized (this) {
                out = route.h().handle(r);
            }
        } catch (Fail f) {
            out = refusal(route == null ? Style.PLAIN : route.style(), f.code, f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            out = json("code", 500, "msg", "" + e);
        }
        Raw raw = out instanceof Raw ? (Raw) out : new Raw(status, "application/json;charset=UTF-8", out.toString().getBytes(UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type());
        ex.sendResponseHeaders(raw.status(), raw.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body());
        }
    }

    private static JsonObject refusal(Style style, int code, String msg) {
        switch (style) {
            case CAPS: return json("Code", code, "Msg", msg);
            case TRACK: return json("code", code, "msg", msg, "data", new JsonArray());
            case GATEWAY: return json("result", code, "msg", msg);
            default: return json("code", code, "msg", msg);
        }
    }

    private static Req request(HttpExchange ex) throws IOException {
        Req r = new Req();
        URI uri = ex.getRequestURI();
        String a = uri.getRawAuthority() != null ? uri.getRawAuthority() : ex.getRequestHeaders().getFirst("Host");
        r.authority = a == null ? "" : a;
        r.port = r.authority.matches(".*:\\d+") ? Integer.parseInt(r.authority.replaceAll(".*:", "")) : 80;
        r.path = uri.getPath();
        form(uri.getRawQuery(), r.params);
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
        if (body.startsWith("{")) r.json = JsonParser.parseString(body).getAsJsonObject();
        else form(body, r.params);
        String token = ex.getRequestHeaders().getFirst("token");
        if (token != null && r.get("token").isEmpty()) r.params.put("token", token);
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                String[] x = kv.split("=", 2);
                into.put(URLDecoder.decode(x[0], UTF_8), x.length > 1 ? URLDecoder.decode(x[1], UTF_8) : "");
            }
    }

    /** A JSON object from key, value pairs (values: JsonElement, String, Number, Boolean or null). */
    static JsonObject json(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.add((String) kv[i], v == null || v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return j;
    }

    /** A success answer: code 0, msg 成功 (unless given), then the pairs. */
    private static JsonObject ok(Object... kv) {
        JsonObject j = json("code", 0, "msg", "成功");
        json(kv).entrySet().forEach(e -> j.add(e.getKey(), e.getValue()));
        return j;
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(1, "参数格式错误: " + s);
        }
    }

    private static double positive(String s, String msg) {
        try {
            if (Double.parseDouble(s) > 0) return Double.parseDouble(s);
        } catch (NumberFormatException ignored) {
        }
        throw new Fail(1, msg);
    }

    private static int bit(boolean b) { return b ? 1 : 0; }

    private static <T> List<T> filter(List<T> all, Predicate<T> keep) { return all.stream().filter(keep).collect(Collectors.toList()); }

    // ---- sign-in ----

    private User user(Req r) {
        if (r.get("token").isEmpty()) throw new Fail(2, "未登录，缺少token");
        User u = tokens.get(r.get("token"));
        if (u == null) throw new Fail(2, "token无效");
        return u;
    }

    private Object login(Req r, String role) {
        String name = r.get("username", "userName"), pwd = r.get("password");
        if (name.isEmpty() || pwd.isEmpty()) throw new Fail(1, "用户名或密码不能为空");
        User u = fleet.user(role, name);
        if (u == null) throw new Fail(1, "用户名不存在");
        if (!u.password.equals(pwd)) throw new Fail(1, "密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return ok("msg", "登录成功", "token", token, "userId", u.id, "groupId", u.group,
                "groupName", fleet.group(u.group).name, "isPush", u.isPush);
    }

    private Object password(Req r) {
        User u = user(r);
        if (!u.password.equals(r.get("password"))) throw new Fail(1, "原密码错误");
        if (r.get("newPassword").isEmpty()) throw new Fail(1, "新密码不能为空");
        u.password = r.get("newPassword");
        return ok("msg", "修改成功");
    }

    /** state 3 registers the push client id, 2 removes it (logout), 1 / 0 switch alarm pushes on / off.
     *  HomeActivity registers (state 3) with userID and an empty token: then userID names the user. */
    private Object push(Req r) {
        String state = r.get("state"), cid = r.get("clientId");
        User u = state.equals("3") && r.get("token").isEmpty() ? fleet.data.users.stream()
                .filter(x -> ("" + x.id).equals(r.get("userID"))).findFirst().orElseThrow(() -> new Fail(1, "用户不存在")) : user(r);
        if (!r.get("userID").isEmpty() && num(r.get("userID")) != u.id) throw new Fail(1, "userID与token不符");
        if (state.matches("[13]") && cid.matches("|null")) throw new Fail(1, "clientId无效");
        switch (state) {
            case "3": u.clientId = cid; break;
            case "2": u.clientId = null; break;
            case "1": u.isPush = 1; u.clientId = cid; break;
            case "0": u.isPush = 0; break;
            default: throw new Fail(1, "state参数错误");
        }
        return ok("isPush", u.isPush, "clientId", u.clientId);
    }

    private Object version(Req r) {
        user(r);
        return ok("version", fleet.data.appVersion, "downloadUrl", fleet.data.downloadUrl);
    }

    // ---- vehicles and positions ----

    /** The user's vehicle named by objectId / objectID. */
    private Vehicle car(User u, Req r) {
        String id = r.get("objectId", "objectID");
        if (id.matches("0?")) throw new Fail(1, "请选择车辆");
        int n = num(id);
        for (Vehicle v : fleet.visible(u)) if (v.id == n) return v;
        throw new Fail(1, "车辆不存在或无权查看");
    }

    /** The user's vehicles, filtered by holdID (group), licencePlate (part), isOnline=1 and video=1. */
    private List<Vehicle> cars(User u, Req r) {
        String hold = r.get("holdID"), plate = r.get("licencePlate").toUpperCase();
        return filter(fleet.visible(u), v -> (hold.isEmpty() || fleet.inGroup(v.group, num(hold)))
                && v.plate.toUpperCase().contains(plate) && (!r.get("isOnline").equals("1") || fleet.online(v))
                && (!r.get("video").equals("1") || v.videoCount > 0));
    }

    private static <T> List<T> page(List<T> all, Req r) {
        int size = r.get("pageSize").isEmpty() ? all.size() : num(r.get("pageSize"));
        int from = r.get("pageIndex").isEmpty() ? 0 : (num(r.get("pageIndex")) - 1) * size;
        return all.subList(Math.max(0, Math.min(from, all.size())), Math.max(0, Math.min(from + size, all.size())));
    }

    private Object counts(Req r) {
        User u = user(r);
        List<Vehicle> vs = fleet.visible(u);
        return ok("data", json("groupName", fleet.group(u.group).name, "totalVehicle", vs.size(),
                "onlineVehicle", filter(vs, fleet::online).size()));
    }

    /** CarListBean_New: the groups under the user's group (a personal user: its vehicles' groups) and the vehicles. */
    private Object groupVehicles(Req r) {
        User u = user(r);
        JsonArray groups = new JsonArray(), cars = new JsonArray();
        for (Group g : fleet.data.groups)
            if (u.vehicles == null ? fleet.inGroup(g.id, u.group) : fleet.visible(u).stream().anyMatch(v -> v.group == g.id))
                groups.add(json("HoldID", g.id, "HoldName", g.name, "ParentHoldID", g.parent));
        for (Vehicle v : cars(u, r))
            cars.add(json("ObjectID", v.id, "IsOnline", bit(fleet.online(v)), "VideoCount", v.videoCount, "VehicleNum", v.plate, "HoldID", v.group));
        return json("Code", 0, "Msg", "成功", "GroupList", groups, "GroupVehicleList", cars);
    }

    /** CatsList (old platform). */
    private Object vehicleList(Req r) {
        List<Vehicle> all = cars(user(r), r);
        JsonArray data = new JsonArray();
        for (Vehicle v : page(all, r))
            data.add(json("objectId", v.id, "licencePlate", v.plate, "isOnline", bit(fleet.online(v)), "videoCount", v.videoCount));
        return ok("count", all.size(), "data", data);
    }

    /** A vehicle's last position, with the keys of CarLocationBean_new, the old platform's detail and CarListBean. */
    private JsonObject position(Vehicle v) {
        Pt p = fleet.last(v);
        String state = (!fleet.online(v) ? "离线" : p.speed > 0 ? "ACC开,行驶中" : "ACC开,停车") + (v.stopTime > 0 ? ",已停班" : "");
        return json("objectId", v.id, "licencePlate", v.plate, "groupName", fleet.group(v.group).name, "sim", v.sim,
                "latitude", p.lat, "longitude", p.lon, "direction", p.dir, "isOnline", bit(fleet.online(v)),
                "speed", p.speed, "mileage", Fleet.round2(p.odo), "gpsTime", Fleet.time(p.t), "gpstime", Fleet.time(p.t),
                "stateStr", state, "statusDesc", state);
    }

    private Object details(Req r) { return ok("data", position(car(user(r), r))); }

    /** CarListBean: the last positions of the user's vehicles (statusDesc 在线 / 离线). */
    private Object monitor(Req r) {
        JsonArray data = new JsonArray();
        for (Vehicle v : page(cars(user(r), r), r)) {
            JsonObject p = position(v);
            p.addProperty("statusDesc", fleet.online(v) ? "在线" : "离线");
            data.add(p);
        }
        return ok("data", data);
    }

    /** The asked range: startTime / startDate / beginTime .. endTime / endDate (default: the stored days .. now). */
    private static long[] range(Req r) {
        String s = r.get("startTime", "startDate", "beginTime"), e = r.get("endTime", "endDate");
        long now = System.currentTimeMillis();
        Long from = s.isEmpty() ? Long.valueOf(now - Fleet.DAYS * Fleet.DAY) : Fleet.parse(s, false);
        Long to = e.isEmpty() ? Long.valueOf(now) : Fleet.parse(e, true);
        if (from == null || to == null) throw new Fail(1, "时间格式错误，应为yyyy-MM-dd HH:mm:ss");
        if (from > to) throw new Fail(1, "开始时间不能晚于结束时间");
        return new long[]{from, to};
    }

    /** CarPointList(_NewVersion): the points in the range; WGS-84 for the fleet screens (they convert), BD-09 for the personal one. */
    private Object track(Req r, boolean wgs) {
        Vehicle v = car(user(r), r);
        long[] t = range(r);
        JsonArray data = new JsonArray();
        for (Pt p : fleet.between(v, t[0], t[1])) {
            double[] ll = wgs ? Fleet.toWgs(p.lat, p.lon) : new double[]{p.lat, p.lon};
            data.add(json("latitude", ll[0], "longitude", ll[1], "gpsTime", Fleet.time(p.t), "speed", p.speed,
                    "mileage", Fleet.round2(p.odo), "direction", p.dir));
        }
        return ok("objectId", v.id, "licencePlate", v.plate, "data", data);
    }

    /** MileageBean: km per day and in total, from the GPS history. */
    private Object mileage(Req r) {
        Vehicle v = car(user(r), r);
        long[] t = range(r);
        JsonArray data = new JsonArray();
        double total = 0;
        for (Map.Entry<String, Double> d : fleet.mileage(v, t[0], t[1]).entrySet()) {
            data.add(json("date", d.getKey(), "mileage", Fleet.round2(d.getValue())));
            total += d.getValue();
        }
        return ok("objectId", v.id, "licencePlate", v.plate, "totalMileage", Fleet.round2(total), "data", data);
    }

    /** WorkTimeBean: the run periods (speed > 0) with start, end, duration and positions, and their total. */
    private Object runtime(Req r) {
        Vehicle v = car(user(r), r);
        long[] t = range(r);
        JsonArray data = new JsonArray();
        long total = 0;
        for (Pt[] run : fleet.runs(v, t[0], t[1])) {
            total += run[1].t - run[0].t;
            data.add(json("startTime", Fleet.time(run[0].t), "endTime", Fleet.time(run[1].t), "duration", Fleet.duration(run[1].t - run[0].t),
                    "beginLat", run[0].lat, "beginLon", run[0].lon, "endLat", run[1].lat, "endLon", run[1].lon,
                    "mileage", Fleet.round2(run[1].odo - run[0].odo)));
        }
        return ok("objectId", v.id, "licencePlate", v.plate, "totalTime", Fleet.duration(total), "data", data);
    }

    // ---- alarms ----

    private Alarm alarm(int id) {
        for (Alarm a : fleet.data.alarms) if (a.id == id) return a;
        throw new Fail(1, "报警不存在");
    }

    /** AlarmQueryBean(Person): alarms of objectId (else all the user's vehicles) in the range, of alarmType (0 = all), newest first. */
    private Object alarms(Req r) {
        User u = user(r);
        Vehicle one = r.get("objectId").isEmpty() ? null : car(u, r);
        List<Vehicle> vs = one != null ? List.of(one) : fleet.visible(u);
        long[] t = range(r);
        int type = r.get("alarmType").isEmpty() ? 0 : num(r.get("alarmType"));
        List<Alarm> found = filter(fleet.data.alarms, a -> vs.contains(fleet.vehicle(a.vehicle))
                && a.time >= t[0] && a.time <= t[1] && (type == 0 || a.type == type));
        found.sort(Comparator.comparingLong((Alarm a) -> -a.time));
        JsonArray data = new JsonArray();
        for (Alarm a : page(found, r)) {
            Vehicle v = fleet.vehicle(a.vehicle);
            Pt p = fleet.at(v, a.time);
            data.add(json("alarmTimerID", a.id, "objectId", v.id, "licencePlate", v.plate, "alarmType", Fleet.ALARM_TYPES[a.type],
                    "startTime", Fleet.time(a.time - a.durMin * Fleet.MIN), "endTime", Fleet.time(a.time),
                    "maxSpeed", a.maxSpeed, "latitude", p.lat, "longitude", p.lon, "isDeal", bit(a.dealt)));
        }
        return ok("objectId", one == null ? 0 : one.id, "licencePlate", one == null ? "" : one.plate, "count", found.size(), "data", data);
    }

    private Object deal(Req r) {
        User u = user(r);
        Alarm a = alarm(num(r.get("alarmTimerID")));
        if (!fleet.visible(u).contains(fleet.vehicle(a.vehicle))) throw new Fail(1, "报警不存在");
        if (a.dealt) throw new Fail(1, "该报警已处理");
        a.dealt = true;
        a.dealType = r.get("dealType").isEmpty() ? 1 : num(r.get("dealType"));
        a.dealContent = r.get("dealContent");
        a.dealUser = r.get("dealUser").isEmpty() ? "" + u.id : r.get("dealUser");
        return ok("msg", "处理成功");
    }

    // ---- stop-shift, fence, oil, loading, video ----

    /** TingbanListBean: the user's vehicles whose plate contains vehicleNum. */
    private Object stopList(Req r) {
        String key = r.get("vehicleNum").toUpperCase();
        JsonArray data = new JsonArray();
        for (Vehicle v : filter(fleet.visible(user(r)), v -> v.plate.toUpperCase().contains(key))) {
            String since = v.stopTime > 0 ? Fleet.time(v.stopTime) : "";
            data.add(json("objectID", v.id, "vehicleNum", v.plate, "holdName", fleet.group(v.group).name, "stopState", bit(v.stopTime > 0),
                    "stopTime", since, "stopStateStr", v.stopTime > 0 ? "已停班（" + since.substring(0, 16) + "起）" : "正常运营"));
        }
        return ok("data", data);
    }

    private Object stopSet(Req r) {
        Vehicle v = car(user(r), r);
        if (v.stopTime > 0) throw new Fail(1, "该车辆已是停班状态");
        v.stopTime = System.currentTimeMillis();
        return ok("msg", "设置成功", "stopTime", Fleet.time(v.stopTime));
    }

    /** WeiLanListBean: vehicles whose last position is inside the polygon pointList ("lng,lat;..."); for 2 points, within 500 m of the line. */
    private Object fence(Req r) {
        User u = user(r);
        List<double[]> poly = new ArrayList<>();
        for (String pair : r.get("pointList").split(";")) {
            String[] ll = pair.split(",");
            if (ll.length != 2) continue;
            try {
                poly.add(new double[]{Double.parseDouble(ll[1].trim()), Double.parseDouble(ll[0].trim())});
            } catch (NumberFormatException e) {
                throw new Fail(1, "pointList格式错误");
            }
        }
        if (poly.size() < 2) throw new Fail(1, "区域至少选择两个点");
        JsonArray list = new JsonArray();
        for (Vehicle v : cars(u, r)) {
            Pt p = fleet.last(v);
            if (poly.size() == 2 ? Fleet.toSegment(p.lat, p.lon, poly.get(0), poly.get(1)) <= 0.5 : Fleet.inside(p.lat, p.lon, poly))
                list.add(json("objectID", v.id, "vehicleNum", v.plate, "isOnline", bit(fleet.online(v)), "direction", p.dir, "lat", p.lat, "lon", p.lon));
        }
        return ok("listCar", list);
    }

    /** OilManagerBean: a vehicle's refuels on the days of the range, and their totals. */
    private Object oilList(Req r) {
        Vehicle v = car(user(r), r);
        long[] t = range(r);
        String from = Fleet.day(t[0]), to = Fleet.day(t[1]);
        List<Oil> found = filter(fleet.data.oil, x -> x.vehicle == v.id && x.date.compareTo(from) >= 0 && x.date.compareTo(to) <= 0);
        found.sort(Comparator.comparing((Oil x) -> x.date));
        JsonArray data = new JsonArray();
        double capacity = 0, amount = 0;
        for (Oil x : found) {
            data.add(json("id", x.id, "date", x.date, "capacity", x.capacity, "amount", x.amount));
            capacity += Double.parseDouble(x.capacity);
            amount += Double.parseDouble(x.amount);
        }
        return ok("objectId", v.id, "licencePlate", v.plate, "count", found.size(),
                "totalCapacity", Math.round(capacity), "totalAmount", Math.round(amount), "data", data);
    }

    private Object oilAdd(Req r) {
        Vehicle v = car(user(r), r);
        Long day = Fleet.parse(r.get("data", "date"), false);
        if (day == null) throw new Fail(1, "加油日期格式错误");
        positive(r.get("oilCapacity"), "加油数量须为正数");
        positive(r.get("amount"), "加油金额须为正数");
        Oil x = new Oil();
        x.id = nextId++;
        x.vehicle = v.id;
        x.date = Fleet.day(day);
        x.capacity = r.get("oilCapacity");
        x.amount = r.get("amount");
        fleet.data.oil.add(x);
        return ok("msg", "添加成功");
    }

    /** LoadManagerBean: loading records of objectID (0: all the user's vehicles) between beginTime and endTime, newest first. */
    private Object loadList(Req r) {
        User u = user(r);
        List<Vehicle> vs = r.get("objectID", "objectId").matches("0?") ? fleet.visible(u) : List.of(car(u, r));
        long[] t = range(r);
        List<Load> found = filter(fleet.data.loads, l -> vs.contains(fleet.vehicle(l.vehicle)) && l.time >= t[0] && l.time <= t[1]);
        found.sort(Comparator.comparingLong((Load l) -> -l.time));
        JsonArray data = new JsonArray();
        for (Load l : found)
            data.add(json("id", l.id, "objectID", l.vehicle, "vehicleNum", fleet.vehicle(l.vehicle).plate, "materialCategory", l.material,
                    "tonnage", l.tonnage, "registerUser", l.user, "registerTimeStr", Fleet.time(l.time)));
        return ok("data", data);
    }

    private Object loadSave(Req r) {
        User u = user(r);
        Load l = new Load();
        l.vehicle = car(u, r).id;
        l.material = r.get("materialCategory");
        if (l.material.isEmpty()) throw new Fail(1, "物料名称不能为空");
        positive(r.get("tonnage"), "吨位须为正数");
        l.tonnage = r.get("tonnage");
        Long time = Fleet.parse(r.get("registerTime"), false);
        l.time = time == null ? System.currentTimeMillis() : time;
        l.id = nextId++;
        l.user = u.name;
        fleet.data.loads.add(l);
        return ok("msg", "新增成功", "id", l.id);
    }

    /** VideoPlayerConfig: the gateway (ip, port, account) serving the vehicle, and its channel count. */
    private Object videoConfig(Req r) {
        Vehicle v = car(user(r), r);
        Account g = fleet.data.gateway;
        return ok("ip", g.ip, "port", g.port, "userName", g.userName, "password", g.password, "videoCount", v.videoCount, "licencePlate", v.plate);
    }
}
