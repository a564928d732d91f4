// Stands in for the hosts the OneControl app talks to, in one process: the web service (WebService,
// 127.0.0.1:80) and the gateway (GatewayStandIn, on the MQTT broker 127.0.0.1:1883 and TCP
// 127.0.0.1:4000), sharing one State seeded from stubs/data.json. Started by stubs/start.
// Usage: java -cp <classes>:<paho jar>:<gson jar> StandIn stubs/data.json

import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class StandIn {
    public static void main(String[] args) {
        try {
            State.file = Paths.get(args.length > 0 ? args[0] : "stubs/data.json");
            State.load();
            // The gateway subscribes first, so once ports 80 and 4000 answer every stand-in is ready.
            GatewayStandIn.startMqtt();
            GatewayStandIn.startTcp();
            WebService.start();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        log("ready: web service 127.0.0.1:80, gateway on MQTT 127.0.0.1:1883 and TCP 127.0.0.1:4000");
    }

    static synchronized void log(String line) {
        System.out.println(LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) + " " + line);
        System.out.flush();
    }

    /** The number in s, or -1 when there is none. */
    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
