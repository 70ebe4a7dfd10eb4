/*
 * Drives a text-framed command exchange with a device over one UDP socket, which is kept in static
 * state shared by a singleton. createClient queues a task on an executor; the task binds the
 * socket, records the remote address, starts a sender thread fed by a blocking queue and a
 * receiver thread, then reports success. Outgoing commands are wrapped in a 19-byte "CTP:" header
 * carrying id, command number and body length. Incoming datagrams are cut into frames by the same
 * header, and an incomplete tail is kept for the next datagram. Parsed frames go to the EventBus
 * or to registered listeners, and each listener callback runs on the Android main thread.
 */
package com.jieli.lib.stream.udp;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fh.hdutil.AppUtils;
import com.jieli.lib.stream.beans.CmdInfo;
import com.jieli.lib.stream.beans.DataForm;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.interfaces.ICommandApi;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

public class UdpClientImpl implements ICommandApi, ICommon {
    private static final String TAG = UdpClientImpl.class.getSimpleName();
    private static UdpClientImpl instance = null;
    private static Handler mainHandler;
    /**
     * Shared by the connect task, both worker threads and the close task; while it is null,
     * sendPacket returns false and the receiver idles.
     */
    private static DatagramSocket socket = null;
    /**
     * Static, so registrations survive closeClient and carry over to the instance that getInstance
     * builds next.
     */
    private static Set<UdpDeviceListener> listeners;
    /**
     * Counts consecutive failed sends in sendPacket; it is reset on success or after the third
     * failure.
     */
    private static int sendRetryCount = 0;
    /**
     * Bytes of an incomplete frame from the previous datagram, prepended to the next one in
     * onDataReceived.
     */
    private static byte[] resultByte;
    /**
     * Set only after a successful bind; the remote port is the same number as the local port the
     * socket binds to.
     */
    private static String remoteIp;
    private static int remotePort;
    private ReceiveThread receiveThread;
    private SendThread sendThread;
    private ExecutorService executor;

    /**
     * Each new instance replaces the static main-thread handler and gets a pool of three worker
     * threads.
     */
    private UdpClientImpl() {
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newFixedThreadPool(3);
    }

