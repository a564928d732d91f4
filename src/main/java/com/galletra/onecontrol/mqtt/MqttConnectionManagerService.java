/*
 * A started service that sends one message per start request over MQTT and hands the reply back to
 * the caller. onStartCommand reads the "msg" text and a ResultReceiver from the intent, builds a
 * new client and connect options, and calls connect. When the connection succeeds, the client
 * subscribes to the mobile topic and publishes the text to the gateway topic. The first message
 * that arrives is forwarded to the receiver, and then the service stops. The fields strMsg,
 * receiver and intent hold the latest start's values and are overwritten on each start.
 */
package com.galletra.onecontrol.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttConnectionManagerService extends Service {

    private static final String TAG = "MqttCMService";
    private MqttAndroidClient client;
    private MqttConnectOptions options;
    /**
     * Prefix only; createMqttAndroidClient appends System.nanoTime(), so for a nanoTime of 5000
     * the id becomes "1235000".
     */
    private static final String CLIENT_ID = "123";
    public static final String SERVER_URL = "tcp://mqtt.example:1883";
    /**
     * Result codes passed to ResultReceiver.send: 1 carries the reply text under "result", and 2
     * carries the exception text under Intent.EXTRA_TEXT.
     */
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;

    String topic = "gateway/0123456789ab";
    String topic2 = "mobile/0123456789ab";
    String strMsg;
    Intent intent;
    ResultReceiver receiver;

    /**
     * Any exception, including one from a null intent, is only logged, so the start returns
     * normally without connecting.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            this.intent = intent;
            Log.e(TAG, "onStartCommand Called");

            strMsg = intent.getStringExtra("msg");
            receiver = intent.getParcelableExtra("receiver");

            client = createMqttAndroidClient();
            options = createMqttConnectOptions();

            connect(client, options);
        } catch (Exception ex) {
            Log.e(TAG, "Exception:-:" + ex.getMessage());
        }
        // If the system kills the process, START_NOT_STICKY keeps it from recreating the service,
        // so a lost request is not retried.
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind Called");
        // Binding is refused, so callers reach this code only through startService with the two
        // extras.
        return null;
    }

    private MqttConnectOptions createMqttConnectOptions() {
        options = new MqttConnectOptions();
        options.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
        options.setUserName("0123456789ab");
        options.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
        // Ping interval in seconds while idle. With clean session, the broker keeps no
        // subscriptions or queued messages from earlier connections.
        options.setKeepAliveInterval(40);
        options.setCleanSession(true);
        return options;
    }

    private MqttAndroidClient createMqttAndroidClient() {
        // Each start connects under its own id: Paho's MqttService shares one connection between
        // clients of the same id and hands every callback to all of them.
        client = new MqttAndroidClient(this.getApplicationContext(), SERVER_URL, CLIENT_ID + System.nanoTime(),
                new MemoryPersistence());
        return client;
    }

    public void connect(MqttAndroidClient client, MqttConnectOptions options) {
        // The callbacks run later, after another start may have replaced the fields, so each
        // connection keeps the message and receiver of its own start.
        final String strMsg = this.strMsg;
        final ResultReceiver receiver = this.receiver;
        try {
            if (!client.isConnected()) {
                IMqttToken token = client.connect(options);
                token.setActionCallback(new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        try {
                            Log.e(TAG, "onSuccess Called");

                            MqttMessage message = new MqttMessage();
                            // getBytes uses the platform default charset, which is UTF-8 on
                            // Android.
                            message.setPayload(strMsg.getBytes());
                            message.setRetained(false);

                            // The subscription is requested before the publish, at QoS 2 (exactly
                            // once), so it goes out ahead of the outgoing message.
                            client.subscribe(topic2, 2);
                            client.publish(topic, message);

                        } catch (MqttException e) {
                            Log.e(TAG, "MqttException:-:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        Log.e(TAG, "onMqttFailure:-:" + throwable.getMessage());
                    }
                });

                //set callback
                client.setCallback(new MqttCallback() {
                    @Override
                    public void connectionLost(Throwable throwable) {
                        try {
                            Log.e(TAG, "setCallback Called");
                            // This reconnects with the same options but registers no success
                            // listener, so the subscribe and publish in onSuccess are not
                            // repeated.
                            client.connect(options);
                        } catch (MqttException e) {
                            Log.e(TAG, "MqttException" + e.getMessage());
                        }
                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
                        Bundle bundle = new Bundle();
                        Log.e(TAG, "messageArrived Called");
                        try {
                            // MqttMessage.toString returns the payload as text, so an empty
                            // payload sends nothing to the receiver, yet the service still stops
                            // below.
                            if ((String.valueOf(mqttMessage).length() > 0)) {
                                Log.e(TAG, "String.valueOf(mqttMessage)"+mqttMessage);
                                bundle.putString("result", String.valueOf(mqttMessage));
                                receiver.send(STATUS_FINISHED, bundle);
                            }
                        } catch (Exception ex) {
                            bundle.putString(Intent.EXTRA_TEXT, ex.toString());
                            receiver.send(STATUS_ERROR, bundle);
                        }
                        // This stops the whole service after the first arriving message, whatever
                        // other starts are still waiting for replies.
                        getApplication().stopService(intent);
                        Log.e(TAG, "Service Stopping!");
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                        Log.e(TAG, "deliveryComplete Called");
                    }
                });
            }
        } catch (MqttException e) {
            Log.e(TAG, "MqttException:-:" + e.getMessage());
        }
    }

}
