/*
 * Carries commands to a DVB dongle either over USB bulk transfers or over the network, where TCP
 * port 8802 takes commands and UDP port 8800 takes command byte 0xf9 unless deviceStatus reports
 * TCP streaming. setCallback must come first, then openUsbDevice (device lookup, asynchronous
 * permission, then the interface claim) or openNetworkDevice (UDP socket, TCP socket, handshake).
 * After that, sendAndReceive reports replies through the callback, c_ returns a Bundle keyed by
 * DCM_RES_BUNDLE_KEY_* entries, and i_ sends a header and a payload and reads back only a 13-byte
 * CSW. Each reply is dataSize data bytes followed by the 13-byte CSW; dataSize 48128 adds 64 extra
 * bytes in between, whose byte 12 is a sequence number that the UDP and USB transfers check. The
 * static networkMode, the connected flag, the sockets and sequenceNumber are shared by every
 * method.
 */
package com.torroza.tv.dongle.dvb.sdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import com.torroza.tv.dongle.DongleSwitches;
import com.torroza.tv.dongle.dvb.sdk.utils.SdkUtils;
import com.torroza.tv.dongle.dvb.sdk.utils.SdkLog;
import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public final class DongleConnection {

    private UsbDevice dongleDevice;
    private UsbDeviceConnection usbConnection;
    private UsbEndpoint outEndpoint;
    private UsbEndpoint inEndpoint;
    private UsbInterface usbInterface;
    private UsbManager usbManager;
    /**
     * USB ids matched in openUsbDevice; both constructors leave them at these values.
     */
    private int productId = 0x7103;
    private int vendorId = 0x0402;

    /**
     * Set by each constructor, so getInstance returns the connection built most recently.
     */
    private static DongleConnection instance;

    /**
     * Volatile because the permission receiver and the transfer threads read it. Failure paths
     * call it without a null check, so setCallback must run before any open or transfer.
     */
    private volatile DongleConnectionCallback callback;

    private final Context context;
    // true while a network dongle is used, false for a USB dongle
    public static boolean networkMode;
    /**
     * Set in InitialiseConnectionAndClaimInterface; when true, USB reads longer than
     * maxReadPacketSize are split into chunks of that size.
     */
    private boolean largeBuffers = false;
    /**
     * Start from the endpoint packet sizes. USB writes are split into chunks of
     * maxWritePacketSize, and maxReadPacketSize may later be raised to 8192 or 16384 for listed
     * products, listed devices or newer API levels.
     */
    private int maxWritePacketSize = 0;
    private int maxReadPacketSize = 0;

    /**
     * Chosen in the routing methods: UDP for command 0xf9 when not TCP streaming, TCP for every
     * other network command.
     */
    private final int udpPort = 8800;
    private final int tcpPort = 8802;
    private DatagramSocket udpSocket;
    private InetAddress dongleAddress = null;
    private DatagramPacket lastSentPacket;
    private DatagramPacket lastReceivedPacket;
    private Socket tcpSocket;
    private DataOutputStream tcpOutput;
    /**
     * Both input fields wrap the same socket stream; the transfers read through tcpInput.
     */
    private InputStream tcpInputStream;
    private DataInputStream tcpInput;
    private String host = "";
    /**
     * Set once the TCP socket opens; cleared on TCP or UDP I/O errors, on a failed ping or after
     * repeated read timeouts. While false, every network transfer returns failure without touching
     * the sockets.
     */
    private boolean connected = false;

    private final int reconnectAttempts = 0;
    /**
     * Consecutive read timeouts in tcpTransfer; reset at the start of each call.
     */
    private int readTimeouts = 0;
    /**
     * Last sequence number taken from the 64 extra bytes of a 48128-byte reply in udpTransfer and
     * usbTransfer; -1 means none yet, and a network Disconnect command sets it to 0.
     */
    private int sequenceNumber = -1;

    /**
     * Shared status singleton; its isTcpStreaming flag decides whether command 0xf9 goes over TCP
     * or UDP.
     */
    private final com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus deviceStatus;

    /**
     * Network constructor: host is the dongle address later used by initUDPClient and
     * initTCPClient. No socket opens until openNetworkDevice.
     */
    public DongleConnection(Context context, String host) {
        deviceStatus = com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus.getInstance();
        this.context = context;
        this.host = host;
        instance = this;
    }

    /**
     * USB constructor: no host is set, and openUsbDevice finds the dongle by its USB ids.
     */
    public DongleConnection(Context context) {
        deviceStatus = com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus.getInstance();
        this.context = context;
        this.productId = 0x7103;
        this.vendorId = 0x0402;
        instance = this;

        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug("Device is NULL: Create new Object - remember to OpenDevice");
        }
    }

    /**
     * Returns the connection built most recently by either constructor, or null when none was
     * built; it never creates one.
     */
    synchronized public static DongleConnection getInstance() {
        if (instance == null)
            instance = null;
        return instance;
    }

    /**
     * Must run before opening, since open and transfer failures report straight to the callback.
     */
    public final void setCallback(DongleConnectionCallback callback) {
        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug("setCustomObjectListener");
        }
        this.callback = callback;
    }

    /**
     * Resolves host by name and opens an unbound UDP socket with send and receive buffers of 48207
     * bytes, the same size as the largest datagram udpTransfer sends. Returns false and reports
     * COMMUNICATION_PERMISSION_ERROR when the socket or the name lookup fails.
     */
    private boolean initUDPClient() {
        String msg = "initUDPClient : " + host;
        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug(msg);
        }

        try {
            dongleAddress = InetAddress.getByName(host);

            udpSocket = new DatagramSocket();
            udpSocket.setTrafficClass(0x0ff);
            udpSocket.setReceiveBufferSize(48207);
            // Half-second receive timeout: a lost UDP reply surfaces quickly as
            // SocketTimeoutException, which the UDP paths treat as a skipped reply, not as a
            // disconnect.
            udpSocket.setSoTimeout(500);
            udpSocket.setSendBufferSize(48207);
            udpSocket.setReuseAddress(true);

            return true;

        } catch (SocketException | UnknownHostException e) {
            e.printStackTrace();
            callback.onStatusMessage("COMMUNICATION_PERMISSION_ERROR");
            return false;
        }
    }

    /**
     * Opens the TCP socket to host and port 8802, wraps its streams and sets connected. With
     * checkTCP false it also runs the handshake and returns its outcome; with true, the reconnect
     * path, it returns true straight after connecting. Any I/O error clears connected, reports a
     * failure message and returns false.
     */
    private boolean initTCPClient(boolean checkTCP) {
        String msg = "initTCPClient : " + host + " : " + tcpPort;
        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug(msg);
        }

        try {
            // Unlike initUDPClient, the address is built from the bytes given by
            // SdkUtils.ipToBytes rather than by a name lookup.
            dongleAddress = InetAddress.getByAddress(SdkUtils.ipToBytes(host));

            // The Socket constructor connects at once, with no connect timeout set.
            tcpSocket = new Socket(dongleAddress, tcpPort);
            tcpSocket.setReceiveBufferSize(48207);
            // 3-second read timeout; tcpTransfer counts these timeouts, while callers that use
            // readFully take one as a broken connection.
            tcpSocket.setSoTimeout(3000);
            tcpSocket.setKeepAlive(true);
            tcpSocket.setReuseAddress(true);

            tcpOutput = new DataOutputStream(tcpSocket.getOutputStream());
            tcpInputStream = tcpSocket.getInputStream();
            tcpInput = new DataInputStream(tcpInputStream);

            // Set before the handshake, because the transfers it uses return failure unless
            // connected is true.
            connected = true;

            // The handshake is skipped when called from a reconnect
            if (!checkTCP) {
                if (checkTcpHandshake()) {
                    callback.onStatusMessage("COMMUNICATION_PERMISSION_OK");
                    return true;
                } else {
                    // A refused handshake returns false but leaves the socket open and connected
                    // set to true.
                    callback.onStatusMessage("COMMUNICATION_PERMISSION_DONGLE_OCCUPIED");
                    return false;
                }
            }

        } catch (NoRouteToHostException | UnknownHostException e) {
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug("NoRouteToHostException | UnknownHostException e");
            }
            connected = false;
            callback.onStatusMessage("MSG_COMMUNICATION_FAILED_BROKEN_NET_CONNECTION");
            e.printStackTrace();
        } catch (ConnectException e) {
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug("ConnectException: connect failed: ENETUNREACH (Network is unreachable)");
            }
            connected = false;
            callback.onStatusMessage("MSG_COMMUNICATION_FAILED_CONNECTION_EXCEPTION");
            e.printStackTrace();
        } catch (IOException e) {
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug("IOException");
            }
            connected = false;
            callback.onStatusMessage("MSG_COMMUNICATION_FAILED_BROKEN_NET_CONNECTION");
            e.printStackTrace();
        }
        return connected;
    }

    /**
     * Switches to network mode and opens both clients. The return value comes only from the TCP
     * connect and handshake; a UDP failure is reported through the callback but does not change
     * it.
     */
    public final boolean openNetworkDevice() {
        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug("OpenNetworkDevice");
        }

        // Relaxes StrictMode on API 26 and lower so the network calls that follow are not rejected
        // when the caller is the main thread.
        if (Build.VERSION.SDK_INT <= 26) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Switch to network mode
        networkMode = true;

        // Init UDP Client
        initUDPClient();

        // Init TCP Client
        return initTCPClient(false);
    }

    /**
     * Sends the connect-info request built by CommandPackets and expects 12 data bytes back. A
     * second exchange of 4 data bytes follows only when reply byte 0 is non-zero and byte 2 is
     * zero, and the dongle is accepted when byte 2 of that second reply is zero. Every other case,
     * a failed transfer included, returns false.
     */
    private boolean checkTcpHandshake() {
        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug("requestNetworkDongleConnect");
        }

        try {
            tcpSocket.setSoTimeout(3000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets commandFactory =
                new com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets();
        byte[] cmdBufOut = commandFactory.buildConnectInfoRequest();
        Bundle handshake;
        boolean accepted = false;

        // Same split as c_: the unlocked transfer on API 26 and lower, the synchronized one above.
        if (Build.VERSION.SDK_INT <= 26) {
            handshake = transferUnlocked(cmdBufOut, 12);
        } else {
            handshake = transferSynchronized(cmdBufOut, 12);
        }

        if (handshake.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
            byte[] dongleResponseHandshake = handshake.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
            // A second request is sent only when byte 0 is set and byte 2 is zero
            if (dongleResponseHandshake[0] != 0x00 && (dongleResponseHandshake[2] & 0xFF) == 0) {
                cmdBufOut = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[]{}, new byte[]{});

                if (Build.VERSION.SDK_INT <= 26) {
                    handshake = transferUnlocked(cmdBufOut, 4);
                } else {
                    handshake = transferSynchronized(cmdBufOut, 4);
                }

                if (handshake.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                    dongleResponseHandshake = handshake.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
                    accepted = (dongleResponseHandshake[2] & 0xFF) == 0;
                }
            }
        }

        try {
            tcpSocket.setSoTimeout(3000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return accepted;
    }

    /**
     * Pings the last dongle address with a 1-second timeout. When it answers, it closes both
     * sockets, reopens UDP, reconnects TCP without the built-in handshake, then runs
     * checkTcpHandshake itself and returns its result. An unreachable ping clears connected and
     * returns false, and a failed UDP or TCP reopen also returns false. dongleAddress must come
     * from an earlier open.
     */
    public final boolean reconnectNetworkDevice() {
        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug("ReconnectNetworkDevice");
        }
        int DVBViewerPingTimeout = 1000;

        String msg;
        try {
            Ping ping = Ping.onAddress(dongleAddress);
            ping.setTimeOutMillis(DVBViewerPingTimeout);
            PingResult pingFirst = ping.doPing();
            // Example: a dongle that was unplugged from the network fails here and the method
            // returns false without touching the sockets.
            if (pingFirst.isReachable) {
                msg = "PING OK : " + dongleAddress;
                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                    SdkLog.debug(msg);
                }

                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                    SdkLog.debug("restartTcpUdpClients");
                }
                // Closing first is needed because initUDPClient and initTCPClient overwrite the
                // socket fields without closing the old sockets.
                closeNetworkDevice(); // clean up and reconnect

                // Switch to network mode
                networkMode = true;

                // Init UDP Client
                if (initUDPClient()) {
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug("Init UDP OK");
                    }

                    // Init TCP Client
                    if (initTCPClient(true)) {
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                            SdkLog.debug("Init TCP OK");
                        }

                        return checkTcpHandshake();

                    }

                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug("Init TCP NO OK");
                    }
                }
            } else {
                msg = "PING NOT OK : " + dongleAddress;

                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                    SdkLog.debug(msg);
                }

                connected = false;
                return false;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return false;
    }

    public final boolean isConnected() {
        return connected;
    }

    /**
     * Looks up the dongle by vendor and product id, registers usbPermissionReceiver and asks for
     * USB permission. True only means the device was found: the interface is claimed later in the
     * receiver once permission arrives, and the callback then gets COMMUNICATION_PERMISSION_OK or
     * an error.
     */
    public final boolean openUsbDevice() {
        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug("OpenDevice");
        }
        // Switch to USB mode
        networkMode = false;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceListIterator = deviceList.values().iterator();
        dongleDevice = null;

        PendingIntent usbPermissionIntent;
        String PERMISSION_REQUEST = "com.android.tv.torroza.app.dongle.USB_PERMISSION";
        Intent intent = new Intent(PERMISSION_REQUEST);
        // setPackage limits the permission broadcast to this app's package.
        intent.setPackage(context.getPackageName());
        IntentFilter filterReceiver = new IntentFilter(PERMISSION_REQUEST);

        // From API 33 the PendingIntent is mutable so the system can add the device and grant
        // extras to it, and registerReceiver takes an explicit export flag.
        if (Build.VERSION.SDK_INT >= 33) {
            usbPermissionIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            context.registerReceiver(usbPermissionReceiver, filterReceiver, Context.RECEIVER_EXPORTED);
        } else {
            usbPermissionIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            context.registerReceiver(usbPermissionReceiver, filterReceiver);
        }

        // When several attached devices match both ids, the last one in the map is kept.
        while (deviceListIterator.hasNext()) {
            UsbDevice tmp = deviceListIterator.next();
            if (tmp.getProductId() == productId && tmp.getVendorId() == vendorId) {
                dongleDevice = tmp;
            }
        }

        // No match reports MSG_COMMUNICATION_FAILED_USB_NOT_EXIST and returns false; the receiver
        // registered above stays registered.
        if (dongleDevice == null) {
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug("Cannot find USB TV Dongle. Did you forget to plug it?");
            }

            String msg = String.format("\t I search for VendorId: %s and ProductId: %s", vendorId, productId);

            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug(msg);
            }

            callback.onStatusMessage("MSG_COMMUNICATION_FAILED_USB_NOT_EXIST");
            return false;
        } else {
            // Asynchronous: the answer arrives as the broadcast handled by usbPermissionReceiver.
            usbManager.requestPermission(dongleDevice, usbPermissionIntent);

            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug("Found USB TV Dongle");
            }

            callback.onStatusMessage("MSG_COMMUNICATION_SUCCESS_USB_EXIST");
            return true;
        }
    }

    /**
     * Releases the claimed interface and closes the connection only when one was opened; otherwise
     * nothing is cleared.
     */
    public final void closeUsbDevice() {
        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug("CloseTheDevice");
        }

        if (usbConnection != null) {
            usbConnection.releaseInterface(usbInterface);
            usbConnection.close();
            usbManager = null;
            dongleDevice = null;

            usbConnection = null;
        }
    }

    /**
     * Closes and drops both sockets but leaves connected and the TCP stream fields as they are;
     * reconnectNetworkDevice reopens both clients afterwards.
     */
    public final void closeNetworkDevice() {
        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
            SdkLog.debug("CloseNetworkDevice");
        }
        try {
            if (tcpSocket != null) {
                tcpSocket.close();
                tcpSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (udpSocket != null) {
            udpSocket.close();
            udpSocket = null;
        }
    }

    /**
     * Handles the permission broadcast: on a grant for a found dongle it claims the interface, and
     * on a denial it reports COMMUNICATION_PERMISSION_ERROR. A grant whose intent carries no
     * device does nothing.
     */
    private final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String ACTION_USB_PERMISSION = "com.android.tv.torroza.app.dongle.USB_PERMISSION";
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                // Locks the receiver object, not the DongleConnection, so it does not exclude the
                // synchronized transfer methods.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {

                            String msg = "permission GRANTED for the device " + device;
                            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                                SdkLog.debug(msg);
                            }

                            if (dongleDevice != null) {
                                InitialiseConnectionAndClaimInterface();
                            }

                        }
                    } else
                        callback.onStatusMessage("COMMUNICATION_PERMISSION_ERROR");
                }
            }
        }
    };

    /**
     * Unregisters the permission receiver, takes interface 0 with endpoint 1 as OUT and endpoint 0
     * as IN, tunes read chunking from the product name, the device name and the API level, then
     * opens the device and force-claims the interface. It returns true and reports
     * COMMUNICATION_PERMISSION_OK only when the claim succeeds. A missing device or interface ends
     * in COMMUNICATION_PERMISSION_ERROR through the NullPointerException catch.
     */
    private boolean InitialiseConnectionAndClaimInterface() {
        this.context.unregisterReceiver(usbPermissionReceiver);

        boolean result = false;

        try {
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug("InitialiseConnectionAndClaimInterface");
            }
            usbInterface = dongleDevice.getInterface(0);
            outEndpoint = usbInterface.getEndpoint(1);
            inEndpoint = usbInterface.getEndpoint(0);


            // Endpoint sizes are the defaults; the product and device checks below may raise only
            // the read size.
            maxWritePacketSize = outEndpoint.getMaxPacketSize();
            maxReadPacketSize = inEndpoint.getMaxPacketSize();

            // Try for a specific device
            String msg = "PRODUCT = " + Build.PRODUCT;

            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug(msg);
            }

            // Names are matched by hash first, then by equality
            String product = Build.PRODUCT;
            int productGroup;
            // Example: PRODUCT "UnionTV" gives group 2 and "oneday" group 3, while any unlisted
            // name gives -1.
            switch (product.hashCode()) {
                case -1339091551:
                    productGroup = product.equals("dangal") ? 5 : -1;
                    break;
                case -1012436106:
                    productGroup = product.equals("oneday") ? 3 : -1;
                    break;
                case -324715364:
                    productGroup = product.equals("") ? 1 : -1;
                    break;
                case 3386211:
                    productGroup = product.equals("") ? 0 : -1;
                    break;
                case 3415681:
                    productGroup = product.equals("once") ? 4 : -1;
                    break;
                case 1033978984:
                    productGroup = product.equals("") ? 7 : -1;
                    break;
                case 1196874024:
                    productGroup = product.equals("PANASONIC") ? 6 : -1;
                    break;
                case 1377993073:
                    productGroup = product.equals("UnionTV") ? 2 : -1;
                    break;
                case 2074937585:
                    productGroup = product.equals("BeyondTV") ? 8 : -1;
                    break;
                default:
                    productGroup = -1;
                    break;
            }

            // Groups 0 and 1 keep unsplit reads and break out, skipping the device and API checks.
            // Groups 2 to 8 set 16384-byte reads and fall through to the device checks, which
            // unlisted products reach directly.
            switch (productGroup) {
                case 0:
                case 1: {
                    largeBuffers = false;
                    break;
                }

                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {
                    largeBuffers = true;
                    maxReadPacketSize = 16384;
                }
                // fall through

                default: {
                    msg = "DEVICE = " + Build.DEVICE;

                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug(msg);
                    }

                    String device = Build.DEVICE;
                    int deviceGroup;
                    // Example: DEVICE "hanyang" gives 8192-byte reads and "BeyondTV" 16384; an
                    // unlisted device leaves the values set so far unchanged.
                    switch (device.hashCode()) {
                        case -1852801415:
                            deviceGroup = device.equals("") ? 5 : -1;
                            break;
                        case -1339091551:
                            deviceGroup = device.equals("dangal") ? 2 : -1;
                            break;
                        case -1305236477:
                            deviceGroup = device.equals("BRAVIA_UR2_4K") ? 4 : -1;
                            break;
                        case -1273807034:
                            deviceGroup = device.equals("BRAVIA_VU3_2K") ? 3 : -1;
                            break;
                        case -941441731:
                            deviceGroup = device.equals("ikebukuro") ? 7 : -1;
                            break;
                        case -245941735:
                            deviceGroup = device.equals("") ? 8 : -1;
                            break;
                        case 693418710:
                            deviceGroup = device.equals("hanyang") ? 0 : -1;
                            break;
                        case 2027921096:
                            deviceGroup = device.equals("") ? 1 : -1;
                            break;
                        case 2074937585:
                            deviceGroup = device.equals("BeyondTV") ? 6 : -1;
                            break;
                        default:
                            deviceGroup = -1;
                            break;
                    }

                    switch (deviceGroup) {
                        case 0:
                        case 1: {
                            largeBuffers = true;
                            maxReadPacketSize = 8192;
                            break;
                        }
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8: {
                            largeBuffers = true;
                            maxReadPacketSize = 16384;
                            break;
                        }
                        default:
                            break;
                    }
                    // From API 29 reads are split into 16384-byte chunks, overriding any device
                    // choice above.
                    if (Build.VERSION.SDK_INT >= 29) {
                        largeBuffers = true;
                        maxReadPacketSize = 16384;
                    }

                    msg = "maxWriteEpSize = " + maxWritePacketSize;
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug(msg);
                    }

                    msg = "maxReadEpSize = " + maxReadPacketSize;
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug(msg);
                    }
                }
                break;
            }

            // claimInterface with force set to true disconnects a kernel driver from the interface
            // if needed.
            usbConnection = usbManager.openDevice(dongleDevice);
            if (usbConnection.claimInterface(usbInterface, true)) {

                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                    SdkLog.debug("COMMUNICATION_PERMISSION_OK");
                }
                callback.onStatusMessage("COMMUNICATION_PERMISSION_OK");

                result = true;
            } else {


                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                    SdkLog.debug("COMMUNICATION_PERMISSION_ERROR_CLAIM_INTERFACE");
                }
                // The connection stays open after a failed claim; closeUsbDevice releases and
                // closes it.
                callback.onStatusMessage("COMMUNICATION_PERMISSION_ERROR_CLAIM_INTERFACE");
            }
        } catch (NullPointerException e) {
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug("Error happen while writing. Could not connect to the device or interface is busy?");
            }

            e.printStackTrace();
            callback.onStatusMessage("COMMUNICATION_PERMISSION_ERROR");
        }
        return result;
    }

    /**
     * Callback-style exchange, synchronized on this connection. In network mode command byte 0xf9
     * goes over UDP unless deviceStatus reports TCP streaming and everything else goes over TCP;
     * in USB mode everything goes through bulk transfers. Replies reach the callback, and the
     * return value only says whether the exchange completed.
     */
    public final synchronized boolean sendAndReceive(byte[] cmdBufOut, int dataSize) {
        if (networkMode) {
            // Command 0xf9 goes over UDP unless the device status forbids it
            if (!deviceStatus.isTcpStreaming() && cmdBufOut[15] == (byte) 0xf9) {
                return sendAndReceiveUdp(cmdBufOut, dataSize);
            }

            // Connection number: used by the firmware to track changes of sequence numbers
            if ((cmdBufOut[15] == (byte) 0xf6) && (cmdBufOut[20] == 0x03)) // Disconnect
                sequenceNumber = 0; // Restart sequence number

            // Network Disconnect (byte 15 0xf6, byte 20 0x03) resets sequenceNumber to 0 before
            // the send.
            return sendAndReceiveTcp(cmdBufOut, dataSize);
        }
        return sendAndReceiveUsb(cmdBufOut, dataSize);
    }

    /**
     * Writes the command, then blocks in readFully for exactly dataSize + 13 bytes. Any
     * IOException, the 3-second read timeout included, clears connected and reports a broken
     * connection.
     */
    private boolean sendAndReceiveTcp(byte[] cmdBufOut, int dataSize) {
        if (connected) {
            try {
                tcpOutput.write(cmdBufOut);
                tcpOutput.flush();

                // Reply layout: dataSize data bytes, then the 13-byte CSW. Example: dataSize 6
                // reads 19 bytes, with data in bytes 0 to 5 and the CSW in bytes 6 to 18.
                int readBytes = dataSize + 13;
                byte[] cmdBufCsw = new byte[13];
                byte[] cmdBufIn = new byte[readBytes];

                // Get data from dongle
                tcpInput.readFully(cmdBufIn, 0, readBytes);

                byte[] dataOut = new byte[dataSize]; // elementary packet
                // The data callback fires only when data was requested; with dataSize 0 the 13
                // bytes are all CSW.
                if (readBytes > 13) // command is supported
                {
                    System.arraycopy(cmdBufIn, 0, dataOut, 0, dataSize);
                    callback.onDataReceived(dataOut);
                }

                if (readBytes == 13)
                    System.arraycopy(cmdBufIn, 0, cmdBufCsw, 0, 13);
                else
                    System.arraycopy(cmdBufIn, readBytes - 13, cmdBufCsw, 0, 13);

                // The callback order is data, then CSW, then the combined response.
                callback.onCswReceived(cmdBufCsw);

                // With no data requested, onCommandResponse gets the command bytes at offsets 15
                // and 19 in place of data.
                if (dataSize > 0) {
                    callback.onCommandResponse(dataOut, cmdBufCsw);
                } else {
                    byte[] cmdPrefix = new byte[]{cmdBufOut[15], cmdBufOut[19]};
                    callback.onCommandResponse(cmdPrefix, cmdBufCsw);
                }
                return true;

            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                    SdkLog.debug("Broken pipe for TCP IP, it looks it is disconnected");
                }
                connected = false;
                callback.onStatusMessage("MSG_COMMUNICATION_FAILED_BROKEN_NET_CONNECTION");
            }
        }
        return false;
    }

    /**
     * Sends the whole command as one datagram and receives one datagram into a dataSize + 13
     * buffer. A longer reply is cut to the buffer and a shorter one leaves zeros, because the
     * received length is not compared. A timeout returns false but keeps connected; other I/O
     * errors clear it.
     */
    private boolean sendAndReceiveUdp(byte[] cmdBufOut, int dataSize) {
        if (connected) {
            try {
                lastSentPacket = new DatagramPacket(cmdBufOut, cmdBufOut.length, dongleAddress, udpPort);
                udpSocket.send(lastSentPacket);

                int readBytes = dataSize + 13;
                byte[] cmdBufCsw = new byte[13];
                byte[] cmdBufIn = new byte[readBytes];

                lastReceivedPacket = new DatagramPacket(cmdBufIn, cmdBufIn.length);
                udpSocket.receive(lastReceivedPacket);

                byte[] dataOut = new byte[dataSize]; // elementary packet
                if (readBytes > 13) // command is supported
                {
                    System.arraycopy(cmdBufIn, 0, dataOut, 0, dataSize);
                    callback.onDataReceived(dataOut);
                }

                if (readBytes == 13)
                    System.arraycopy(cmdBufIn, 0, cmdBufCsw, 0, 13);
                else
                    System.arraycopy(cmdBufIn, readBytes - 13, cmdBufCsw, 0, 13);

                callback.onCswReceived(cmdBufCsw);

                if (dataSize > 0) {
                    callback.onCommandResponse(dataOut, cmdBufCsw);
                } else {
                    byte[] cmdPrefix = new byte[]{cmdBufOut[15], cmdBufOut[19]};
                    callback.onCommandResponse(cmdPrefix, cmdBufCsw);
                }
                return true;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            } catch (SocketTimeoutException e) {
                return false; // a lost reply: the packet is skipped, as in udpTransfer
            } catch (IOException e) {
                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                    SdkLog.debug("Broken pipe for UDP, it looks it is disconnected. boolean");
                }
                connected = false;
            }
        }
        return false;
    }

    /**
     * Callback-style USB exchange: writes the command in chunks of at most maxWritePacketSize,
     * then reads dataSize + 13 bytes. tries counts failed transfers over a whole direction and is
     * not reset after a success; the 31st failure gives up, on the read side with
     * MSG_COMMUNICATION_FAILED_USB_ERROR.
     */
    private boolean sendAndReceiveUsb(byte[] cmdBufOut, int dataSize) {
        try {
            byte[] cmdBufIn = new byte[cmdBufOut.length];
            int sizeOut = cmdBufOut.length;
            System.arraycopy(cmdBufOut, 0, cmdBufIn, 0, cmdBufOut.length);

            int offset = 0;
            int sizeTransmit = sizeOut;
            int maxEpSizeOut = maxWritePacketSize;
            if (sizeOut > maxEpSizeOut)
                sizeTransmit = maxEpSizeOut;

            int res;
            int tries = 0;
            int maxReTries = 30;
            do {
                // Timeout 0 waits without limit, so a stalled OUT endpoint blocks here while the
                // connection lock is held.
                res = usbConnection.bulkTransfer(outEndpoint, cmdBufIn, sizeTransmit, 0);
                if (res != -1) {
                    offset = offset + res;
                    sizeOut = sizeOut - res;
                    if (sizeOut < maxEpSizeOut)
                        sizeTransmit = sizeOut;
                    // Moves the unsent tail to the front of the work buffer. Example: 1000 bytes
                    // with a 512-byte endpoint go out as 512 bytes, then the remaining 488.
                    System.arraycopy(cmdBufOut, offset, cmdBufIn, 0, sizeOut);
                } else {
                    if (tries == maxReTries)
                        return false;
                    ++tries;
                }
            }
            while (offset < cmdBufOut.length);

            // Receiver
            offset = 0;

            int readBytes = dataSize + 13;
            // Each read attempt waits up to 800 ms before it counts as a failure.
            int timeOutTime = 800;
            cmdBufIn = new byte[readBytes];
            sizeTransmit = readBytes;
            int sizeLeft = readBytes;

            byte[] cmdBufInTmp = new byte[readBytes];
            byte[] cmdBufOutTmp = new byte[13];

            // Reads are split only when largeBuffers is set; otherwise one transfer asks for the
            // whole reply. Example: dataSize 20000 with 16384-byte chunks asks for 16384 bytes,
            // then the remaining 3629 of 20013.
            if ((readBytes > maxReadPacketSize) && largeBuffers)
                sizeTransmit = maxReadPacketSize;

            tries = 0;

            do {
                res = usbConnection.bulkTransfer(inEndpoint, cmdBufInTmp, sizeTransmit, timeOutTime);
                if (res >= 0) {
                    // Each chunk lands in the work buffer first and is appended to the reply at
                    // offset.
                    System.arraycopy(cmdBufInTmp, 0, cmdBufIn, offset, res);
                    offset = offset + res;
                    sizeLeft = sizeLeft - res;
                    if (sizeLeft < maxReadPacketSize)
                        sizeTransmit = sizeLeft;
                } else {
                    if (tries == maxReTries) {
                        callback.onStatusMessage("MSG_COMMUNICATION_FAILED_USB_ERROR");
                        return false;
                    }
                    ++tries;
                }
            }
            while (offset < readBytes);

            byte[] dataOut = new byte[dataSize]; // elementary packet
            // After the loop offset is at least dataSize + 13, so this holds whenever dataSize is
            // above 0.
            if (offset > 13) // command is supported
            {
                System.arraycopy(cmdBufIn, 0, dataOut, 0, dataSize);
                callback.onDataReceived(dataOut);
            }

            // The CSW is always the last 13 bytes of the reply.
            if (offset == 13)
                System.arraycopy(cmdBufIn, 0, cmdBufOutTmp, 0, 13);
            else
                System.arraycopy(cmdBufIn, readBytes - 13, cmdBufOutTmp, 0, 13);

            callback.onCswReceived(cmdBufOutTmp);

            if (dataSize > 0) {
                callback.onCommandResponse(dataOut, cmdBufOutTmp);
            } else {
                byte[] cmdPrefix = new byte[]{cmdBufOut[15], cmdBufOut[19]};
                callback.onCommandResponse(cmdPrefix, cmdBufOutTmp);
            }
            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Bundle-style exchange: on API 26 and lower the transfer runs without the connection lock,
     * above it under the lock. The Bundle always holds DCM_RES_BUNDLE_KEY_RESULT; a successful one
     * also holds the CSW and, for a non-zero dataSize, the data, plus the extra bytes described in
     * each transfer.
     */
    public final Bundle c_(byte[] cmdBufOut, int dataSize) {
        if (Build.VERSION.SDK_INT <= 26) {
            return transferUnlocked(cmdBufOut, dataSize);
        } else {
            return transferSynchronized(cmdBufOut, dataSize);
        }
    }

    /**
     * Same routing and Disconnect reset as sendAndReceive, but without taking the connection lock.
     */
    private Bundle transferUnlocked(byte[] cmdBufOut, int dataSize) {
        if (networkMode) {
            if (!deviceStatus.isTcpStreaming() && cmdBufOut[15] == (byte) 0xf9) {
                return udpTransfer(cmdBufOut, dataSize);
            }

            // Connection number: used by the firmware to track changes of sequence numbers
            if ((cmdBufOut[15] == (byte) 0xf6) && (cmdBufOut[20] == 0x03)) // Disconnect
                sequenceNumber = 0; // Restart sequence number

            return tcpTransfer(cmdBufOut, dataSize);
        }

        return usbTransfer(cmdBufOut, dataSize);
    }

    /**
     * Same routing under the connection lock, which sendAndReceive and i_ also hold.
     */
    private synchronized Bundle transferSynchronized(byte[] cmdBufOut, int dataSize) {
        if (networkMode) {
            if (!deviceStatus.isTcpStreaming() && cmdBufOut[15] == (byte) 0xf9) {
                return udpTransfer(cmdBufOut, dataSize);
            }

            // Connection number: used by the firmware to track changes of sequence numbers
            if ((cmdBufOut[15] == (byte) 0xf6) && (cmdBufOut[20] == 0x03)) // Disconnect
                sequenceNumber = 0; // Restart sequence number

            return tcpTransfer(cmdBufOut, dataSize);
        }

        return usbTransfer(cmdBufOut, dataSize);
    }

    /**
     * Writes the command, then reads until exactly readBytes bytes have arrived, tolerating a
     * number of read timeouts. For dataSize 48128 the reply carries 64 extra bytes between the
     * data and the CSW, so readBytes is 48128 + 64 + 13 = 48205. Only the CSW goes to a callback;
     * the data is returned in the Bundle.
     */
    private Bundle tcpTransfer(byte[] cmdBufOut, int dataSize) {
        Bundle bundledResult = new Bundle();

        int readBytes = 0;

        if (connected) {
            try {
                // a) Send data to dongle
                tcpOutput.write(cmdBufOut);
                tcpOutput.flush();

                // b) Get data from dongle
                if (dataSize == 48128)
                    readBytes = dataSize + 64 + 13;
                else
                    readBytes = dataSize + 13;

                byte[] cmdBufIn = new byte[readBytes];

                int bytesIn = 0;
                readTimeouts = 0;
                // Read timeouts are retried until more than 10 happened
                do {
                    try {
                        // A read may return fewer bytes than asked, so bytesIn moves the next read
                        // forward until the buffer is full.
                        int got = tcpInput.read(cmdBufIn, bytesIn, readBytes - bytesIn);
                        // End of stream becomes an EOFException, caught below as an IOException
                        // that clears connected.
                        if (got < 0)
                            throw new EOFException();
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                            SdkLog.debug("tcpInFromClient readBytes : " + readBytes);
                        }
                        // Any successful read restarts the counter at 1. From a fresh call the
                        // 12th timeout in a row fails the transfer, and after data has arrived the
                        // 11th; each timeout lasts 3 seconds.
                        readTimeouts = 1;
                        bytesIn = bytesIn + got;
                    } catch (SocketTimeoutException e) {
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                            SdkLog.debug("Got exception. We are not able to read from TCP... " + readTimeouts);
                        }

                        if (connected) {
                            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                                SdkLog.debug("I am still connected really ? Why TCP is not working : missing TCP commands " + readTimeouts);
                            }
                            if (readTimeouts > 10) {
                                connected = false;
                                bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                                callback.onStatusMessage("MSG_COMMUNICATION_FAILED_BROKEN_NET_CONNECTION");
                                return bundledResult;
                            } else
                                ++readTimeouts;
                        }
                    }
                }
                while (readBytes != bytesIn);

                if (bytesIn < 0) // something went wrong
                {
                    bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                    return bundledResult;
                }

                // Data and extra bytes are stored only when data was requested; a zero dataSize
                // returns just the CSW.
                if (dataSize != 0) {
                    try {
                        byte[] dataOut = Arrays.copyOfRange(cmdBufIn, 0, dataSize);
                        bundledResult.putByteArray("DCM_RES_BUNDLE_KEY_DATA", dataOut);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                            SdkLog.debug("Got exception DCM_RES_BUNDLE_KEY_DATA");
                        }
                        bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                        return bundledResult;
                    }
                    try {
                        // Bytes between the data and the CSW: 64 bytes for dataSize 48128 and
                        // empty for any other size. No sequence check runs on TCP.
                        byte[] extraCsw = Arrays.copyOfRange(cmdBufIn, dataSize, readBytes - 13);
                        bundledResult.putByteArray("DCM_RES_BUNDLE_KEY_EXTRACSW", extraCsw);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                            SdkLog.debug("Got exception DCM_RES_BUNDLE_KEY_EXTRACSW");
                        }

                        bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                        return bundledResult;
                    }
                }

                try {
                    // The CSW is the last 13 bytes and is also handed to onCswReceived.
                    byte[] cmdBufOutTmp = Arrays.copyOfRange(cmdBufIn, readBytes - 13, readBytes);
                    bundledResult.putByteArray("DCM_RES_BUNDLE_KEY_CSW", cmdBufOutTmp);
                    callback.onCswReceived(cmdBufOutTmp);
                } catch (ArrayIndexOutOfBoundsException e) {
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug("Got exception DCM_RES_BUNDLE_KEY_CSW");
                    }
                    bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                    return bundledResult;
                }
            } catch (NullPointerException e) {
                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                    SdkLog.debug("Error happened while writing. Could not connect to the device or interface is busy?");
                }
                e.printStackTrace();
                bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                return bundledResult;
            } catch (IOException e) {
                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                    SdkLog.debug("Broken pipe for TCP IP, it looks it is disconnected");
                }
                connected = false;
                bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                callback.onStatusMessage("MSG_COMMUNICATION_FAILED_BROKEN_NET_CONNECTION");
                return bundledResult;
            }

            bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", true);

        } else
            bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);

        return bundledResult;
    }

    /**
     * Sends the command in datagrams of at most 48207 bytes, then receives one reply datagram of
     * up to readBytes. Any receive error, a timeout included, gives a false result without
     * clearing connected. For dataSize 48128 it checks the sequence number before storing the
     * data.
     */
    private Bundle udpTransfer(byte[] cmdBufOut, int dataSize) {
        Bundle bundledResult = new Bundle();
        int readBytes = 0;

        if (connected) {
            try {
                // a) Send data to dongle
                byte[] cmdBufInTmp = new byte[cmdBufOut.length];
                int sizeOut = cmdBufOut.length;
                System.arraycopy(cmdBufOut, 0, cmdBufInTmp, 0, cmdBufOut.length);

                int offset = 0;
                int sizeTransmit = sizeOut;
                int maxEpSizeOut = 48207;
                if (sizeOut > maxEpSizeOut)
                    sizeTransmit = maxEpSizeOut;

                // offset moves forward before the send; after the last chunk sizeTransmit is 0 and
                // the copy moves nothing. Example: a 100-byte command goes out as one 100-byte
                // datagram and the loop ends.
                do {
                    offset = offset + sizeTransmit;

                    lastSentPacket = new DatagramPacket(cmdBufInTmp, sizeTransmit, dongleAddress, udpPort);
                    udpSocket.send(lastSentPacket);

                    sizeOut = sizeOut - sizeTransmit;
                    if (sizeOut < maxEpSizeOut)
                        sizeTransmit = sizeOut;
                    System.arraycopy(cmdBufOut, offset, cmdBufInTmp, 0, sizeTransmit);
                }
                while (offset < cmdBufOut.length);

                // b) Get data from dongle
                if (dataSize == 48128)
                    readBytes = dataSize + 64 + 13;
                else
                    readBytes = dataSize + 13;
                // Sized for the full reply, 48205 bytes for dataSize 48128; a larger datagram is
                // cut to this length.
                byte[] cmdBufIn = new byte[readBytes];
                try {

                    lastReceivedPacket = new DatagramPacket(cmdBufIn, cmdBufIn.length);
                    udpSocket.receive(lastReceivedPacket);

                } catch (IOException e) {
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug("Got exception Read from UDP : Skip that package");
                    }

                    bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                    return bundledResult;
                }

                if (readBytes < 0) // something went wrong
                {
                    bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                    return bundledResult;
                }

                if (dataSize != 0) {
                    if (dataSize == 48128) {
                        try {
                            byte[] extraCsw = Arrays.copyOfRange(cmdBufIn, dataSize, readBytes - 13);
                            bundledResult.putByteArray("DCM_RES_BUNDLE_KEY_EXTRACSW", extraCsw);

                            // Check number
                            int newSequence = extraCsw[12] & 0xFF; // Convert unsigned char to int
                            // Example from sequenceNumber 5: a new 6 is taken, a new 5 or 4 fails
                            // the result, and a new 0 sets -1. At 255 no byte value is larger, so
                            // any number resets the count to 0.
                            if (sequenceNumber < newSequence) // Increase
                                sequenceNumber = newSequence; // Set new sequence value
                            else if (sequenceNumber == 255) // Restart sequence number
                                sequenceNumber = 0;
                            else if (newSequence == 0)
                                sequenceNumber = -1;
                            else {
                                bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                                return bundledResult;
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                                SdkLog.debug("Got exception DCM_RES_BUNDLE_KEY_EXTRACSW");
                            }

                            bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                            return bundledResult;
                        }
                    }
                    try {
                        // Runs only after the sequence check has passed, so a rejected reply
                        // carries no data.
                        byte[] dataOut = Arrays.copyOfRange(cmdBufIn, 0, dataSize);
                        bundledResult.putByteArray("DCM_RES_BUNDLE_KEY_DATA", dataOut);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                            SdkLog.debug("Got exception DCM_RES_BUNDLE_KEY_DATA");
                        }

                        bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                        return bundledResult;
                    }
                }

                try {
                    // The CSW is the last 13 bytes and also goes to onCswReceived.
                    byte[] cmdBufOutTmp = Arrays.copyOfRange(cmdBufIn, readBytes - 13, readBytes);
                    bundledResult.putByteArray("DCM_RES_BUNDLE_KEY_CSW", cmdBufOutTmp);
                    callback.onCswReceived(cmdBufOutTmp);
                } catch (ArrayIndexOutOfBoundsException e) {
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug("Got exception DCM_RES_BUNDLE_KEY_CSW");
                    }
                    bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                    return bundledResult;
                }
            } catch (NullPointerException e) {
                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                    SdkLog.debug("Error happened while writing. Could not connect to the device or interface is busy?");
                }

                e.printStackTrace();
                bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                return bundledResult;
            } catch (IOException e) {
                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                    SdkLog.debug("Broken pipe for UDP IP, it looks it is disconnected. Bundle");
                }
                // A send failure clears connected, but no status message is reported here, unlike
                // tcpTransfer.
                connected = false;
                bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                return bundledResult;
            }

            bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", true);
        } else
            bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);

        return bundledResult;
    }

    /**
     * Bundle-style USB exchange: a chunked write with 5-second timeouts, then a chunked read of
     * readBytes with 2-second timeouts, or 3 seconds when dataSize is 2 or 6. Each direction
     * allows 30 failed transfers; the 31st failed write, or a read still failing on its 31st
     * failure, gives a false result.
     */
    private Bundle usbTransfer(byte[] cmdBufOut, int dataSize) {
        Bundle bundledResult = new Bundle();

        try {
            byte[] cmdBufInTmp = new byte[cmdBufOut.length];
            int sizeOut = cmdBufOut.length;
            System.arraycopy(cmdBufOut, 0, cmdBufInTmp, 0, cmdBufOut.length);

            int offset = 0;
            int sizeTransmit = sizeOut;
            int maxEpSizeOut = maxWritePacketSize;
            if (sizeOut > maxEpSizeOut)
                sizeTransmit = maxEpSizeOut;

            int res;
            int tries = 0;
            int maxReTries = 30;

            do {
                res = usbConnection.bulkTransfer(outEndpoint, cmdBufInTmp, sizeTransmit, 5000);
                if (res != -1) {
                    offset = offset + res;

                    sizeOut = sizeOut - res;
                    if (sizeOut < maxEpSizeOut)
                        sizeTransmit = sizeOut;

                    // Moves the unsent tail to the front of the work buffer, as in
                    // sendAndReceiveUsb.
                    System.arraycopy(cmdBufOut, offset, cmdBufInTmp, 0, sizeOut);
                } else {
                    if (tries == maxReTries) {
                        bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                        return bundledResult;
                    }
                    ++tries;
                }
            }
            while (offset < cmdBufOut.length);

            // Receiver
            offset = 0;

            int readTimeout = 2000;
            int readBytes;
            if (dataSize == 48128)
                readBytes = dataSize + 64 + 13;
            else
                readBytes = dataSize + 13;
            if (dataSize == 2 || dataSize == 6)
                readTimeout = 3000;
            byte[] cmdBufIn = new byte[readBytes];
            cmdBufInTmp = new byte[readBytes];
            sizeTransmit = readBytes;
            int sizeLeft = readBytes;
            // Without largeBuffers one transfer asks for the whole reply, 48205 bytes for dataSize
            // 48128.
            if ((readBytes > maxReadPacketSize) && largeBuffers)
                sizeTransmit = maxReadPacketSize;

            tries = 0;

            do {
                res = usbConnection.bulkTransfer(inEndpoint, cmdBufInTmp, sizeTransmit, readTimeout);
                if (res >= 0) {
                    System.arraycopy(cmdBufInTmp, 0, cmdBufIn, offset, res);
                    offset = offset + res;

                    sizeLeft = sizeLeft - res;
                    if (sizeLeft < maxReadPacketSize)
                        sizeTransmit = sizeLeft;
                } else if (tries == maxReTries)
                    break;
                else
                    ++tries;
            }
            while (offset < readBytes);

            // res holds the last attempt, so a read loop that broke out after its retries reaches
            // this branch.
            if (res < 0) // something went wrong
            {
                bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                return bundledResult;
            }

            if (dataSize != 0) {
                try {
                    byte[] dataOut = Arrays.copyOfRange(cmdBufIn, 0, dataSize);
                    bundledResult.putByteArray("DCM_RES_BUNDLE_KEY_DATA", dataOut);
                } catch (ArrayIndexOutOfBoundsException e) {
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug("Got exception DCM_RES_BUNDLE_KEY_DATA");
                    }

                    bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                    return bundledResult;
                }

                // Same sequence check as udpTransfer, but here the data is already in the Bundle
                // when a rejected number turns the result false.
                if (dataSize == 48128) {
                    try {
                        byte[] extraCsw = Arrays.copyOfRange(cmdBufIn, dataSize, readBytes - 13);
                        bundledResult.putByteArray("DCM_RES_BUNDLE_KEY_EXTRACSW", extraCsw);

                        // Check number
                        int newSequence = extraCsw[12] & 0xFF; // Convert unsigned char to int
                        if (sequenceNumber < newSequence) // Increase
                            sequenceNumber = newSequence; // Set new sequence value
                        else if (sequenceNumber == 255) // Restart sequence number
                            sequenceNumber = 0;
                        else if (newSequence == 0)
                            sequenceNumber = -1;
                        else {
                            bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                            return bundledResult;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                            SdkLog.debug("Got exception DCM_RES_BUNDLE_KEY_EXTRACSW");
                        }

                        bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                        return bundledResult;
                    }
                }
            }

            try {
                // The CSW is the last 13 bytes and also goes to onCswReceived.
                byte[] cmdBufOutTmp = Arrays.copyOfRange(cmdBufIn, readBytes - 13, readBytes);
                bundledResult.putByteArray("DCM_RES_BUNDLE_KEY_CSW", cmdBufOutTmp);
                callback.onCswReceived(cmdBufOutTmp);
            } catch (ArrayIndexOutOfBoundsException e) {
                if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                    SdkLog.debug("Got exception DCM_RES_BUNDLE_KEY_CSW");
                }

                bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                return bundledResult;
            }
        } catch (NullPointerException e) {
            if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                SdkLog.debug("Error happened while writing. Could not connect to the device or interface is busy?");
            }

            e.printStackTrace();
            bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
            return bundledResult;
        }

        bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", true);
        return bundledResult;
    }


    /**
     * Sends a command header followed by a separate payload and reads back only the 13-byte CSW,
     * under the connection lock. Network routing follows the same 0xf9 and isTcpStreaming rule as
     * sendAndReceive.
     */
    public final synchronized Bundle i_(byte[] cmdBufOut, byte[] payload) {
        if (networkMode) {
            if (!deviceStatus.isTcpStreaming() && cmdBufOut[15] == (byte) 0xf9) {
                return udpCommand(cmdBufOut, payload, 0);
            }
            return tcpCommand(cmdBufOut, payload, 0);
        }
        return usbCommand(cmdBufOut, payload, 0);
    }

    /**
     * Writes header and payload as two flushed writes, then readFully for 13 bytes. Unlike
     * tcpTransfer, errors neither clear connected nor reach the callback.
     */
    private Bundle tcpCommand(byte[] cmdBufOut, byte[] payload, int dataSize) {
        Bundle bundledResult = new Bundle();
        int readBytes;
        if (connected) {
            try {
                // a) Send data to dongle
                tcpOutput.write(cmdBufOut);
                tcpOutput.flush();

                tcpOutput.write(payload);
                tcpOutput.flush();

                // b) Get data from dongle
                readBytes = 13;

                byte[] cmdBufIn = new byte[readBytes];

                // Blocks until all 13 bytes arrive or the 3-second socket timeout raises an
                // IOException, which gives a false result.
                tcpInput.readFully(cmdBufIn, 0, readBytes);

                try {
                    byte[] cmdBufOutTmp = Arrays.copyOfRange(cmdBufIn, 0, readBytes);
                    bundledResult.putByteArray("DCM_RES_BUNDLE_KEY_CSW", cmdBufOutTmp);
                } catch (ArrayIndexOutOfBoundsException e) {
                    bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                    return bundledResult;
                }
            } catch (NullPointerException e) {
                bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                return bundledResult;
            } catch (IOException e) {
                bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                return bundledResult;
            }

            bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", true);
        } else
            bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);

        return bundledResult;
    }

    /**
     * Header and payload go out as separate runs of datagrams of at most 48207 bytes each, then
     * one 13-byte reply datagram is read. Errors give a false result and leave connected
     * unchanged.
     */
    private Bundle udpCommand(byte[] cmdBufOut, byte[] payload, int dataSize) {
        Bundle bundledResult = new Bundle();
        int readBytes = 0;

        if (connected) {
            try {
                // a) Send data to dongle
                byte[] cmdBufInTmp = new byte[cmdBufOut.length];
                int sizeOut = cmdBufOut.length;
                System.arraycopy(cmdBufOut, 0, cmdBufInTmp, 0, cmdBufOut.length);

                int offset = 0;
                int sizeTransmit = sizeOut;
                int maxEpSizeOut = 48207;
                if (sizeOut > maxEpSizeOut)
                    sizeTransmit = maxEpSizeOut;

                do {
                    offset = offset + sizeTransmit;

                    lastSentPacket = new DatagramPacket(cmdBufInTmp, sizeTransmit, dongleAddress, udpPort);
                    udpSocket.send(lastSentPacket);

                    sizeOut = sizeOut - sizeTransmit;
                    if (sizeOut < maxEpSizeOut)
                        sizeTransmit = sizeOut;
                    System.arraycopy(cmdBufOut, offset, cmdBufInTmp, 0, sizeTransmit);
                }
                while (offset < cmdBufOut.length);

                // The payload is split the same way as the header, restarting offset at 0.
                cmdBufInTmp = new byte[payload.length];
                sizeOut = payload.length;
                System.arraycopy(payload, 0, cmdBufInTmp, 0, payload.length);

                offset = 0;
                sizeTransmit = sizeOut;
                if (sizeOut > maxEpSizeOut)
                    sizeTransmit = maxEpSizeOut;

                do {
                    offset = offset + sizeTransmit;

                    lastSentPacket = new DatagramPacket(cmdBufInTmp, sizeTransmit, dongleAddress, udpPort);
                    udpSocket.send(lastSentPacket);

                    sizeOut = sizeOut - sizeTransmit;
                    if (sizeOut < maxEpSizeOut)
                        sizeTransmit = sizeOut;
                    System.arraycopy(payload, offset, cmdBufInTmp, 0, sizeTransmit);
                }
                while (offset < payload.length);

                // b) Get data from dongle
                readBytes = 13;
                byte[] cmdBufIn = new byte[readBytes];

                try {

                    lastReceivedPacket = new DatagramPacket(cmdBufIn, cmdBufIn.length);
                    // The 500 ms socket timeout applies; a lost reply gives a false result.
                    udpSocket.receive(lastReceivedPacket);

                } catch (IOException e) {
                    if (FeatureGates.sdkDebugLogEnabled && DongleSwitches.debugEnabled) {
                        SdkLog.debug("Got exception Read from UDP : Skip that package");
                    }

                    bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                    return bundledResult;
                }

                try {
                    byte[] cmdBufOutTmp = Arrays.copyOfRange(cmdBufIn, 0, readBytes);
                    bundledResult.putByteArray("DCM_RES_BUNDLE_KEY_CSW", cmdBufOutTmp);
                } catch (ArrayIndexOutOfBoundsException e) {
                    bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                    return bundledResult;
                }

            } catch (NullPointerException e) {
                bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                return bundledResult;
            } catch (IOException e) {
                bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                return bundledResult;
            }

            bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", true);
        } else
            bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);

        return bundledResult;
    }

    /**
     * Writes the header in one bulk transfer, then the payload with at most 30 attempts that count
     * successes and failures alike, then reads the CSW with up to 15 attempts of 3 seconds each.
     * The result is false when the last read attempt failed.
     */
    private Bundle usbCommand(byte[] cmdBufOut, byte[] payload, int dataSize) {
        Bundle bundledResult = new Bundle();

        try {

            // Timeout 0 means this transfer waits without limit.
            usbConnection.bulkTransfer(outEndpoint, cmdBufOut, cmdBufOut.length, 0);

            int res;
            byte[] cmdBufInTmp = new byte[payload.length];
            int sizeOut = payload.length;
            System.arraycopy(payload, 0, cmdBufInTmp, 0, payload.length);

            int offset = 0;
            int tries = 0;
            int sizeTransmit = sizeOut;

            do {
                res = usbConnection.bulkTransfer(outEndpoint, cmdBufInTmp, sizeTransmit, 0);

                if (res != -1) {
                    offset = offset + res;

                    sizeOut = sizeOut - res;
                    // The remaining payload is moved to the front of the work buffer and becomes
                    // the next transfer size. Example: a 1000-byte payload sent as 512 bytes
                    // leaves 488 for the next attempt.
                    if (sizeOut > 0) {
                        System.arraycopy(payload, offset, cmdBufInTmp, 0, sizeOut);
                        sizeTransmit = sizeOut;
                    }
                }

                ++tries;
            }
            while ((offset < payload.length) && (tries < 30));

            int readBytes = 13;

            byte[] cmdBufIn = new byte[readBytes];
            cmdBufInTmp = new byte[readBytes];

            tries = 0;
            offset = 0;

            int timeOutTime = 3000;

            do {
                // Each attempt asks for the bytes still missing from the 13, into the start of the
                // work buffer.
                res = usbConnection.bulkTransfer(inEndpoint, cmdBufInTmp, readBytes, timeOutTime);

                if (res >= 0) {
                    System.arraycopy(cmdBufInTmp, 0, cmdBufIn, offset, res);
                    offset = offset + res;

                    readBytes = readBytes - res;
                }

                ++tries;
            }
            while (offset < 13 && tries < 15);

            // Only the last attempt's result is checked here.
            if (res < 0) // something went wrong
            {
                bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                return bundledResult;
            }

            try {
                byte[] cmdBufOutTmp = Arrays.copyOfRange(cmdBufIn, 0, 13);
                bundledResult.putByteArray("DCM_RES_BUNDLE_KEY_CSW", cmdBufOutTmp);
            } catch (ArrayIndexOutOfBoundsException e) {
                bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
                return bundledResult;
            }

        } catch (NullPointerException e) {
            bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", false);
            return bundledResult;
        }

        bundledResult.putBoolean("DCM_RES_BUNDLE_KEY_RESULT", true);
        return bundledResult;
    }
}
