// Stands in for the OneControl web service: http://<host>/OneControlService/OCService.svc/<Method>?<query>,
// plain GET requests answered with JSON, on 127.0.0.1:80 (stubs/hosts maps the app's host names here).
// Every answer comes from State; GET /reset reseeds it from stubs/data.json.

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class WebService {
    static final String PREFIX = "/OneControlService/OCService.svc/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** One room in SetReceiversStatusExt's Value: <roomId>;<autoRevoke><3-char chunks>. */
    static final Pattern ROOM_STATE = Pattern.compile("(\\d+);([01])((?:\\d[A-I@][01])*)");
    static final Random RANDOM = new Random();

    static void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        server.createContext("/", WebService::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        Object reply = null;
        int status = 200;
        try {
            if (path.equals("/reset")) {
                State.load();
                reply = answer("Reset", 200, "Success");
            } else if (path.startsWith(PREFIX)) {
                synchronized (State.class) {
                    reply = call(path.substring(PREFIX.length()), query(query));
                }
            }
            if (reply == null) {
                status = 404;
                reply = obj("Error", "Unknown request");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = obj("Error", e.toString());
        }
        String body = GSON.toJson(reply);
        StandIn.log("HTTP " + path + (query == null ? "" : "?" + query) + " -> " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query values come mostly unencoded ("~" for a space); %xx is decoded for the few callers that encode. */
    static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // a stray '%': keep the value as sent
            }
            values.put(eq < 0 ? pair : pair.substring(0, eq), value);
        }
        return values;
    }

    /** The reply to one request, or null for a method the app never calls. */
    static Object call(String method, Map<String, String> q) {
        String imei = q.getOrDefault("IMEI", "");
        String macId = q.getOrDefault("MacId", q.getOrDefault("UID", ""));
        boolean known = State.gateways.containsKey(macId);
        State.Link link = State.link(imei, macId);
        // An IMEI that is not linked to the gateway works on an empty throw-away one, so it reads
        // empty lists and changes nothing.
        State.Gateway g = link != null ? State.gateways.get(macId) : new State.Gateway();
        List<State.Room> rooms = link != null ? State.rooms(g, link) : g.rooms;
        State.Room room = find(rooms, StandIn.num(q.get("RoomId")));
        List<Object> rows = new ArrayList<>();
        switch (method) {
            case "GetUserMacs": {
                State.User user = State.users.get(imei);
                for (State.Link l : user == null ? List.<State.Link>of() : user.Macs) {
                    rows.add(obj("Id", l.Id, "IsMaster", l.LOV == 1, "MacName", State.gateways.get(l.MacId).MacName,
                            "UID", l.MacId, "LOV", l.LOV));
                }
                return obj("User Macs", rows);
            }
            case "IsValidMacPin": {
                if (!known) {
                    return answer(method, 404, "Invalid");
                }
                String pin = q.getOrDefault("PIN", "");
                String real = State.gateways.get(macId).Pin;
                boolean valid = pin.equals(real) || pin.replace('~', ' ').equals(real.replace('~', ' '));
                return answer(method, 200, valid ? "Valid" : "Invalid");
            }
            case "GetUserName": {
                State.User user = State.users.get(imei);
                return obj("UserName", user == null || user.UserName == null ? "Error" : user.UserName);
            }
            case "SetUserName": {
                State.User user = State.users.get(imei);
                String name = q.getOrDefault("UserName", "").trim();
                boolean set = user != null && !name.isEmpty();
                if (set) {
                    user.UserName = name.replace(' ', '~');
                }
                return answer(method, set ? 200 : 400, set ? "Success" : "Error");
            }
            case "LoginUser": {
                // The right password links this IMEI to the user, and so to the user's gateways.
                State.User user = State.user(q.get("MobileNo"));
                boolean valid = user != null && user.Password != null && user.Password.equals(q.get("Password"));
                if (valid) {
                    State.users.put(imei, user);
                }
                return answer(method, 200, valid ? "Valid" : "Invalid");
            }
            case "GetOTP": {
                // The code would go out by SMS; the stand-in prints it in its log.
                String mobile = q.getOrDefault("MobileNo", "");
                if (!mobile.matches("\\d{10}")) {
                    return answer(method, 400, "Error");
                }
                String otp = String.format("%04d", RANDOM.nextInt(10000));
                State.otps.put(mobile, otp);
                StandIn.log("OTP for " + mobile + ": " + otp);
                return answer(method, 200, "Success");
            }
            case "VerifyOTP": {
                // The right code registers a new user with this mobile number and name on this IMEI.
                String mobile = q.getOrDefault("MobileNo", "");
                boolean valid = State.otps.containsKey(mobile) && State.otps.get(mobile).equals(q.get("OTP"));
                if (valid) {
                    State.otps.remove(mobile);
                    State.User user = new State.User();
                    user.Mobile = mobile;
                    user.UserName = q.getOrDefault("UserName", "").trim().replace(' ', '~');
                    State.users.put(imei, user);
                }
                return answer(method, 200, valid ? "Valid" : "Invalid");
            }
            case "GetActiveCount":
                return obj("ActiveCount", link == null ? -1 : rooms.stream().mapToInt(State.Room::onCount).sum());
            case "GetMacInfo":
                for (State.Room r : rooms) {
                    rows.add(obj("ActiveCount", r.onCount(), "Info", r.info(), "NumOfRelays", r.NumOfRelays,
                            "RoomId", r.RoomId, "RoomName", r.RoomName));
                }
                return obj("MacInfo", rows);
            case "GetRoomStatus":
                if (room != null) {
                    rows.add(roomStatus(room));
                }
                return obj("RoomStatus", rows);
            case "GetSubUserRooms": {
                // UserId is the sub user's row Id from GetUserMacs, UID the gateway.
                State.Link sub = subUser(StandIn.num(q.get("UserId")), macId);
                for (State.Room r : link == null || sub == null ? List.<State.Room>of() : State.rooms(g, sub)) {
                    rows.add(obj("RoomName", r.RoomName, "RoomNumber", String.valueOf(r.RoomId),
                            "NumOfRelays", r.NumOfRelays, "ActiveCount", r.onCount()));
                }
                return obj("SubUserRooms", rows);
            }
            case "GetSubUsers":
                // The master's view of the gateway's sub users (LOV 3): mobile number and room ids.
                for (State.User u : link == null || link.LOV != 1 ? List.<State.User>of() : new LinkedHashSet<>(State.users.values())) {
                    State.Link l = State.link(u, macId);
                    if (l != null && l.LOV == 3 && u.Mobile != null) {
                        rows.add(obj("MobileNo", u.Mobile, "Rooms", l.Rooms.stream().map(String::valueOf).collect(Collectors.joining(","))));
                    }
                }
                return obj("SubUsers", rows);
            case "GetSensors":
                for (State.Sensor s : g.sensors) {
                    rows.add(obj("ActiveStatus", s.ActiveStatus, "Id", s.Id, "Location", s.Location, "MacId", macId,
                            "PortNumber", s.PortNumber, "SensorType", s.SensorType, "SensorTypeName", s.typeName()));
                }
                return obj("Sensors", rows);
            case "GetPIRs":
                // One row per PIR and room; a PIR set to no room still gets a row (RoomId 0) so it keeps its name.
                for (State.Pir p : g.pirs) {
                    if (p.rooms.isEmpty()) {
                        rows.add(obj("PirNumber", p.PirNumber, "PirName", p.PirName, "RoomId", 0, "Relays", ""));
                    }
                    p.rooms.forEach((roomId, relays) -> rows.add(obj("PirNumber", p.PirNumber, "PirName", p.PirName,
                            "RoomId", Integer.parseInt(roomId), "Relays", relays)));
                }
                return obj("PIRs", rows);
            case "GetTimers":
                for (State.Timer t : g.timers) {
                    rows.add(t.json());
                }
                return obj("Timers", rows);
            case "GetNotifications":
            case "GetMobileNotifications":
                for (String code : g.notifications) {
                    rows.add(obj("ErrorCode", code, "MacId", macId));
                }
                return obj("Notifications", rows);
        }
        boolean ok;
        switch (method) {
            case "SetRoomNameMExt": {
                State.Room r = find(rooms, StandIn.num(q.get("RoomNumber")));
                String name = q.getOrDefault("RoomName", "").trim();
                ok = r != null && !name.isEmpty();
                if (ok) {
                    r.RoomName = name.replace(' ', '~');
                }
                break;
            }
            case "SetReceiversStatusExt": {
                // Value is <MacId>;<roomId>;<autoRevoke><chunks>, with more rooms appended as <roomId>;<autoRevoke><chunks>.
                String value = q.getOrDefault("Value", "");
                Matcher m = ROOM_STATE.matcher(value.substring(value.indexOf(';') + 1));
                ok = false;
                while (m.find()) {
                    State.Room r = find(rooms, StandIn.num(m.group(1)));
                    if (r != null && m.group(3).length() == 3 * r.Appliances.size()) {
                        r.AutoRevoke = m.group(2);
                        for (int n = 0; n < r.Appliances.size(); n++) {
                            r.Appliances.set(n, m.group(3).substring(3 * n, 3 * n + 3));
                        }
                        ok = true;
                    }
                }
                break;
            }
            case "SetSensorStatusExt": {
                State.Sensor s = g.sensor(StandIn.num(q.get("PortNumber")));
                ok = s != null;
                if (ok) {
                    s.ActiveStatus = isOn(q.get("Status"));
                }
                break;
            }
            case "SetSensorStatusAllExt":
                g.setSensors(isOn(q.get("Status")));
                ok = true;
                break;
            case "AddSensorExt":
                ok = g.addSensor(StandIn.num(q.get("SensorType")), StandIn.num(q.get("PortNumber")), q.get("Location"));
                break;
            case "DeleteSensorExt": {
                int port = StandIn.num(q.get("PortNumber"));
                g.removeSensor(port);
                ok = port >= 1 && port <= 16;
                break;
            }
            case "InvokeMode":
                ok = room != null && room.mode(q.getOrDefault("RelayNumber", ""));
                break;
            case "InvokeSwitch": {
                String relay = q.getOrDefault("RelayNumber", "");
                if (relay.equals("M")) {
                    rooms.forEach(State.Room::allOff);
                    ok = true;
                } else if (relay.equals("R")) {
                    ok = room != null;
                    if (ok) {
                        room.allOff();
                    }
                } else {
                    ok = room != null && room.toggle(StandIn.num(relay));
                }
                break;
            }
            case "InvokeAutoRevokeM":
                ok = room != null;
                if (ok) {
                    room.toggleAutoRevoke();
                }
                break;
            case "SetWifiConfig":
                // The gateway's outcome (GetMobileNotifications) tells whether it joined the network.
                ok = !q.getOrDefault("SSID", "").isEmpty();
                if (ok) {
                    g.joinWifi(q.get("SSID"), q.getOrDefault("Password", ""));
                }
                break;
            case "UnPairGateway":
                g.unpair();
                ok = true;
                break;
            case "AddSubUser":
            case "EditSubUser":
            case "DeleteSubUser": {
                // The master adds, edits or removes the sub user with this mobile number; a sub user
                // gets the rooms in Rooms (ids, comma separated), at least one of the gateway's.
                State.User user = State.user(q.get("MobileNo"));
                if (link != null && link.LOV == 1 && user == null) {
                    return answer(method, 404, "Not registered");
                }
                State.Link sub = user == null ? null : State.link(user, macId);
                List<Integer> ids = new ArrayList<>();
                for (String id : q.getOrDefault("Rooms", "").split(",")) {
                    if (find(rooms, StandIn.num(id)) != null && !ids.contains(StandIn.num(id))) {
                        ids.add(StandIn.num(id));
                    }
                }
                boolean add = method.equals("AddSubUser"), delete = method.equals("DeleteSubUser");
                ok = link != null && link.LOV == 1 && (add ? sub == null : sub != null && sub.LOV == 3) && (delete || !ids.isEmpty());
                if (ok && add) {
                    sub = new State.Link();
                    sub.Id = State.users.values().stream().flatMap(u -> u.Macs.stream()).mapToInt(l -> l.Id).max().orElse(0) + 1;
                    sub.MacId = macId;
                    sub.LOV = 3;
                    user.Macs.add(sub);
                }
                if (ok && delete) {
                    user.Macs.remove(sub);
                } else if (ok) {
                    sub.Rooms = ids;
                }
                break;
            }
            case "ReceiversStatusC":
                // The service has the gateway report the room ("0": every room) on MQTT, as its C command does.
                if (link != null) {
                    GatewayStandIn.onMqtt("gateway/" + macId, "C|" + q.getOrDefault("RoomId", "0"));
                }
                ok = true;
                break;
            case "GetSecurityResponseC":
                ok = true;
                break;
            case "InvokeAlarm": {
                // The alarm code (Port) becomes a notification of the gateway.
                String code = q.getOrDefault("Port", "");
                ok = !code.isEmpty();
                if (ok) {
                    g.notifications.add(code);
                }
                break;
            }
            case "ClearNotification":
                g.notifications.removeIf(code -> code.equals(q.getOrDefault("ErrorCode", "")));
                ok = true;
                break;
            case "SetPIR": {
                // Value is the relay digits; an empty Value takes the PIR off the room.
                String relays = q.getOrDefault("Value", "");
                State.Pir p = room != null && relays.matches("[1-8]*") ? g.pir(StandIn.num(q.get("PIR")), true) : null;
                ok = p != null;
                if (ok && relays.isEmpty()) {
                    p.rooms.remove(String.valueOf(room.RoomId));
                } else if (ok) {
                    p.rooms.put(String.valueOf(room.RoomId), relays);
                }
                break;
            }
            case "SetPIRName": {
                String name = q.getOrDefault("PIRName", "").trim();
                State.Pir p = name.isEmpty() ? null : g.pir(StandIn.num(q.get("PIRNumber")), true);
                ok = p != null;
                if (ok) {
                    p.PirName = name.replace(' ', '~');
                }
                break;
            }
            case "DeletePIRRoom": {
                State.Pir p = g.pir(StandIn.num(q.get("PIRNumber")), false);
                ok = p != null;
                if (ok) {
                    p.rooms.remove(String.valueOf(StandIn.num(q.get("RoomId"))));
                }
                break;
            }
            case "SetTimer": {
                // The name identifies a timer: editing one resends its name (the field is locked).
                int type = StandIn.num(q.get("TimerType"));
                Matcher m = State.Timer.parse(type, q.get("Value"));
                ok = m != null;
                if (ok) {
                    State.Timer timer = g.timers.stream().filter(t -> sameName(t.name(), m.group(1))).findFirst().orElse(null);
                    if (timer == null) {
                        timer = new State.Timer();
                        timer.Id = g.timers.stream().mapToInt(t -> t.Id).max().orElse(0) + 1;
                        g.timers.add(timer);
                    }
                    timer.TimerType = type;
                    timer.Value = q.get("Value");
                }
                break;
            }
            case "DeleteTimer": {
                int id = StandIn.num(q.get("TimerId"));
                ok = g.timers.removeIf(t -> t.Id == id);
                break;
            }
            default:
                return null;
        }
        if (link == null) {
            return answer(method, known ? 400 : 404, "Error");
        }
        return answer(method, ok ? 200 : 400, ok ? "Success" : "Error");
    }

    /** {"<Method>Result":{"Code":..,"Message":..}}; SetTimer and DeleteTimer answer in a one-element array. */
    static Object answer(String method, int code, String message) {
        switch (method) {
            case "SetTimer":
                return obj("SetTimer", List.of(obj("Code", code, "Message", code == 200 ? "Timer set successfully" : "Timer not set")));
            case "DeleteTimer":
                return obj("DeleteTimerResult", List.of(obj("Code", code, "Message", code == 200 ? "Timer deleted successfully" : "Timer not deleted")));
            default:
                return obj(method + "Result", obj("Code", code, "Message", message));
        }
    }

    static Map<String, Object> roomStatus(State.Room r) {
        Map<String, Object> row = obj("ReceiverId", String.valueOf(r.RoomId), "RoomName", r.RoomName,
                "Status", String.valueOf(r.AutoRevoke.equals("1")), "NumOfRelays", String.valueOf(r.NumOfRelays));
        for (int n = 1; n <= 8; n++) {
            String chunk = n <= r.Appliances.size() ? r.Appliances.get(n - 1) : "0@0";
            row.put("Type" + n, String.valueOf(chunk.charAt(1)));
            row.put("Status" + n, String.valueOf(chunk.charAt(2) == '1'));
        }
        return row;
    }

    static State.Room find(List<State.Room> rooms, int id) {
        return rooms.stream().filter(r -> r.RoomId == id).findFirst().orElse(null);
    }

    static State.Link subUser(int id, String macId) {
        for (State.User user : State.users.values()) {
            for (State.Link l : user.Macs) {
                if (l.Id == id && l.MacId.equals(macId)) {
                    return l;
                }
            }
        }
        return null;
    }

    static boolean sameName(String a, String b) {
        return a.replace('~', ' ').trim().equalsIgnoreCase(b.replace('~', ' ').trim());
    }

    static boolean isOn(String status) {
        return "1".equals(status) || "true".equalsIgnoreCase(status);
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
