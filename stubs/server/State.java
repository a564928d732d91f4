// Stands in for what the OneControl web service and its gateways remember: the users, gateways,
// rooms, sensors, PIRs, timers, Wi-Fi pairing and notifications, and the one-time codes issued,
// held in memory and seeded from stubs/data.json.
// WebService and GatewayStandIn share it; every reader and writer synchronizes on State.class.

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class State {
    static Path file;
    static String offlineMacId;
    static Map<String, User> users;
    static Map<String, Gateway> gateways;
    /** The one-time code issued to each mobile number and not used yet. */
    static Map<String, String> otps;

    /** Reads the seed again, dropping every change made since. */
    static synchronized void load() throws IOException {
        Seed seed = new Gson().fromJson(Files.readString(file), Seed.class);
        offlineMacId = seed.OfflineMacId;
        users = seed.users;
        gateways = seed.gateways;
        otps = new HashMap<>();
    }

    /** The user with this mobile number, or null. */
    static User user(String mobile) {
        for (User user : users.values()) {
            if (mobile != null && mobile.equals(user.Mobile)) {
                return user;
            }
        }
        return null;
    }

    /** The row of this IMEI for this gateway, or null when the IMEI is not linked to it. */
    static Link link(String imei, String macId) {
        User user = users.get(imei);
        if (user == null || !gateways.containsKey(macId)) {
            return null;
        }
        for (Link link : user.Macs) {
            if (link.MacId.equals(macId)) {
                return link;
            }
        }
        return null;
    }

    /** The user's row for this gateway, or null. */
    static Link link(User user, String macId) {
        for (Link link : user.Macs) {
            if (link.MacId.equals(macId)) {
                return link;
            }
        }
        return null;
    }

    /** The rooms a linked IMEI sees: all of them, or a sub user's own. */
    static List<Room> rooms(Gateway gateway, Link link) {
        List<Room> rooms = new ArrayList<>();
        for (Room room : gateway.rooms) {
            if (link.LOV != 3 || link.Rooms == null || link.Rooms.contains(room.RoomId)) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    static class Seed {
        String OfflineMacId;
        Map<String, User> users;
        Map<String, Gateway> gateways;
    }

    /** A user; every IMEI linked to the user maps to the same object. */
    static class User {
        String UserName;
        String Mobile;
        String Password;
        List<Link> Macs = new ArrayList<>();
    }

    static class Link {
        int Id;
        String MacId;
        int LOV;
        List<Integer> Rooms;
    }

    static class Gateway {
        String MacName;
        String Pin;
        List<Room> rooms = new ArrayList<>();
        List<Sensor> sensors = new ArrayList<>();
        List<Pir> pirs = new ArrayList<>();
        List<Timer> timers = new ArrayList<>();
        List<String> notifications = new ArrayList<>();
        /** The Wi-Fi network the gateway is paired with (null when unpaired), and those in its range with their passwords. */
        String SSID;
        Map<String, String> networks = new LinkedHashMap<>();

        /** Joins a network; the code (1 already paired, 3 saved, 4 pairing failed, 5 no coverage) becomes a notification. */
        String joinWifi(String ssid, String password) {
            String code = ssid.equals(SSID) ? "1" : !networks.containsKey(ssid) ? "5"
                    : networks.get(ssid).equals(password) ? "3" : "4";
            if (code.equals("3")) {
                SSID = ssid;
            }
            notifications.add(code);
            return code;
        }

        /** Leaves the network; the code (6 unpaired, 7 failed: not paired) becomes a notification. */
        String unpair() {
            String code = SSID != null ? "6" : "7";
            SSID = null;
            notifications.add(code);
            return code;
        }

        Room room(int id) {
            for (Room room : rooms) {
                if (room.RoomId == id) {
                    return room;
                }
            }
            return null;
        }

        Sensor sensor(int port) {
            for (Sensor sensor : sensors) {
                if (sensor.PortNumber == port) {
                    return sensor;
                }
            }
            return null;
        }

        /** Puts a sensor on a port (replacing what was there), active. */
        boolean addSensor(int type, int port, String location) {
            if (type < 1 || type > 4 || port < 1 || port > 16 || location == null || location.isBlank()) {
                return false;
            }
            Sensor sensor = sensor(port);
            if (sensor == null) {
                sensor = new Sensor();
                sensor.Id = sensors.stream().mapToInt(s -> s.Id).max().orElse(0) + 1;
                sensor.PortNumber = port;
                sensors.add(sensor);
                sensors.sort(Comparator.comparingInt(s -> s.PortNumber));
            }
            sensor.SensorType = type;
            sensor.Location = location.trim().replace(' ', '~');
            sensor.ActiveStatus = true;
            return true;
        }

        boolean removeSensor(int port) {
            return sensors.removeIf(s -> s.PortNumber == port);
        }

        boolean allSwitchableActive() {
            return sensors.stream().allMatch(s -> !s.switchable() || s.ActiveStatus);
        }

        /** Switches every switchable sensor; gas and smoke sensors always stay active. */
        void setSensors(boolean active) {
            for (Sensor sensor : sensors) {
                sensor.ActiveStatus = active || !sensor.switchable();
            }
        }

        Pir pir(int number, boolean create) {
            for (Pir pir : pirs) {
                if (pir.PirNumber == number) {
                    return pir;
                }
            }
            if (!create || number < 1) {
                return null;
            }
            Pir pir = new Pir();
            pir.PirNumber = number;
            pir.PirName = "PIR~" + number;
            pirs.add(pir);
            pirs.sort(Comparator.comparingInt(p -> p.PirNumber));
            return pir;
        }
    }

    static class Room {
        int RoomId;
        String RoomName;
        int NumOfRelays;
        String AutoRevoke = "0";
        List<String> Appliances = new ArrayList<>();
        Map<String, String> Modes = new LinkedHashMap<>();

        String chunks() {
            return String.join("", Appliances);
        }

        String info() {
            return AutoRevoke + chunks();
        }

        String receiverStatus() {
            return "ReceiverStatus:{" + RoomId + ";" + AutoRevoke + ";" + chunks() + "}";
        }

        /** The 24 characters the offline screen reads: 8 chunks, empty slots as "0@0". */
        String offlineState() {
            StringBuilder state = new StringBuilder(chunks());
            while (state.length() < 24) {
                state.append("0@0");
            }
            return state.toString();
        }

        int onCount() {
            return (int) Appliances.stream().filter(a -> a.charAt(2) == '1').count();
        }

        boolean isOn(int n) {
            return n >= 1 && n <= Appliances.size() && Appliances.get(n - 1).charAt(2) == '1';
        }

        /** Sets appliance n (1-based) on or off, and its dim level unless dim is null. Empty slots stay off. */
        boolean set(int n, Character dim, boolean on) {
            if (n < 1 || n > Appliances.size() || Appliances.get(n - 1).charAt(1) == '@') {
                return false;
            }
            char[] chunk = Appliances.get(n - 1).toCharArray();
            if (dim != null) {
                chunk[0] = dim;
            }
            chunk[2] = on ? '1' : '0';
            Appliances.set(n - 1, new String(chunk));
            return true;
        }

        boolean toggle(int n) {
            return set(n, null, !isOn(n));
        }

        void allOff() {
            for (int n = 1; n <= Appliances.size(); n++) {
                set(n, null, false);
            }
        }

        boolean mode(String mode) {
            String pattern = Modes.get(mode);
            if (pattern == null) {
                return false;
            }
            for (int n = 1; n <= Appliances.size(); n++) {
                set(n, null, n <= pattern.length() && pattern.charAt(n - 1) == '1');
            }
            return true;
        }

        void toggleAutoRevoke() {
            AutoRevoke = AutoRevoke.equals("1") ? "0" : "1";
        }
    }

    static class Sensor {
        static final String[] TYPE_NAMES = {"Curtain", "Gas", "Magnetic", "Smoke"};
        int Id;
        int PortNumber;
        int SensorType;
        String Location;
        boolean ActiveStatus;

        String typeName() {
            return SensorType >= 1 && SensorType <= 4 ? TYPE_NAMES[SensorType - 1] : "";
        }

        /** Gas and smoke sensors cannot be switched off. */
        boolean switchable() {
            return SensorType == 1 || SensorType == 3;
        }
    }

    static class Pir {
        int PirNumber;
        String PirName;
        Map<String, String> rooms = new LinkedHashMap<>();
    }

    /** A timer as SetTimer sent it: its type and its Value (name-[rooms-][apps-]0-yyyyMMddHHmm-repeat-days-action). */
    static class Timer {
        static final String TAIL = "-\\d+-(\\d{12})-([01])-([01]{7})-([01])";
        static final Pattern[] FORMATS = {
                Pattern.compile("(.+)()" + TAIL),
                Pattern.compile("(.+)-([\\d,]+)" + TAIL),
                Pattern.compile("(.+)-(\\d+-[\\d,]+)" + TAIL)};
        static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        int Id;
        int TimerType;
        String Value;

        /** The parts of a Value (name, relays, yyyyMMddHHmm, repeat, days, action), or null when it is malformed. */
        static Matcher parse(int type, String value) {
            if (type < 1 || type > 3 || value == null) {
                return null;
            }
            Matcher m = FORMATS[type - 1].matcher(value);
            return m.matches() ? m : null;
        }

        String name() {
            return parse(TimerType, Value).group(1);
        }

        /** A row of GetTimers. Status follows the action, as ViewSetAlarmActvity shows both as ON/OFF. */
        Map<String, Object> json() {
            Matcher m = parse(TimerType, Value);
            LocalDateTime time = LocalDateTime.parse(m.group(3), DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("Id", Id);
            row.put("Name", m.group(1));
            row.put("ExecTime", time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm a", Locale.US)));
            row.put("ServerTime", m.group(3));
            row.put("Relays", m.group(2).replace('-', ':'));
            row.put("TimerType", TimerType);
            row.put("Repeat", m.group(4).equals("1"));
            row.put("Action", m.group(6).equals("1"));
            row.put("Status", m.group(6).equals("1"));
            for (int d = 0; d < 7; d++) {
                row.put(DAYS[d], m.group(5).charAt(d) == '1');
            }
            return row;
        }
    }
}
