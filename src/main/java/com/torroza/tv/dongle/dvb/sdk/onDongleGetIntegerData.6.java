package com.torroza.tv.dongle.dvb.sdk;
import android.app.Service;
import android.os.Bundle;
import com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelInfoXml;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

/**
 * Service that keeps the dongle's tuner, scan and multicast state; the static access$ helpers take
 * the instance explicitly and read and write its fields directly.
 */
public class onDongleGetIntegerData extends Service {
  /**
   * Static, so one multicast socket is shared by every instance; each call to access$28100
   * replaces it.
   */
  static MulticastSocket onGetSignalStatus;
  private static String onGetAboutDongleXml;
  String getDVBChListXmlString;
  String getMediaPlayerVersion;
  StringBuilder performIPTVTest;
  StringBuilder performLOOPTest;
  com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatusHelpText switchChannelDown;
  int tuneChannelDVBT;
  private final byte[] onDongleUpgradeStatusHelpText = new byte[4];
  final com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus onUpgradeStatus = com.torroza.tv.dongle.dvb.sdk.utils.onDongleCommunicationStatus.onDongleCommunicationStatus();
  final com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText TorrozaDongleInit = new com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText();
  int getBouquetListXml = 0;
  String tuneChannelISDBT = "";
  boolean tuneIPTVChannelLoop = false;
  boolean tuneChannelIPTVByServiceId;
  int removeChannelByProgIdx;
  private boolean playDVRFile;
  boolean getSdkVersion;
  boolean destroyPlayer;
  boolean getSession;
  int isNetworkDongleConnected;
  int rebootDongle;
  int isNetworkDongle;
  boolean getAboutNetworkDongleInfo;
  int getNetworkDongleConnectInfo;
  private InetAddress isRecording;

