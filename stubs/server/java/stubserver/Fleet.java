/*
 * Stand-in for the fleet platforms' servers: their data (the world of data.json: groups, users,
 * vehicles, alarms, oil and loading records) and what the servers compute from it: each vehicle's
 * GPS history, generated around "now" from its route and daily trips, great-circle distances,
 * mileage per day, run periods and the point-in-polygon fence test (not the real servers' data).
 */
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;

final class Fleet {
    static final long MIN = 60_000L, DAY = 1440 * MIN, STEP = 5 * MIN, PARK = 30 * MIN;
    /** Days of GPS history, today included. */
    static final int DAYS = 10;
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    static final class Group { int id, parent; String name; }
    /** role is the app's role name; a personal user (3.0_user, qy_user) owns only its vehicles. */
    static final class User { int id, group, isPush; String name, password, role, clientId; int[] vehicles; }
    /** route: [lat, lon] waypoints (BD-09); trips: [minutes before now, minutes long], repeated on the earlier days. */
    static final class Vehicle {
        int id, group, videoCount, lastSeenMin, stopAgoMin;
        String plate, sim, color;
        double odometer;
        long stopTime;
        double[][] route;
        int[][] trips;
    }
    static final class Alarm {
        int id, vehicle, type, agoMin, durMin, maxSpeed, dealType;
        String level, dealUser, dealContent;
        boolean dealt;
        long time;
    }
    static final class Oil { int id, vehicle, daysAgo; String date, capacity, amount; }
    static final class Load { int id, vehicle, agoMin; String material, user, tonnage; long time; }
    static final class Account { String ip, userName, password; int port; }
    static final class Data {
        List<Group> groups;
        List<User> users;
        List<Vehicle> vehicles;
        List<Alarm> alarms;
        List<Oil> oil;
        List<Load> loads;
        Account gateway;
        String appVersion, downloadUrl;
    }
    /** One GPS point: time, BD-09 position, speed km/h, heading, odometer km. */
    static final class Pt { long t; double lat, lon, odo; int speed; float dir; }

    static final String[] ALARM_TYPES = {"", "超速报警", "疲劳驾驶", "夜间超速行驶", "夜间行驶报警"};

    final Data data;
    private long cacheAnchor = -1;
    private final Map<Integer, List<Pt>> cache = new HashMap<>();

