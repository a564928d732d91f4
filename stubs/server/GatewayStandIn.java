// Stands in for the OneControl gateway, the device in the house: it answers the app's commands over
// the MQTT broker (subscribes gateway/+, replies on mobile/<MAC>) and, for the offline screen, over
// raw TCP on 127.0.0.1:4000, from the State it shares with the web service. It stands in for the
// IR blasters too: a learn request gets a code made from the chip and the key, a send an acknowledgement.

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GatewayStandIn {
    /** The offline commands: A|room|1..8, M or R; W|room|mode; C|room. They arrive with no terminator. */
    static final Pattern TCP_COMMAND = Pattern.compile("[AW]\\|\\d+\\|[1-8MR]|C\\|\\d+");
    static final Pattern TCP_PARTIAL = Pattern.compile("[ACW](\\|\\d*\\|?)?");
    static MqttAsyncClient client;

    /** Connects (retrying until the broker answers) and subscribes before it returns. */
    static void startMqtt() throws Exception {
        client = new MqttAsyncClient("tcp://127.0.0.1:1883", "onecontrol-gateway-standin", new MemoryPersistence());
        client.setCallback(new MqttCallbackExtended() {
            public void connectComplete(boolean reconnect, String serverURI) {
                if (reconnect) {
                    subscribe();
                }
            }

            public void connectionLost(Throwable cause) {
                StandIn.log("MQTT connection lost: " + cause);
            }

            public void messageArrived(String topic, MqttMessage message) {
                onMqtt(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        options.setMaxInflight(1000);
        while (true) {
            try {
                client.connect(options).waitForCompletion();
                break;
            } catch (MqttException e) {
                StandIn.log("MQTT broker not answering yet: " + e.getMessage());
                Thread.sleep(1000);
            }
        }
        subscribe().waitForCompletion();
    }

    static IMqttToken subscribe() {
        try {
            return client.subscribe("gateway/+", 1);
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    static void onMqtt(String topic, String command) {
        String macId = topic.substring(topic.indexOf('/') + 1);
        StandIn.log("MQTT " + topic + " <- " + command);
        try {
            List<String> replies;
            synchronized (State.class) {
                replies = command(macId, command);
            }
            for (String reply : replies) {
                StandIn.log("MQTT mobile/" + macId + " -> " + reply);
                client.publish("mobile/" + macId, reply.getBytes(StandardCharsets.UTF_8), 1, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Carries out one gateway command and returns the messages the gateway sends back. */
    static List<String> command(String macId, String command) {
        List<String> out = new ArrayList<>();
        State.Gateway g = State.gateways.get(macId);
        if (g == null) {
            StandIn.log("no gateway " + macId);
            return out;
        }
        String[] f = command.trim().split("\\|", 5);
        int target = f.length > 1 ? StandIn.num(f[1]) : 0;
        State.Room room = g.room(target);
        String arg = f.length > 2 ? f[2] : "";
        switch (f[0]) {
            case "H": {
                StringBuilder info = new StringBuilder("RoomsInfo:");
                for (State.Room r : g.rooms) {
                    info.append('{').append(r.RoomId).append(';').append(r.RoomName.replace('~', ' ')).append('}');
                }
                out.add(info.toString());
                break;
            }
            case "h": {
                StringBuilder counts = new StringBuilder();
                int total = 0;
                for (State.Room r : g.rooms) {
                    counts.append('{').append(r.RoomId).append(';').append(r.onCount()).append('}');
                    total += r.onCount();
                }
                out.add("ActiveC:{0;" + total + "}" + counts);
                break;
            }
            case "C":
                for (State.Room r : g.rooms) {
                    if (target == 0 || r == room) {
                        out.add(r.receiverStatus());
                    }
                }
                break;
            case "A":
                if (arg.equals("M")) {
                    for (State.Room r : g.rooms) {
                        r.allOff();
                        out.add(r.receiverStatus());
                    }
                } else if (room != null) {
                    if (arg.equals("R")) {
                        room.allOff();
                    } else {
                        room.toggle(StandIn.num(arg));
                    }
                    out.add(room.receiverStatus());
                }
                break;
            case "B":
                // B|room|<appliance><level 1..5>: dim and switch on
                if (room != null && arg.matches("\\d+[1-5]")) {
                    room.set(StandIn.num(arg.substring(0, arg.length() - 1)), arg.charAt(arg.length() - 1), true);
                    out.add(room.receiverStatus());
                }
                break;
            case "W":
                if (room != null) {
                    room.mode(arg);
                    out.add(room.receiverStatus());
                }
                break;
            case "J":
                if (room != null) {
                    room.toggleAutoRevoke();
                    out.add(room.receiverStatus());
                }
                break;
            case "b": {
                int port = StandIn.num(arg);
                State.Sensor s = g.sensor(port);
                if (s != null && s.switchable()) {
                    s.ActiveStatus = !s.ActiveStatus;
                }
                out.add("SecActive:" + port + ";" + (s != null && s.ActiveStatus ? 1 : 0));
                break;
            }
            case "f": {
                boolean active = !g.allSwitchableActive();
                g.setSensors(active);
                out.add("SecActiveAll:" + (active ? 1 : 0));
                break;
            }
            case "a": {
                // a|0|type|port|location: only a free port takes a new sensor
                int port = f.length == 5 ? StandIn.num(f[3]) : 0;
                boolean added = port > 0 && g.sensor(port) == null && g.addSensor(StandIn.num(arg), port, f[4]);
                out.add(added ? "Notification:31" : "Notification:32");
                break;
            }
            case "c":
                out.add(g.removeSensor(StandIn.num(arg)) ? "Notification:35" : "Notification:36");
                break;
            case "u":
                out.add("Notification:" + g.unpair());
                break;
            case "L":
                // L|chip|key: the blaster learns the key, coded from chip and key
                out.add("IRCode:" + f[1] + ";" + arg + ";" + String.format("%08X", (f[1] + "|" + arg).hashCode()));
                break;
            case "I":
                // I|chip|code: the IR blaster on that chip sends the code
                out.add("IRSent:" + f[1] + ";" + arg);
                break;
            default:
                StandIn.log("unknown gateway command " + command);
        }
        return out;
    }

    static void startTcp() throws IOException {
        ServerSocket server = new ServerSocket(4000, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** Splits the stream into commands by their shape; C|room is answered with the room's 24-character state. */
    static void serve(Socket socket) {
        try (socket) {
            Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            StringBuilder pending = new StringBuilder();
            char[] buffer = new char[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                pending.append(buffer, 0, n);
                while (pending.length() > 0) {
                    Matcher m = TCP_COMMAND.matcher(pending);
                    if (m.lookingAt()) {
                        String command = m.group();
                        pending.delete(0, m.end());
                        String reply = offline(command);
                        StandIn.log("TCP <- " + command + (reply == null ? "" : " -> " + reply));
                        if (reply != null) {
                            out.write(reply.getBytes(StandardCharsets.UTF_8));
                            out.flush();
                        }
                    } else if (TCP_PARTIAL.matcher(pending).matches()) {
                        break; // the rest of this command is still on its way
                    } else {
                        pending.deleteCharAt(0); // not part of any command
                    }
                }
            }
        } catch (IOException e) {
            StandIn.log("TCP " + e);
        }
    }

    static String offline(String command) {
        synchronized (State.class) {
            State.Gateway g = State.gateways.get(State.offlineMacId);
            if (command.startsWith("C|")) {
                State.Room room = g.room(StandIn.num(command.substring(2)));
                return room == null ? null : room.offlineState();
            }
            // A and W change the room quietly; the app asks C|room for the new state.
            command(State.offlineMacId, command);
            return null;
        }
    }
}
