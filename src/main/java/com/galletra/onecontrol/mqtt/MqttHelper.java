/*
 * Creates its own MqttAsyncClient with in-memory persistence and a clean session, connects, and
 * subscribes to mSubscribeTopic at QoS 1. Nothing is published until that subscription succeeds.
 * Calls to sendMsg made before then are queued in mPendingMsgs, under the same lock as mIsReady,
 * and are published in order once it succeeds. Paho callbacks arrive on Paho's own threads, so
 * each listener call is posted to a main-looper Handler.
 */
package com.galletra.onecontrol.mqtt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.ArrayList;
import java.util.List;

/**
 * One MQTT connection to the broker for one screen. It listens on mSubscribeTopic and publishes on
 * mPublishTopic (set from the selected gateway's MAC id). Messages sent before the connection is
 * up wait until it is. Every callback reaches the listener on the main thread. The connection
 * closes when the activity it was made for is destroyed.
 */
public class MqttHelper {
    private static final String TAG = "MqttHelper";

    /**
     * Static, so a change affects every helper. subscribe reads mSubscribeTopic when the
     * connection comes up, and publish reads mPublishTopic at each send, so both must be set
     * before then.
     */
    public static String mPublishTopic = "";
    public static String mSubscribeTopic = "";

    public MqttAsyncClient client;

    private final responseListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Also the lock that guards the change of mIsReady, so a message cannot be queued after the
     * flush has copied the queue and then be left behind.
     */
    private final List<String> mPendingMsgs = new ArrayList<>();
    /**
     * Becomes true only when the subscription succeeds and false when the connection is lost. This
     * class never connects again, so after a loss every later sendMsg is only queued.
     */
    private boolean mIsReady;

    public interface responseListener {
        void onMqttResponse(String res);

        void onMqttFailure();

        void onDeliveryComplete();
    }

    public MqttHelper(Context context, responseListener listener) {
        mListener = listener;
        // Only an Activity context gets the automatic disconnect; with any other context nothing
        // here disconnects the client.
        if (context instanceof Activity) {
            disconnectOnDestroy((Activity) context);
        }
        try {
            // generateClientId gives each helper a fresh id, because a broker drops an existing
            // session when another client connects with the same id.
            client = new MqttAsyncClient(MqttConnectionManagerService.SERVER_URL, MqttAsyncClient.generateClientId(), new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    Log.e(TAG, "connectionLost:-:" + cause);
                    mIsReady = false;
                    postFailure();
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // new String uses the platform default charset, which is UTF-8 on Android,
                    // matching msg.getBytes() in publish.
                    final String res = new String(message.getPayload());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onMqttResponse(res);
                        }
                    });
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onDeliveryComplete();
                        }
                    });
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            // A clean session keeps no subscriptions from earlier sessions, so the subscription
            // has to be made after this connect, which onSuccess does.
            options.setCleanSession(true);
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // This runs on a Paho thread, and subscribe then flushes the queue when it
                    // succeeds.
                    subscribe();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "connect failed:-:" + exception);
                    postFailure();
                }
            });
        } catch (MqttException e) {
            Log.e(TAG, "MqttException:-:" + e.getMessage());
            postFailure();
        }
    }

    private void subscribe() {
        try {
            // QoS 1 means at-least-once delivery, so the listener may receive the same message
            // more than once.
            client.subscribe(mSubscribeTopic, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    List<String> msgs;
                    synchronized (mPendingMsgs) {
                        mIsReady = true;
                        // The queue is copied and cleared under the lock and published outside it,
                        // so the lock is never held during network calls.
                        msgs = new ArrayList<>(mPendingMsgs);
                        mPendingMsgs.clear();
                    }
                    for (String msg : msgs) {
                        publish(msg);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "subscribe failed:-:" + exception);
                    postFailure();
                }
            });
        } catch (MqttException e) {
            Log.e(TAG, "MqttException:-:" + e.getMessage());
            postFailure();
        }
    }

    /**
     * Returns at once either way. Delivery is reported later through onDeliveryComplete, and
     * errors through onMqttFailure.
     */
    public void sendMsg(String msg) {
        synchronized (mPendingMsgs) {
            if (!mIsReady) {
                mPendingMsgs.add(msg);
                return;
            }
        }
        publish(msg);
    }

    private void publish(String msg) {
        try {
            // The message keeps MqttMessage's default QoS of 1.
            client.publish(mPublishTopic, new MqttMessage(msg.getBytes()));
        } catch (MqttException e) {
            Log.e(TAG, "publish failed:-:" + e.getMessage());
            postFailure();
        }
    }

    private void disconnectOnDestroy(final Activity activity) {
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                // Only the activity this helper was made for triggers the disconnect; all other
                // activities are ignored.
                if (destroyed == activity) {
                    // Unregistered first so the Application stops holding this callback, and
                    // through it the activity and the helper.
                    application.unregisterActivityLifecycleCallbacks(this);
                    try {
                        // The callback is removed before disconnecting so that no late message
                        // reaches the listener of a destroyed screen.
                        client.setCallback(null);
                        client.disconnect();
                    } catch (Exception e) {
                        Log.e(TAG, "disconnect:-:" + e.getMessage());
                    }
                }
            }

            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityResumed(Activity a) {
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
    }

    /**
     * Shared by the connect, subscribe, publish and lost-connection paths; a failed disconnect is
     * only logged.
     */
    private void postFailure() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onMqttFailure();
            }
        });
    }
}