    /** Turns the data file's relative times into absolute ones, counted back from now. */
    Fleet(Path file, long now) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, Data.class);
        }
        for (Vehicle v : data.vehicles) v.stopTime = v.stopAgoMin > 0 ? now - v.stopAgoMin * MIN : 0;
        for (Alarm a : data.alarms) a.time = now - a.agoMin * MIN;
        for (Oil o : data.oil) o.date = day(now - o.daysAgo * DAY);
        for (Load l : data.loads) l.time = now - l.agoMin * MIN;
    }

    User user(String role, String name) {
        return data.users.stream().filter(u -> u.role.equals(role) && u.name.equals(name)).findFirst().orElse(null);
    }

    Group group(int id) { return data.groups.stream().filter(g -> g.id == id).findFirst().orElse(null); }

    Vehicle vehicle(int id) { return data.vehicles.stream().filter(v -> v.id == id).findFirst().orElse(null); }

    Vehicle byPlate(String plate) { return data.vehicles.stream().filter(v -> v.plate.equals(plate)).findFirst().orElse(null); }

    /** Whether group g is root or lies below it. */
    boolean inGroup(int g, int root) {
        for (Group x = group(g); x != null; x = group(x.parent)) if (x.id == root) return true;
        return false;
    }

    /** The vehicles a user may see: a personal user's own, else those of its group and subgroups. */
    List<Vehicle> visible(User u) {
        return data.vehicles.stream().filter(v -> u.vehicles != null ? Arrays.stream(u.vehicles).anyMatch(id -> id == v.id)
                : inGroup(v.group, u.group)).collect(Collectors.toList());
    }

    boolean online(Vehicle v) { return v.lastSeenMin == 0; }

    /** The GPS history of the last DAYS days; points lie on a 5-minute grid ending at now. */
    List<Pt> history(Vehicle v) {
        long anchor = System.currentTimeMillis() / STEP * STEP;
        if (anchor != cacheAnchor) {
            cache.clear();
            cacheAnchor = anchor;
        }
        return cache.computeIfAbsent(v.id, k -> generate(v, anchor));
    }

    Pt last(Vehicle v) {
        List<Pt> h = history(v);
        return h.isEmpty() ? new Pt() : h.get(h.size() - 1);
    }

    /** The last point at or before t (the first point if none is earlier). */
    Pt at(Vehicle v, long t) {
        Pt best = null;
        for (Pt p : history(v)) if (best == null || p.t <= t) best = p;
        return best == null ? new Pt() : best;
    }

    List<Pt> between(Vehicle v, long from, long to) {
        return history(v).stream().filter(p -> p.t >= from && p.t <= to).collect(Collectors.toList());
    }

    /**
     * Driving along the route during each trip (forward, then back, alternately), one point every
     * 5 minutes; parked at the route's end between trips, one point every 30 minutes. Offline
     * vehicles stop reporting lastSeenMin minutes ago.
     */
    static List<Pt> generate(Vehicle v, long anchor) {
        List<long[]> trips = new ArrayList<>();
        for (int d = DAYS - 1; d >= 0; d--)
            for (int j = 0; j < v.trips.length; j++)
                if (d == 0 || (d + 2 * j) % 5 != 4) { // some earlier days skip a trip
                    long s = anchor - d * DAY - v.trips[j][0] * MIN;
                    trips.add(new long[]{s, s + v.trips[j][1] * MIN});
                }
        trips.sort(Comparator.comparingLong(a -> a[0]));
        double[] cum = new double[v.route.length];
        for (int i = 1; i < cum.length; i++)
            cum[i] = cum[i - 1] + km(v.route[i - 1][0], v.route[i - 1][1], v.route[i][0], v.route[i][1]);
        List<Pt> pts = new ArrayList<>();
        double rest = 0;
        Pt prev = null;
        int k = 0;
        for (long t = anchor - DAYS * DAY; t <= anchor - v.lastSeenMin * MIN; t += STEP) {
            while (k < trips.size() && trips.get(k)[1] < t) rest = k++ % 2 == 0 ? 1 : 0;
            double frac;
            boolean moving = false;
            if (k < trips.size() && trips.get(k)[0] <= t) {
                long[] tr = trips.get(k);
                double f = (double) (t - tr[0]) / (tr[1] - tr[0]);
                frac = k % 2 == 0 ? f : 1 - f;
                moving = t > tr[0];
            } else if (t % PARK == 0) {
                frac = rest;
            } else {
                continue;
            }
            Pt p = new Pt();
            p.t = t;
            double[] ll = along(v.route, cum, frac);
            p.lat = ll[0];
            p.lon = ll[1];
            double d = prev == null ? 0 : km(prev.lat, prev.lon, p.lat, p.lon);
            p.odo = (prev == null ? v.odometer : prev.odo) + d;
            p.speed = moving && prev != null ? Math.max(1, (int) Math.round(d * 3_600_000.0 / (t - prev.t))) : 0;
            p.dir = moving && prev != null ? bearing(prev, p) : prev == null ? 0 : prev.dir;
            pts.add(p);
            prev = p;
        }
        return pts;
    }

    private static double[] along(double[][] route, double[] cum, double frac) {
        double target = frac * cum[cum.length - 1];
        for (int i = 1; i < route.length; i++)
            if (target <= cum[i] || i == route.length - 1) {
                double seg = cum[i] - cum[i - 1], f = seg == 0 ? 0 : Math.min(1, (target - cum[i - 1]) / seg);
                return new double[]{route[i - 1][0] + f * (route[i][0] - route[i - 1][0]),
                        route[i - 1][1] + f * (route[i][1] - route[i - 1][1])};
            }
        return route[0];
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static float bearing(Pt a, Pt b) {
        double p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat), dl = Math.toRadians(b.lon - a.lon);
        double deg = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2),
                Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        return (float) Math.round((deg + 360) % 360);
    }

    /** Km driven per day from..to (every day listed, in order), from consecutive points inside the range. */
    Map<String, Double> mileage(Vehicle v, long from, long to) {
        Map<String, Double> days = new LinkedHashMap<>();
        for (LocalDate d = date(from); !d.isAfter(date(to)); d = d.plusDays(1)) days.put(d.format(DATE), 0.0);
        Pt prev = null;
        for (Pt p : between(v, from, to)) {
            if (prev != null) days.merge(day(p.t), km(prev.lat, prev.lon, p.lat, p.lon), Double::sum);
            prev = p;
        }
        return days;
    }

    /** Run periods: each maximal run of points with speed > 0, begun at the stopped point before it. */
    List<Pt[]> runs(Vehicle v, long from, long to) {
        List<Pt[]> out = new ArrayList<>();
        Pt begin = null, end = null, prev = null;
        for (Pt p : between(v, from, to)) {
            if (p.speed > 0) {
                if (begin == null) begin = prev != null ? prev : p;
                end = p;
            } else if (begin != null) {
                out.add(new Pt[]{begin, end});
                begin = null;
            }
            prev = p;
        }
        if (begin != null) out.add(new Pt[]{begin, end});
        return out;
    }

    /** Ray casting; poly holds [lat, lon] corners. */
    static boolean inside(double lat, double lon, List<double[]> poly) {
        boolean in = false;
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            double[] a = poly.get(i), b = poly.get(j);
            if ((a[0] > lat) != (b[0] > lat) && lon < (b[1] - a[1]) * (lat - a[0]) / (b[0] - a[0]) + a[1]) in = !in;
        }
        return in;
    }

    /** Distance in km from a point to the segment a-b (local flat approximation). */
    static double toSegment(double lat, double lon, double[] a, double[] b) {
        double kx = 111.32 * Math.cos(Math.toRadians(lat)), ky = 110.57;
        double ax = (a[1] - lon) * kx, ay = (a[0] - lat) * ky, bx = (b[1] - lon) * kx, by = (b[0] - lat) * ky;
        double dx = bx - ax, dy = by - ay, len = dx * dx + dy * dy;
        double f = len == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len));
        return Math.hypot(ax + f * dx, ay + f * dy);
    }

    /** BD-09 to WGS-84: inverts the usual WGS-84 -> GCJ-02 -> BD-09 shift by iteration. */
    static double[] toWgs(double lat, double lon) {
        double[] w = {lat, lon};
        for (int i = 0; i < 4; i++) {
            double[] b = toBd(w[0], w[1]);
            w[0] += lat - b[0];
            w[1] += lon - b[1];
        }
        return w;
    }

    private static double[] toBd(double lat, double lon) {
        double x = lon - 105, y = lat - 35, pi = Math.PI, ee = 0.00669342162296594323, a = 6378245.0;
        double wave = (20 * Math.sin(6 * x * pi) + 20 * Math.sin(2 * x * pi)) * 2 / 3;
        double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + wave
                + (20 * Math.sin(y * pi) + 40 * Math.sin(y / 3 * pi)) * 2 / 3
                + (160 * Math.sin(y / 12 * pi) + 320 * Math.sin(y * pi / 30)) * 2 / 3;
        double dLon = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + wave
                + (20 * Math.sin(x * pi) + 40 * Math.sin(x / 3 * pi)) * 2 / 3
                + (150 * Math.sin(x / 12 * pi) + 300 * Math.sin(x / 30 * pi)) * 2 / 3;
        double rad = lat / 180 * pi, magic = 1 - ee * Math.sin(rad) * Math.sin(rad), sq = Math.sqrt(magic);
        double gLat = lat + dLat * 180 / ((a * (1 - ee)) / (magic * sq) * pi);
        double gLon = lon + dLon * 180 / (a / sq * Math.cos(rad) * pi);
        double xp = pi * 3000 / 180, z = Math.sqrt(gLon * gLon + gLat * gLat) + 0.00002 * Math.sin(gLat * xp);
        double th = Math.atan2(gLat, gLon) + 0.000003 * Math.cos(gLon * xp);
        return new double[]{z * Math.sin(th) + 0.006, z * Math.cos(th) + 0.0065};
    }

    static String time(long t) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZONE).format(TIME); }

    static String day(long t) { return date(t).format(DATE); }

    static LocalDate date(long t) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZONE).toLocalDate(); }

    /** "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" (a date alone means its start, or its end). */
    static Long parse(String s, boolean end) {
        try {
            if (s.length() == 10) {
                LocalDate d = LocalDate.parse(s, DATE);
                return (end ? d.plusDays(1) : d).atStartOfDay(ZONE).toInstant().toEpochMilli() - (end ? 1000 : 0);
            }
            String full = s.length() == 16 ? s + ":00" : s;
            return LocalDateTime.parse(full, TIME).atZone(ZONE).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String duration(long ms) {
        long m = ms / MIN;
        return m >= 60 ? m / 60 + "小时" + m % 60 + "分钟" : m + "分钟";
    }

    static double round2(double d) { return Math.round(d * 100) / 100.0; }
}