  // Handles a tuner status response from the dongle (header 0xF6 0x02).
  static void access$27900(onDongleGetIntegerData service, byte[] response) {
    // -10 is 0xF6 as a signed Java byte. A matching header with getBouquetListXml != 0 is dropped
    // without a re-ask; only a wrong header triggers the 112 re-request below.
    if (response[0] == -10 && response[1] == 2) {
      if (service.getBouquetListXml == 0) {
        // getSdkVersion only skips the lock and video-view reporting; agc, snr and the scan or
        // signal XML below are still built from the same response.
        if (!service.getSdkVersion) {
          byte status = response[2];
          // Bit 0 of the status byte: signal lock
          if ((status & 0x01) == 0) {
            (service.performLOOPTest = new StringBuilder("<chChange>\n")).append("<ch status=\"1\" ");
            service.performLOOPTest.append(new StringBuilder("isFta=\"")
                .append(service.getNetworkDongleConnectInfo).append("\" ").toString());
            service.performLOOPTest.append("signalLock=\"0\" ");
            service.performLOOPTest.append("/>\n");
            service.performLOOPTest.append("</chChange>");
            String message = new StringBuilder("[Tuner Status] Tuner Status: NO SIGNAL Counter : ")
                .append(service.removeChannelByProgIdx).toString();
            // Log lines are emitted only when both flags are set; the same guard recurs
            // throughout.
            if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
              com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(message);
            }
            boolean wasLocked = service.tuneChannelIPTVByServiceId;
            // Debounce: the counter is zeroed on lock, so NO SIGNAL is reported on the third
            // consecutive unlocked status (counter 0, 1, 2). Clearing the flag makes the second
            // condition false from then on (counter is already 3), so each loss of lock is
            // reported once.
            if (wasLocked && service.removeChannelByProgIdx > 1
                || !wasLocked && service.removeChannelByProgIdx == 2) {
              service.tuneChannelIPTVByServiceId = false;
              service.TorroZaDongleInitListener("CMD_CB_CHANGE_CHANNEL", service.performLOOPTest.toString());
            }
            service.removeChannelByProgIdx++;
          } else if (!service.tuneChannelIPTVByServiceId) {
            if (onGetBouquetListXml.onGetBouquetListXml
                && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
              com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[Tuner Status] Tuner Status: OK");
            }
            service.tuneChannelIPTVByServiceId = true;
            service.removeChannelByProgIdx = 0;
            service.onGetSignalStatus();
            (service.performLOOPTest = new StringBuilder("<chChange>\n")).append("<ch status=\"1\" ");
            service.performLOOPTest.append(new StringBuilder("isFta=\"")
                .append(service.getNetworkDongleConnectInfo).append("\" ").toString());
            service.performLOOPTest.append("signalLock=\"1\" ");
            service.performLOOPTest.append("/>\n");
            service.performLOOPTest.append("</chChange>");
            service.TorroZaDongleInitListener("CMD_CB_CHANGE_CHANNEL", service.performLOOPTest.toString());
          }
          // Bit 2 of the status byte toggles the video view state
          if ((status & 0x04) != 0) {
            if (!service.destroyPlayer) {
              service.destroyPlayer = true;
              String playerVersion = service.getMediaPlayerVersion;
              service.tuneIPTVChannelLoop = false;
              if (!playerVersion.contains("USBS")) {
                service.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 89, 0, 0,
                    playerVersion);
              }
            }
          } else if (service.destroyPlayer) {
            service.destroyPlayer = false;
            String playerVersion = service.getMediaPlayerVersion;
            service.tuneIPTVChannelLoop = false;
            if (!playerVersion.contains("USBS")) {
              service.onDongleCommunicationStatus("ACTION_MSG_TO_DONGLE_VIDEO_VIEW", 88, 0, 0,
                  playerVersion);
            }
          }
        }
        // Masking keeps agc and snr unsigned, 0..255; a raw byte of -56 becomes 200.
        service.rebootDongle = response[3] & 0xff;
        service.isNetworkDongleConnected = response[4] & 0xff;
        // Taken from bit 0 of the raw byte, so it is filled in even when getSdkVersion skipped the
        // lock handling.
        int lock = response[2] & 1;
        // Scan mode reads response[5] through response[16], so the response must be at least 17
        // bytes; the plain path below needs only 5.
        if (service.getAboutNetworkDongleInfo) {
          StringBuilder builder = new StringBuilder("<dongle_Scan>\n");
          service.performIPTVTest = builder;
          byte scanState = response[5];
          // A scanState other than 0 or 1 appends no status attribute, keeps the previous
          // tuneChannelISDBT and schedules no follow-up request.
          if (scanState == 0) {
            service.tuneChannelISDBT = "MSG_TUNER_SCAN_COMPLETE";
            builder.append(new StringBuilder("<scan status=\"").append(service.tuneChannelISDBT).append("\" ")
                .toString());
            // Cleared before scheduling 113, so later status responses take the plain signal path
            // instead of the scan path.
            service.getAboutNetworkDongleInfo = false;
            service.onGetChannelListXml(113, 0, 0, 500L);
          } else if (scanState == 1) {
            service.tuneChannelISDBT = "MSG_TUNER_SCAN_IN_PROGRESS";
            builder.append(new StringBuilder("<scan status=\"").append(service.tuneChannelISDBT).append("\" ")
                .toString());
            // While scanning, the next status request is scheduled 2000 ms out; on completion the
            // follow-up comes after 500 ms.
            service.onGetChannelListXml(112, 0, 0, 2000L);
          }
          service.isNetworkDongle = response[6] & 0xff;
          // Frequency: 3 bytes, big endian
          byte[] freqBytes = new byte[4];
          freqBytes[3] = response[9];
          freqBytes[2] = response[8];
          freqBytes[1] = response[7];
          // Zeroing the top byte limits the value to 24 bits, with response[7] as the most
          // significant. Read big endian, bytes 0x0B 0x71 0xB0 give 750000.
          freqBytes[0] = 0;
          int freq = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(freqBytes);
          String freqMessage = "freqScan = ".concat(String.valueOf(freq));
          if (onGetBouquetListXml.onGetBouquetListXml
              && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(freqMessage);
          }
          // Symbol rate: 2 bytes, big endian
          byte[] srBytes = new byte[4];
          srBytes[3] = response[11];
          srBytes[2] = response[10];
          // Only two bytes are used, so symbol rate, and likewise the tv and radio counts, range
          // 0..65535 when read big endian.
          srBytes[1] = 0;
          srBytes[0] = 0;
          int symbolRate = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(srBytes);
          String srMessage = "srScan = ".concat(String.valueOf(symbolRate));
          if (onGetBouquetListXml.onGetBouquetListXml
              && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(srMessage);
          }
          int mode = response[12] & 0xff;
          String modeMessage = "modeScan = ".concat(String.valueOf(mode));
          if (onGetBouquetListXml.onGetBouquetListXml
              && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
            com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(modeMessage);
          }
          // TV channel count: 2 bytes, big endian
          byte[] tvBytes = new byte[4];
          tvBytes[3] = response[14];
          tvBytes[2] = response[13];
          tvBytes[1] = 0;
          tvBytes[0] = 0;
          int tvCount = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(tvBytes);
          // Radio channel count: 2 bytes, big endian
          byte[] radioBytes = new byte[4];
          radioBytes[3] = response[16];
          radioBytes[2] = response[15];
          radioBytes[1] = 0;
          radioBytes[0] = 0;
          int radioCount = com.torroza.tv.dongle.dvb.sdk.utils.onDongleGetIntegerData.onGetChannelListXml(radioBytes);
          service.performIPTVTest.append(new StringBuilder("lock=\"").append(lock).append("\" ").toString());
          service.performIPTVTest.append(new StringBuilder("agc=\"").append(service.rebootDongle).append("\" ")
              .toString());
          service.performIPTVTest.append(new StringBuilder("snr=\"").append(service.isNetworkDongleConnected)
              .append("\" ").toString());
          service.performIPTVTest.append(new StringBuilder("progress=\"").append(service.isNetworkDongle)
              .append("\" ").toString());
          service.performIPTVTest.append(new StringBuilder("freq=\"").append(freq).append("\" ")
              .toString());
          service.performIPTVTest.append(new StringBuilder("sr=\"").append(symbolRate).append("\" ")
              .toString());
          service.performIPTVTest.append(new StringBuilder("mode=\"").append(mode).append("\" ").toString());
          service.performIPTVTest.append(new StringBuilder("tv=\"").append(tvCount).append("\" ")
              .toString());
          service.performIPTVTest.append(new StringBuilder("radio=\"").append(radioCount)
              .append("\"/>\n").toString());
          service.performIPTVTest.append("</dongle_Scan>");
          service.onGetChannelListXml("CMD_CB_START_SCAN_RESULT",
              service.getDVBChListXmlString = service.performIPTVTest.toString(), service.tuneChannelISDBT);
          return;
        }
        (service.performIPTVTest = new StringBuilder("<dongle_Scan>\n")).append("<scan status=\"0\" ");
        service.performIPTVTest.append(new StringBuilder("lock=\"").append(lock).append("\" ").toString());
        service.performIPTVTest.append(new StringBuilder("agc=\"").append(service.rebootDongle).append("\" ")
            .toString());
        service.performIPTVTest.append(new StringBuilder("snr=\"").append(service.isNetworkDongleConnected)
            .append("\" ").toString());
        service.performIPTVTest.append("progress=\"0\" ");
        service.performIPTVTest.append("freq=\"0\" ");
        service.performIPTVTest.append("sr=\"0\" ");
        service.performIPTVTest.append("mode=\"0\" ");
        service.performIPTVTest.append("tv=\"0\" ");
        service.performIPTVTest.append("radio=\"0\"/>\n");
        service.performIPTVTest.append("</dongle_Scan>");
        service.TorroZaDongleInitListener("CMD_CB_GET_SIGNAL_STATUS",
            service.getDVBChListXmlString = service.performIPTVTest.toString());
        return;
      }
    } else {
      if (onGetBouquetListXml.onGetBouquetListXml
          && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
        com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("onGetTunerStatus: ERROR. Command from dongle is not a real tuner status. RE-ASK for tuner status.");
      }
      service.onGetChannelListXml(112, 0, 0, 2000L);
    }
  }

  // Resets the service state and re-requests the current channel from the dongle.
  static void access$28000(onDongleGetIntegerData service) {
    if (onGetBouquetListXml.onGetBouquetListXml
        && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
      com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("===== restToCurrentChannel");
    }
    // Pending state and scan/DVR/session flags are reset before the channel is re-requested, so
    // the reply is not handled under stale flags.
    service.onUpgradeStatus();
    onDongleUpgradeStatusHelpText();
    onGetAboutDongleXml();
    service.getSdkVersion = false;
    service.playDVRFile = false;
    service.getSession = false;
    com.torroza.tv.dongle.dvb.sdk.onDongleCommunicationStatusHelpText connection = service.switchChannelDown;
    com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText messages = service.TorrozaDongleInit;
    Bundle bundle = connection.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleCommunicationStatusHelpText.TorroZaDongleInitListener(service.tuneChannelDVBT),
        4);
    // When the result flag is false, the request is dropped with no retry.
    if (bundle.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
      service.onDongleCommunicationStatusHelpText(bundle.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
    }
  }

  // Joins the multicast group at the given address and port and starts the receiver thread.
  static void access$28100(onDongleGetIntegerData service, String address, int port) {
    String connectMessage = new StringBuilder("[MultiCast] Connecting to : ").append(address).append(":").append(port).toString();
    if (onGetBouquetListXml.onGetBouquetListXml
        && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
      com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(connectMessage);
    }
    try {
      (onGetSignalStatus = new MulticastSocket(port)).setReuseAddress(true);
      // 481280 bytes is 470 KiB.
      onGetSignalStatus.setReceiveBufferSize(481280);
      if (onGetChannelInfoXml.onDongleCommunicationStatus(address)) {
        if (onGetBouquetListXml.onGetBouquetListXml
            && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
          com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[MultiCast] IGMP Format");
        }
        // parts[0] is the source and parts[1] the group; the group may be null.
        String[] parts = onGetChannelInfoXml.onGetChannelListXml(address);
        String sourceAddress = parts[0];
        String groupAddress = parts[1];
        String groupMessage = "[MultiCast] Group Address: ".concat(String.valueOf(groupAddress));
        if (onGetBouquetListXml.onGetBouquetListXml
            && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
          com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(groupMessage);
        }
        String sourceMessage = "[MultiCast] Source Address: ".concat(String.valueOf(sourceAddress));
        if (onGetBouquetListXml.onGetBouquetListXml
            && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
          com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(sourceMessage);
        }
        // With no group address, the source address itself is joined and no interface is pinned.
        service.isRecording = InetAddress.getByName(groupAddress != null ? groupAddress : sourceAddress);
        if (groupAddress != null) {
          try {
            // Only eth0 is tried. If it is absent or throws, the error is logged or swallowed and
            // the socket keeps its default interface, so the join still goes ahead.
            NetworkInterface iface = NetworkInterface.getByName("eth0");
            if (iface == null) {
              if (onGetBouquetListXml.onGetBouquetListXml
                  && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[MultiCast] NetworkInterface.getByName('eth0') returned null");
              }
            } else {
              String ifaceMessage = new StringBuilder("[MultiCast] Interface Name : ").append(iface.getName())
                  .append(", Multicast: ").append(iface.supportsMulticast()).toString();
              if (onGetBouquetListXml.onGetBouquetListXml
                  && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
                com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener(ifaceMessage);
              }
              onGetSignalStatus.setNetworkInterface(iface);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else {
        service.isRecording = InetAddress.getByName(address);
        if (onGetBouquetListXml.onGetBouquetListXml
            && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
          com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[MultiCast] Normal Multicast");
        }
      }
      onGetSignalStatus.joinGroup(service.isRecording);
      if (onGetBouquetListXml.onGetBouquetListXml
          && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
        com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[MultiCast] Joined to Multicast group");
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    // This is true whenever the socket was ever created, so the receiver thread can start even
    // when joinGroup threw above.
    if (onGetSignalStatus != null) {
      if (onGetBouquetListXml.onGetBouquetListXml
          && com.torroza.tv.dongle.TorroZaDongleInitListener.onGetChannelListXml) {
        com.torroza.tv.dongle.dvb.sdk.utils.onGetChannelListXml.TorroZaDongleInitListener("[MultiCast] Waiting for Multicast message...");
      }
      // The receiver thread is started before onGetSignalStatus() is called.
      new onDongleGetIntegerData$4(service).start();
      service.onGetSignalStatus();
    }
  }
}