    /**
     * Builds the shared instance lazily with double-checked locking; after closeClient clears it,
     * the next call builds a fresh one.
     */
    public static UdpClientImpl getInstance(){
        if(instance == null){
            synchronized (UdpClientImpl.class){
                if(instance == null){
                    instance = new UdpClientImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Tears down any earlier session before connecting; binding happens asynchronously, so success
     * or failure arrives later through the listeners.
     */
    @Override
    public void createClient(String address, int port){
        stopSendThread();
        stopReceiveThread();
        if (socket != null) {
            Dbug.w(TAG, "Socket Client is already exist.");
            // The old socket is closed on this thread before the connect task is queued, so the
            // two cannot run concurrently.
            closeSocketTask.run();
        }
        Dbug.i(TAG,"prepare Socket Client .");
        // The address passes through AppUtils.getDeviceAddress; the port serves both as the local
        // bind port and as the remote destination.
        submitTask(new SocketConnectTask(AppUtils.getDeviceAddress(address), port));
    }

    /**
     * Closes the socket first so that a receive blocked in the receiver thread fails and its loop
     * can end, then drops the instance, pending main-thread posts and the executor; listeners stay
     * registered.
     */
    @Override
    public void closeClient(){
        closeSocketTask.run();
        stopSendThread();
        stopReceiveThread();
        instance = null;
        mainHandler.removeCallbacksAndMessages(null);
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Joins params with single spaces and trims, so ("5", "x") gives the body "5 x"; null or no
     * params leave the body null, which sends a header-only frame.
     */
    @Override
    public void sendCommand(String id, String command, String... params) {
        String param = null;
        if (params != null && params.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (String s : params) {
                builder.append(s).append(' ');
            }
            param = builder.toString().trim();
        }
        DataForm dataForm = new DataForm();
        dataForm.setId(id);
        dataForm.setCmd(command);
        dataForm.setParams(param);
        sendForm(dataForm);
    }

    /**
     * A single space trims to an empty body, so the frame goes out with length 0000 and nothing
     * after the header.
     */
    public void requestStatus(String id, String cmd){
        sendCommand(id, cmd, " ");
    }

    /**
     * Creates the set on first use; returns false for a null listener or for one already
     * registered.
     */
    public boolean registerUdpDeviceListener(UdpDeviceListener listener){
        if(listeners == null ){
            listeners = new HashSet<>();
        }
        return (listener != null && listeners.add(listener));
    }

    /**
     * Returns false when nothing was ever registered, when the listener is null or when it was not
     * registered.
     */
    public boolean unregisterUdpDeviceListener(UdpDeviceListener listener){
        return (listeners != null && listener != null && listeners.remove(listener));
    }
    /**
     * Starts a sender only if none exists, so a thread already created by sendForm is reused.
     */
    private void startSendThread(){
        if(sendThread == null){
            sendThread = new SendThread();
            sendThread.running = true;
            sendThread.start();
        }
    }

    /**
     * Flags the thread to stop and discards its queued forms; the thread is not joined before the
     * reference is dropped.
     */
    private void stopSendThread(){
        if(sendThread != null){
            if(sendThread.running) sendThread.stopSending();
            sendThread = null;
        }
    }

    private void startReceiveThread(){
        if(receiveThread == null){
            receiveThread = new ReceiveThread();
            receiveThread.start();
        }
    }

    /**
     * Only sets a flag; a receiver blocked in receive notices it once the socket is closed or the
     * next datagram arrives.
     */
    private void stopReceiveThread(){
        if(receiveThread != null){
            receiveThread.stopLoop();
            receiveThread = null;
        }
    }

    /**
     * Recreates the pool if closeClient discarded it; a null task or a shut-down pool is ignored
     * silently.
     */
    private void submitTask(Runnable r) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }
        if (executor == null || executor.isShutdown() || r == null) return;
        executor.submit(r);
    }

    /**
     * Frame header length: "CTP:" (4) + id (4) + space + command (4) + space + body length (4) +
     * space = 19, which puts the command at offset 9 and the length at offset 14.
     */
    private static int MSG_FORMAT_LEADING_CHAR_COUNT = 19;

    /**
     * UDP接收数据实现
     *
     * @param data 数据
     */
    private synchronized static void onDataReceived(byte[] data) {
        // Synchronized on the class so two calls never touch the leftover buffer at once; empty
        // input returns early and leaves any stored leftover intact.
        if (data == null || data.length <= 0) return;
        // Leftover bytes come first: a stored 10-byte partial header plus a 15-byte datagram
        // become one 25-byte buffer.
        if (resultByte != null && resultByte.length > 0) {
            byte[] temp = new byte[resultByte.length + data.length];
            System.arraycopy(resultByte, 0, temp, 0, resultByte.length);
            System.arraycopy(data, 0, temp, resultByte.length, data.length);
            data = temp;
            resultByte = null;
        }
        int len = data.length;
        String str = new String(data);
        if (len >= MSG_FORMAT_LEADING_CHAR_COUNT) {
            StateInfo stateInfo;
            CmdInfo cmdInfo;
            Dbug.w(TAG, "==========receive[" + str + "]");
            int offset = 0;
            // Parses one frame per pass: "CTP:0001 0023 0005 hello" is 19 header bytes plus a
            // 5-byte body, so the next frame starts 24 bytes later.
            while (offset < len) {
                // A header cut off by the end of the datagram is saved whole, and parsing resumes
                // when the next datagram arrives.
                if (offset + MSG_FORMAT_LEADING_CHAR_COUNT > len) {
                    resultByte = new byte[len - offset];
                    System.arraycopy(data, offset, resultByte, 0, resultByte.length);
                    break;
                }
                stateInfo = new StateInfo();
                cmdInfo = new CmdInfo();
                byte[] temp = new byte[4];
                // Header bytes 9-12 hold the four-digit command number, which is used as a string
                // key below.
                System.arraycopy(data, offset + 9, temp, 0, temp.length);
                String cmd = new String(temp);
                stateInfo.setCmdNumber(cmd);
                // The same 4-byte buffer is reused for the body length at header bytes 14-17.
                System.arraycopy(data, offset + 14, temp, 0, temp.length);
                String lengthStr = new String(temp);

                int validLen;
                try {
                    validLen = Integer.parseInt(lengthStr);
                    // A bad length drops the rest of this buffer; a body that continues in the next
                    // datagram is kept as leftover.
                    if(validLen < 0) break;
                    if(offset + MSG_FORMAT_LEADING_CHAR_COUNT + validLen > len) {
                        resultByte = new byte[len - offset];
                        System.arraycopy(data, offset, resultByte, 0, resultByte.length);
                        break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    break;
                }

                byte[] params = new byte[validLen];
                System.arraycopy(data, offset + MSG_FORMAT_LEADING_CHAR_COUNT, params, 0, params.length);
                String preData = new String(params);
                // The body is split on single spaces, so two spaces in a row produce an empty
                // parameter between them.
                String[] paramsList = preData.split(" ");
                stateInfo.setParam(paramsList);

                // Replies in the first group are also posted to the EventBus, and the second group
                // gets nothing extra here. In the third group the whole body replaces the split
                // list as one parameter, so spaces inside it are kept.
                switch (cmd) {
                    case CMD_VIDEO_STOP:
                    case CMD_REAR_VIDEO_PLAYBACK_STOP:
                    case CMD_VIDEO_START_PLAYBACK:
                    case CMD_REAR_VIDEO_PLAYBACK_START:
                    case CMD_PLAYBACK_SPEED:
                    case CMD_REAR_VIDEO_PLAYBACK_SPEED:
                        EventBus.getDefault().post(stateInfo);
                        break;
                    case CMD_ALL_VIDEO_DESC_NAME:
                    case CMD_REAR_ALL_VIDEOS_INFO:
                    case CMD_RT_STREAM_OPEN:
                    case CMD_RT_STREAM_CLOSE:
                    case CMD_REAR_RTS_OPEN:
                    case CMD_REAR_RTS_CLOSE:
                        break;
                    case CMD_AP_SSID:
                    case CMD_AP_PASSWORD:
                    case CMD_SP_SSID:
                    case CMD_SP_PASSWORD:
                    case CMD_DEVICE_DATE:
                        stateInfo.setParam(new String[]{new String(params)});
                        break;
                }
                cmdInfo.setCmdParams(paramsList);
                cmdInfo.setCommand(cmd);
                cmdInfo.setCtpId("1");
                // Commands 0017 and 0020 to 0023 stop here; every other command, including those
                // posted to the EventBus, reaches the listeners on the main thread.
                switch (cmd) {
                    case "0020":
                    case "0021":
                    case "0017":
                    case "0022":
                    case "0023":
                        break;
                    default:
                        notifyReceive(stateInfo);
                        break;
                }

                // A zero-length frame advances by the header only.
                if (validLen > 0) {
                    offset += validLen;
                }
                offset += MSG_FORMAT_LEADING_CHAR_COUNT;
            }
        } else {//数据不足，暂存等待后续数据拼接
            resultByte = data;
            Dbug.e(TAG, "data error: " + str.length());
        }
    }

    /**
     * Single consumer of queued forms: formats each one into a CTP frame and sends it, holding the
     * queue's monitor except while it waits for work.
     */
    private static class SendThread extends Thread{
        private final LinkedBlockingQueue<DataForm> queue = new LinkedBlockingQueue<>();
        private boolean running = false;
        /**
         * Set just before the consumer waits, so enqueue notifies only when a wakeup can matter.
         */
        private volatile boolean waiting = false;

        /**
         * The consumer holds the monitor except inside wait, so this synchronized block only gets
         * in while the consumer waits or after its loop has ended.
         */
        private void enqueue(DataForm form) {
           try {
               queue.put(form);
           }catch (InterruptedException e){
               e.printStackTrace();
           }
            if (waiting) {
                synchronized (queue) {
                    queue.notify();
                }
            }
        }

        /**
         * Runs on the caller's thread: the flag ends the loop, notify wakes a waiting consumer and
         * clear discards unsent forms.
         */
        private void stopSending(){
           running = false;
           synchronized (queue){
               queue.notify();
               queue.clear();
           }
        }

        @Override
        public void run() {
            super.run();
            //发送
            synchronized (queue) {
                while (running) {
                    if (queue.isEmpty()) {
                        try {
                            waiting = true;
                            // put does not take this monitor, so the queue is checked again right
                            // before waiting.
                            if (queue.isEmpty()) queue.wait();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // After waking, the loop rechecks running, so a stop request exits without
                        // sending anything more.
                        continue;
                    }
                    waiting = false;
                    DataForm object = queue.remove();
                    if (object != null) {
                        String xid = object.getId();
                        String cmd = object.getCmd();
                        String params = object.getParams();
                        // -65535 marks an id or command that is empty or not a number; such forms
                        // are skipped without sending.
                        int id = -65535;
                        try {
                            if (!TextUtils.isEmpty(xid)) {
                                id = Integer.parseInt(xid);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        int cmdNum = -65535;
                        try {
                            if (!TextUtils.isEmpty(cmd)) {
                                cmdNum = Integer.parseInt(cmd);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (id == -65535 || cmdNum == -65535)
                            continue;
                        Dbug.w(TAG, "sendDataThread  id = " + id + " , cmdNum = " + cmdNum);
                        if (!TextUtils.isEmpty(params)) {
                            // Example: id "1", command "12" and params "a b" give "CTP:0001 0012
                            // 0003 a b"; the length field counts the characters of params.
                            sendData(cmd, String.format(Locale.US, "CTP:%04d %04d %04d %s", id, cmdNum, params.length(), params));
                        } else {
                            // Header-only frame such as "CTP:0001 0012 0000 ", which is 19
                            // characters including the trailing space.
                            sendData(cmd, String.format(Locale.US, "CTP:%04d %04d %04d ", id, cmdNum, 0));
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the shared socket in a loop and hands each datagram to onDataReceived; after five
     * consecutive receive failures it reports ERROR_RECEIVER_EXCEPTION and ends.
     */
    private static class ReceiveThread extends Thread{
        private boolean running = false;
        private int timeoutCount = 0;

        void stopLoop(){
            running = false;
        }

        @Override
        public void run() {
            running = true;
            while (running) {
                // Without a bound socket the thread waits in one-second steps instead of exiting.
                if (socket == null) {
                    SystemClock.sleep(1000);
                    continue;
                }
                try {
                    // The buffer is sized from the socket's receive buffer, and only the received
                    // length is passed on.
                    byte[] buf = new byte[socket.getReceiveBufferSize()];
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    int len = packet.getLength();
                    if (len > 0) {
                        byte[] valid = new byte[len];
                        System.arraycopy(buf, 0, valid, 0, len);
                        UdpClientImpl.onDataReceived(valid);
                    }
                    // Any successful receive resets the failure streak, so the thread ends only
                    // after five failures in a row.
                    timeoutCount = 0;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Each failure, including one caused by closing the socket, costs a one-second
                    // pause before the loop rechecks running.
                    SystemClock.sleep(1000);
                    timeoutCount++;
                    if (timeoutCount < 5) {
                        continue;
                    }
                    notifyError(UdpClientCode.ERROR_RECEIVER_EXCEPTION);
                    break;
                }
            }
        }
    }

    /**
     * The class-wide lock stops concurrent sends from interleaving their use of the shared retry
     * counter.
     */
    private static synchronized boolean sendData(String cmdNumber, String data) {
        return sendPacket(cmdNumber, data);
    }

    /**
     * Creates a sender lazily, so commands can be queued before a socket is bound; a form dequeued
     * while no socket exists is dropped, because sendPacket returns false.
     */
    private void sendForm(DataForm form) {
        if (form == null) return;
        if(sendThread == null ){
            sendThread = new SendThread();
            sendThread.running = true;
            sendThread.start();
        }
        if(!sendThread.running){
            sendThread.running = true;
        }
        sendThread.enqueue(form);
    }

    /**
     * Resolves remoteIp on every send and gives up when there is no socket, the data is empty or
     * the port is not positive.
     */
    private static boolean sendPacket(String cmdNumber, String data) {
        if (socket == null) return false;
        boolean ret = false;
        if (TextUtils.isEmpty(data)) {
            Dbug.e(TAG, "data is null ");
            return false;
        }
        InetAddress remoteAdd;
        try {
            remoteAdd = InetAddress.getByName(remoteIp);
        }catch (UnknownHostException e){
            e.printStackTrace();
            return false;
        }
        if (remoteAdd == null || remotePort <= 0) return false;
        byte[] cmdData = data.getBytes();
        try {
            DatagramPacket packet = new DatagramPacket(cmdData, cmdData.length, remoteAdd, remotePort);
            socket.send(packet);
            ret = true;
            sendRetryCount = 0;

            Dbug.w(TAG, "=============UDP send[" + data + "]");
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
            // On failure the packet is resent recursively; the shared counter limits this to three
            // attempts in a row before it resets.
            sendRetryCount++;
            if (sendRetryCount >= 3) {
                sendRetryCount = 0;
            } else {
                UdpClientImpl.sendPacket(cmdNumber, data);
            }
        }
        return ret;
    }

    /**
     * Runs on the executor: binds the static socket, then starts both worker threads and reports
     * success.
     */
    private class SocketConnectTask implements Runnable {
        private int connectingTime;
        private String host;
        private int port;

        SocketConnectTask(String remoteIp, int remotePort) {
            this.host = remoteIp;
            this.port = remotePort;
            this.connectingTime = 0;
        }

        @Override
        public void run() {
            int count = 0;
            do {
                try {
                    // The socket binds locally to the given port; setReuseAddress is applied only
                    // after the bind.
                    socket = new DatagramSocket(port);
                    socket.setReuseAddress(true);
                } catch (SocketException e) {
                    e.printStackTrace();
                    // Each failed bind is counted; the third failure reports
                    // ERROR_CONNECTION_EXCEPTION and ends the task, and a one-second pause
                    // separates the tries.
                    count++;
                    socket = null;
                    if (count >= 3) {
                        notifyError(UdpClientCode.ERROR_CONNECTION_EXCEPTION);
                        Dbug.i(TAG, "UDP ERROR_CONNECTION_EXCEPTION------------");
                        return;
                    }
                }
                if (socket != null) {
                    // The destination fields are set only here, from the task's host and the same
                    // port number used for the bind.
                    remoteIp = host;
                    remotePort = port;
                    UdpClientImpl.this.startSendThread();
                    UdpClientImpl.this.startReceiveThread();
                    notifyCreateSuccess();
                    Dbug.i(TAG, "Create udp socket success--------------");
                    return;
                } else {
                    Dbug.w(TAG, "mUdpSocketClient is null. connectingTime : " + connectingTime);
                }
                SystemClock.sleep(1000);
                connectingTime += 1000;
            } while (connectingTime < 60000);
            notifyError(UdpClientCode.ERROR_CONNECTION_TIMEOUT);
        }
    }

    /**
     * Callbacks run later on the main looper; nothing is posted if no instance has created the
     * handler.
     */
    private static void notifyCreateSuccess() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners != null) {
                        for (UdpDeviceListener listener : listeners) {
                            listener.onCreateSuccess();
                        }
                    }
                }
            });
        }
    }

    /**
     * The description is looked up at delivery time, and every registered listener receives the
     * same code and text.
     */
    private static void notifyError(final int errorCode) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners != null) {
                        for (UdpDeviceListener listener : listeners) {
                            listener.onError(errorCode, UdpClientCode.getDescForCode(errorCode));
                        }
                    }
                }
            });
        }
    }

    /**
     * With no set ever created, the reply is logged and dropped; an empty set drops it silently.
     */
    private static void notifyReceive(final StateInfo stateInfo) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners != null) {
                        for (UdpDeviceListener listener : listeners) {
                            listener.onReceive(stateInfo);
                        }
                    } else {
                        Dbug.e(TAG, "OnReceiverListener is null, you MUST implement it.");
                    }
                }
            });
        }
    }

    /**
     * Called directly, not through the executor; the finally block clears the static socket even
     * if close throws.
     */
    private Runnable closeSocketTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (socket != null) socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }
    };

}
