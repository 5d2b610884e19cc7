/*
 * Receives command requests as Android messages on a given Looper and turns each one into a packet
 * sent to the dongle through the outer object's connection field switchChannelDown, choosing the
 * command by message.arg1 alone. Arguments arrive in message.what, arg2, obj or the data Bundle,
 * and are often copied into fields of the outer object so that a later data request, or the worker
 * threads started for channel info, can read them. The openCasMainMenu flag gates the channel
 * info, EPG and EPG description length requests: each request clears it on entry, and the
 * sleep-mode command sets it true again along with getSession, which gates scanning and tuner
 * status. The zap, tuner status and firmware info commands read a reply Bundle and pass its bytes
 * back to the outer object.
 */
package com.torroza.tv.dongle.dvb.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerMode;
import com.torroza.tv.dongle.dvb.sdk.messages.tuner.TunerType;
import com.torroza.tv.dongle.dvb.sdk.utils.SdkUtils;
import com.torroza.tv.dongle.dvb.sdk.utils.SdkLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Handler bound to the Looper given to the constructor, so its messages are handled one at a time
 * on that Looper's thread, in the order they were queued.
 */
final class onDongleGetIntegerData$3 extends Handler {
   /**
    * Owning object; every case reads or writes its fields, and every command goes out through its
    * switchChannelDown connection.
    */
   final onDongleGetIntegerData outer;

   onDongleGetIntegerData$3(onDongleGetIntegerData outer, Looper looper) {
      super(looper);
      this.outer = outer;
   }

   @Override
   public final void handleMessage(Message message) {
      super.handleMessage(message);
      SdkLog.trace("msg.arg1 = " + message.arg1);
      // Only case 501 reads this Bundle; the other cases take their arguments from what, arg2 or
      // obj.
      Bundle data = message.getData();
      // The outer switch handles only the three zap codes 86, 87 and 802; every other code goes to
      // the nested switch under default.
      switch(message.arg1) {
      case 86: {
         SdkLog.trace("===== CHANGE_CHANNEL_DOWN");
         // Every zap case (86, 87, 802, 807, 808, 809) uses this same guard, so stream task
         // creation happens before the zap command is sent, not after its reply.
         if (this.outer.getBouquetListXml != 0) {
            this.outer.createStreamTask();
         }

         DongleConnection text = this.outer.switchChannelDown;
         // c_ returns a Bundle here instead of the bare send used elsewhere, and only when its
         // DCM_RES_BUNDLE_KEY_RESULT flag is true are the reply bytes handed to
         // handleChannelChange; on false the handler returns without any callback.
         Bundle result = text.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildChannelDownCommand(), 4);
         if (result.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
            this.outer.handleChannelChange(result.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
         }

         return;
      }
      case 87: {
         SdkLog.trace("===== CHANGE_CHANNEL_UP");
         if (this.outer.getBouquetListXml != 0) {
            this.outer.createStreamTask();
         }

         DongleConnection text = this.outer.switchChannelDown;
         // Same flow as channel down, differing only in the packet builder.
         Bundle result = text.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildChannelUpCommand(), 4);
         if (result.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
            this.outer.handleChannelChange(result.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
         }

         return;
      }
      case 802: {
         if (this.outer.getBouquetListXml != 0) {
            this.outer.createStreamTask();
         }

         // message.what carries the program index; it is kept in tuneChannelDVBT, which the
         // channel info and EPG cases below also write and read.
         this.outer.tuneChannelDVBT = message.what;
         SdkLog.trace("===== ACTION_CHANGE_CHANNEL_BY_PROGIDX : " + this.outer.tuneChannelDVBT);
         DongleConnection text = this.outer.switchChannelDown;
         Bundle result = text.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildZapByProgramIndex(this.outer.tuneChannelDVBT), 4);
         if (result.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
            this.outer.handleChannelChange(result.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
         }

         return;
      }
      default:
         switch(message.arg1) {
         case 101:
            SdkLog.trace("===== CH_LIST_LENGTH");
            // Protocol version 2 passes 8 as the size argument for the list length reply; any
            // other version passes 6.
            if (this.outer.deviceStatus.getDongleUsbProtocolVersion() == 2) {
               this.outer.switchChannelDown.sendAndReceive(this.outer.TorrozaDongleInit.buildChannelListLengthRequest(), 8);
            } else {
               this.outer.switchChannelDown.sendAndReceive(this.outer.TorrozaDongleInit.buildChannelListLengthRequest(), 6);
            }

            return;
         case 102: {
            SdkLog.trace("===== CMD_CH_LIST_DATA FOR LENGTH: " + this.outer.getSignalStatus);
            DongleConnection text = this.outer.switchChannelDown;
            // The length logged above, taken from getSignalStatus, is both encoded into the
            // request and passed as the size argument, so the two always agree.
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildChannelListDataRequest(this.outer.getSignalStatus), this.outer.getSignalStatus);
            return;
         }
         case 103:
            // One-shot gate: the request runs only while the flag is true and clears it at once,
            // so a second info, EPG or EPG description length request is refused with an error
            // callback until case 208 sets it true again.
            if (this.outer.openCasMainMenu) {
               this.outer.openCasMainMenu = false;
               this.outer.tuneChannelDVBT = message.what;
               SdkLog.trace("===== CMD_CH_INFO_LENGTH : " + message.what);
               // The request runs on a new thread, so this handler returns without waiting and can
               // process further messages meanwhile.
               new Thread(new onDongleGetIntegerData$3$1(this)).start();
            } else {
               SdkLog.trace("===== CMD_CH_INFO_LENGTH : can not be proceed now");
               this.outer.broadcastCallback("CMD_CB_GET_CHINFO_XML", "MSG_CHINFO_XML_ERROR");
            }

            return;
         case 104:
            SdkLog.trace("===== CMD_CH_INFO_DATA FOR LENGTH: " + this.outer.tuneToDVBsTp + " PROGIDX: " + this.outer.tuneChannelDVBT);
            // The data request also runs on its own thread; it logs tuneToDVBsTp as the length and
            // the program index that case 103 stored in tuneChannelDVBT.
            new Thread(new onDongleGetIntegerData$3$2(this)).start();
            return;
         case 105:
            if (this.outer.openCasMainMenu) {
               this.outer.openCasMainMenu = false;
               this.outer.tuneChannelDVBT = message.what;
               SdkLog.trace("===== CMD_CH_EPG_LENGTH :" + this.outer.tuneChannelDVBT);
               // EPG length uses size 6 on protocol version 2 and 4 otherwise, for the program
               // index just stored.
               if (this.outer.deviceStatus.getDongleUsbProtocolVersion() == 2) {
                  this.outer.switchChannelDown.sendAndReceive(this.outer.TorrozaDongleInit.buildEpgLengthRequest(this.outer.tuneChannelDVBT), 6);
               } else {
                  this.outer.switchChannelDown.sendAndReceive(this.outer.TorrozaDongleInit.buildEpgLengthRequest(this.outer.tuneChannelDVBT), 4);
               }
            } else {
               SdkLog.trace("===== CMD_CH_EPG_LENGTH : can not be proceed now");
               this.outer.broadcastCallback("CMD_CB_GET_CHEPG_XML", "MSG_CHEPG_XML_ERROR");
            }

            return;
         case 106: {
            SdkLog.trace("===== CMD_CH_EPG_DATA FOR LENGTH: " + this.outer.tuneChannelByProgIdx);
            DongleConnection text = this.outer.switchChannelDown;
            // Encodes the length held in tuneChannelByProgIdx together with the program index that
            // case 105 stored, and passes that same length as the size argument.
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildEpgDataRequest(this.outer.tuneChannelByProgIdx, this.outer.tuneChannelDVBT), this.outer.tuneChannelByProgIdx);
            return;
         }
         case 108: {
            SdkLog.trace("===== CMD_TUNER_DONGLE_REBOOT");
            DongleConnection text = this.outer.switchChannelDown;
            // Reboot and factory-reset reboot (case 109) both pass 2 as the size argument.
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildRebootCommand(), 2);
            return;
         }
         case 109: {
            SdkLog.trace("===== CMD_TUNER_DONGLE_REBOOT_AND_FACTORY");
            DongleConnection text = this.outer.switchChannelDown;
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildFactoryResetRebootCommand(), 2);
            return;
         }
         case 110: {
            SdkLog.trace("===== TUNER_SET");
            DongleConnection text = this.outer.switchChannelDown;
            // Five outer fields are passed in the order TunerType, TunerMode and three ints, the
            // same argument shape that case 118 uses with fixed values.
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildTunerSetCommand(this.outer.getSatelliteListXmlString, this.outer.getDVBChListVersionInt, this.outer.getBouquetListXmlString, this.outer.sendIPTVChListXmlString, this.outer.getDVBChListVersionXmlString), 2);
            return;
         }
         case 111:
            // When getSession is false the scan command is dropped silently, with no log line and
            // no callback.
            if (this.outer.getSession) {
               SdkLog.trace("===== TUNER_SCAN");
               DongleConnection text = this.outer.switchChannelDown;
               text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildScanStartCommand(message.what, this.outer.isNetworkScan, this.outer.getCustomerVariationXmlString, this.outer.getIPTVChListVersionInt, this.outer.getTransponderListXmlString), 2);
            }

            return;
         case 112:
            if (this.outer.getSession) {
               SdkLog.trace("===== TUNER_STATUS : TRUE");
               DongleConnection text = this.outer.switchChannelDown;
               // Tuner status passes 17 as the size argument, and a confirmed result sends the
               // reply bytes to access$27900.
               Bundle result = text.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildTunerStatusRequest(), 17);
               if (result.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
                  onDongleGetIntegerData.access$27900(this.outer, result.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
                  return;
               }

               SdkLog.trace("===== TUNER_STATUS : Could not get confirm that Tuner Status was written. ");
               // After an unconfirmed status, access$27900 is still called with an empty array
               // when getAboutNetworkDongleInfo is true; when it is false the failure is only
               // logged.
               if (this.outer.getAboutNetworkDongleInfo) {
                  SdkLog.trace("===== TUNER_STATUS : try again... scan in progress");
                  onDongleGetIntegerData.access$27900(this.outer, new byte[0]);
               }
            } else {
               SdkLog.trace("===== TUNER_STATUS : FALSE");
            }

            return;
         case 113:
            SdkLog.trace("===== CH_MANUAL_SCAN_LIST_LENGH");
            // Scan list length uses size 6 on protocol version 2 and 4 otherwise, like the EPG
            // length request.
            if (this.outer.deviceStatus.getDongleUsbProtocolVersion() == 2) {
               this.outer.switchChannelDown.sendAndReceive(this.outer.TorrozaDongleInit.buildScanListLengthRequest(), 6);
            } else {
               this.outer.switchChannelDown.sendAndReceive(this.outer.TorrozaDongleInit.buildScanListLengthRequest(), 4);
            }

            return;
         case 114: {
            SdkLog.trace("===== CH_MANUAL_SCAN_LIST_DATA");
            DongleConnection text = this.outer.switchChannelDown;
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[0], new byte[0]), this.outer.getSignalStatus);
            return;
         }
         case 115: {
            SdkLog.trace("");
            DongleConnection text = this.outer.switchChannelDown;
            // Builds its packet inline from six outer fields, reusing the same TunerType,
            // TunerMode and int fields that case 110 passes to buildTunerSetCommand.
            TunerType tunerType = this.outer.getSatelliteListXmlString;
            TunerMode tunerMode = this.outer.getDVBChListVersionInt;
            int first = this.outer.getBouquetListXmlString;
            int second = this.outer.sendIPTVChListXmlString;
            int third = this.outer.getDVBChListVersionXmlString;
            int fourth = this.outer.getIPTVChListVersionXmlString;
            // After the fixed prefix come the tuner type byte, the mode byte, first as one byte,
            // second as two big-endian bytes, third as three and fourth as two; for example third
            // = 0x012345 gives 0x01, 0x23, 0x45, and any bits above these widths are dropped.
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[0], new byte[]{-10, 65, 80, 73, 88, 19, (byte)tunerType.getTunerType(), (byte)tunerMode.getTunerMode(), (byte)first, (byte)(second >> 8), (byte)second, (byte)(third >> 16), (byte)(third >> 8), (byte)third, (byte)(fourth >> 8), (byte)fourth}), 2);
            return;
         }
         case 116: {
            SdkLog.trace("===== OTA_START");
            DongleConnection text = this.outer.switchChannelDown;
            byte[] packet = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[0], new byte[0]);
            com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(packet);
            SdkLog.trace();
            text.sendAndReceive(packet, 2);
            return;
         }
         case 117: {
            SdkLog.trace("===== OTA_STATUS");
            DongleConnection text = this.outer.switchChannelDown;
            byte[] packet = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[0], new byte[0]);
            com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(packet);
            SdkLog.trace();
            text.sendAndReceive(packet, 4);
            return;
         }
         case 118:
            try {
               // Any exception thrown in this block is caught and only logged, so if it comes
               // before the send, no standby command goes out.
               SdkLog.trace("===== CMD_TUNER_STANDBY: " + TunerType.getTunerTypeFromString(this.outer.deviceStatus.getTunerType()));
               // getChannelInfoXmlString is set to 3 before the send and stays set whatever the
               // send does.
               this.outer.getChannelInfoXmlString = 3;
               DongleConnection text = this.outer.switchChannelDown;
               // The standby command always uses DVBCAC, QAM_256 and zero values; the device's own
               // tuner type only appears in the log line.
               text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildTunerSetCommand(TunerType.DVBCAC, TunerMode.QAM_256, 0, 0, 0), 2);
            } catch (Exception e) {
               SdkLog.trace("===== CMD_TUNER_STANDBY: Unknown Tuner Type");
            }

            return;
         case 119:
            if (this.outer.openCasMainMenu) {
               this.outer.openCasMainMenu = false;
               // The gate is cleared before this unboxing cast, which throws a
               // NullPointerException for a null obj and a ClassCastException for a non-Integer
               // one.
               this.outer.tuneChannelDVBT = (Integer) message.obj;
               // message.what carries the event id, kept in tuneChannelDVBS next to the program
               // index for the data request in case 120.
               this.outer.tuneChannelDVBS = message.what;
               SdkLog.trace("===== CMD_CH_EPG_DESC_LENGTH eventId = " + this.outer.tuneChannelDVBS + " progIdx = " + this.outer.tuneChannelDVBT);
               DongleConnection text = this.outer.switchChannelDown;
               text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildEpgDescLengthRequest(this.outer.tuneChannelDVBS, this.outer.tuneChannelDVBT), 6);
            } else {
               SdkLog.trace("===== CMD_CH_EPG_DESC_LENGTH : can not be proceed now");
               this.outer.broadcastCallback("CMD_CB_GET_CHEPG_EVENT_XML", "MSG_CHEPG_DESC_XML_ERROR");
            }

            return;
         case 120: {
            SdkLog.trace("===== CMD_CH_EPG_DESC_DATA FOR LENGTH: " + this.outer.tuneChannelByProgIdxAndPid);
            DongleConnection text = this.outer.switchChannelDown;
            // Uses the length in tuneChannelByProgIdxAndPid with the event id and program index
            // stored by case 119, and passes that same length as the size argument.
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildEpgDescDataRequest(this.outer.tuneChannelByProgIdxAndPid, this.outer.tuneChannelDVBS, this.outer.tuneChannelDVBT), this.outer.tuneChannelByProgIdxAndPid);
            return;
         }
         case 121: {
            SdkLog.trace("===== CMD_BOUQUET_LIST_LENGTH");
            DongleConnection text = this.outer.switchChannelDown;
            // Unlike the channel list length in case 101, the bouquet list length always passes 8,
            // whatever the protocol version.
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildBouquetListLengthRequest(), 8);
            return;
         }
         case 122: {
            SdkLog.trace("===== CMD_BOUQUET_LIST_DATA FOR LENGTH: " + this.outer.getSignalStatus);
            DongleConnection text = this.outer.switchChannelDown;
            // Reads its length from getSignalStatus, the same field that the channel list data
            // request in case 102 uses.
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildBouquetListDataRequest(this.outer.getSignalStatus), this.outer.getSignalStatus);
            return;
         }
         case 123: {
            this.outer.tuneChannelATSCVSB8 = message.what;
            SdkLog.trace("===== CMD_BOUQUET_CH_LIST_LENGTH");
            DongleConnection text = this.outer.switchChannelDown;
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[0], new byte[0]), 6);
            return;
         }
         case 124: {
            SdkLog.trace("===== CMD_BOUQUET_CH_LIST_DATA FOR LENGTH: " + this.outer.getSignalStatus);
            DongleConnection text = this.outer.switchChannelDown;
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[0], new byte[0]), this.outer.getSignalStatus);
            return;
         }
         case 125:
            SdkLog.trace("===== CMD_TUNER_DVBS2_SET - " + this.outer.deviceStatus.isSatSetupEnabled() + ", " + this.outer.startAutomaticDVBS2Scan + ", " + this.outer.stopDVBScan);
            // With satellite setup enabled, the DVB-S2 tune command is built from stopDVBScan and
            // five more outer fields.
            if (this.outer.deviceStatus.isSatSetupEnabled()) {
               DongleConnection text = this.outer.switchChannelDown;
               text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildDvbs2TuneCommand(this.outer.stopDVBScan, this.outer.startManualDVBS2Scan, this.outer.setDVBTunerType, this.outer.startOtaDVBTScan, this.outer.setLCNNumber, this.outer.getSignalStatusXml), 2);
            } else if (this.outer.startAutomaticDVBS2Scan.equals("")) {
               DongleConnection text = this.outer.switchChannelDown;
               text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildDvbs2TuneCommand(this.outer.stopDVBScan, this.outer.startManualDVBS2Scan, this.outer.setDVBTunerType, this.outer.startOtaDVBTScan, this.outer.setLCNNumber, this.outer.getSignalStatusXml), 2);
            } else if (this.outer.startAutomaticDVBS2Scan.equals("")) {
               DongleConnection text = this.outer.switchChannelDown;
               text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildDvbs2TuneCommand("", this.outer.startManualDVBS2Scan, this.outer.setDVBTunerType, this.outer.startOtaDVBTScan, this.outer.setLCNNumber, this.outer.getSignalStatusXml), 2);
            } else if (this.outer.startAutomaticDVBS2Scan.equals("")) {
               DongleConnection text = this.outer.switchChannelDown;
               text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildDvbs2TuneCommand("", this.outer.startManualDVBS2Scan, this.outer.setDVBTunerType, this.outer.startOtaDVBTScan, this.outer.setLCNNumber, this.outer.getSignalStatusXml), 2);
            } else if (this.outer.startAutomaticDVBS2Scan.equals("")) {
               DongleConnection text = this.outer.switchChannelDown;
               text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildDvbs2TuneCommand("", this.outer.startManualDVBS2Scan, this.outer.setDVBTunerType, this.outer.startOtaDVBTScan, this.outer.setLCNNumber, this.outer.getSignalStatusXml), 2);
            }

            return;
         case 126: {
            SdkLog.trace("===== CMD_TUNER_DVBS2_SET_LNB");
            DongleConnection text = this.outer.switchChannelDown;
            // The LNB settings come from five outer fields, in the order the builder takes them.
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildLnbCommand(this.outer.getChannelListXml, this.outer.getChannelInfoXml, this.outer.getChannelBouquetListXml, this.outer.getChannelExtendedInfoXml, this.outer.getChannelEpgXml), 2);
            return;
         }
         case 127: {
            SdkLog.trace("===== CMD_TUNER_DVBS2_SET_DISEQC");
            DongleConnection text = this.outer.switchChannelDown;
            // The DiSEqC settings come from six outer fields.
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildDiseqcCommand(this.outer.startAutomaticDVBTScan, this.outer.startAutomaticDVBCScan, this.outer.startOtaDVBCScan, this.outer.startManualDVBCScan, this.outer.startManualDVBTScan, this.outer.startManualIPTVScan), 2);
            return;
         }
         case 128: {
            SdkLog.trace("===== CMD_TUNER_SET_MODE");
            String annexType = this.outer.tuneChannelDVBC;
            // Only these two exact annex strings send a mode command, and any other value sends
            // nothing; a null tuneChannelDVBC makes the String switch throw a
            // NullPointerException.
            switch(annexType) {
            case "TYPE_DVB_C_ANNEX_AC": {
               DongleConnection text = this.outer.switchChannelDown;
               text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildTunerModeCommand(TunerType.DVBCAC), 2);
               break;
            }
            case "TYPE_DVB_C_ANNEX_B": {
               DongleConnection text = this.outer.switchChannelDown;
               text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildTunerModeCommand(TunerType.DVBCB), 2);
               break;
            }
            default:
               break;
            }

            return;
         }
         case 132: {
            SdkLog.trace("===== CMD_TUNER_DVBS2_SET_SATELLITE");
            DongleConnection text = this.outer.switchChannelDown;
            // Sends the satellite settings from four of the fields also passed to the DVB-S2 tune
            // command in case 125.
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildSatelliteCommand(this.outer.startAutomaticDVBS2Scan, this.outer.startManualDVBS2Scan, this.outer.setDVBTunerType, this.outer.startOtaDVBTScan), 2);
            return;
         }
         case 200:
            SdkLog.trace("===== CMD_CAS_MMI_DATA_LENGTH FOR TYPE_1: " + message.what);
            if (this.outer.deviceStatus.getDongleUsbProtocolVersion() == 2) {
               // message.what and arg2 both go into the CAS length request; the size argument is 8
               // on protocol version 2 and 6 otherwise.
               this.outer.switchChannelDown.sendAndReceive(this.outer.casStatusMessages.buildCasLengthRequest(message.what, message.arg2), 8);
            } else {
               this.outer.switchChannelDown.sendAndReceive(this.outer.casStatusMessages.buildCasLengthRequest(message.what, message.arg2), 6);
            }

            return;
         case 201: {
            SdkLog.trace("===== CMD_CAS_MMI_DATA_DATA FOR STATUS TYPE_1: " + message.what + " LENGTH: 0");
            DongleConnection text = this.outer.switchChannelDown;
            // A zero length is used both in the request and as the size argument.
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CasStatusMessages.buildCasDataRequest(message.what, 0), 0);
            return;
         }
         case 208: {
            SdkLog.trace("===== CMD_CAS_SLEEP_MODE: " + message.what);
            // Stream threads are stopped before the sleep command is sent, so no stream is left
            // running while the dongle sleeps.
            this.outer.stopStreamThreads();
            DongleConnection text = this.outer.switchChannelDown;
            // The command ends in message.what cast to one byte plus three zero bytes; for example
            // what = 258 is sent as 0x02, 0, 0, 0.
            byte[] packet = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[0], new byte[0]), new byte[]{(byte)message.what, 0, 0, 0});
            com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(packet);
            SdkLog.trace();
            text.sendAndReceive(packet, 0);
            // After the send, all three flags are set true, which reopens the gate used by cases
            // 103, 105 and 119 and enables the scan and status cases 111 and 112.
            this.outer.getSdkVersion = true;
            this.outer.openCasMainMenu = true;
            this.outer.getSession = true;
            return;
         }
         case 500: {
            SdkLog.trace("===== CMD_PRODUCTION_MODE : " + message.what);
            DongleConnection text = this.outer.switchChannelDown;
            // Same packet layout as the sleep command in case 208, but no stream threads are
            // stopped and no flags change.
            byte[] packet = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[0], new byte[0]), new byte[]{(byte)message.what, 0, 0, 0});
            com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(packet);
            SdkLog.trace();
            text.sendAndReceive(packet, 0);
            return;
         }
         case 501: {
            SdkLog.trace("===== CMD_PRODUCTION_SEND_DATA_BLOCK");
            // Bundle.getInt returns 0 for a missing key, and getByteArray returns null, in which
            // case dataBlock.length throws a NullPointerException.
            int dataType = data.getInt("dataType");
            int dataLength = data.getInt("dataLength");
            byte[] dataBlock = data.getByteArray("dataBlock");
            DongleConnection text = this.outer.switchChannelDown;
            // command header carrying the length of the data block plus 4 in big endian order
            int totalLength = dataLength + 4;
            // For example dataLength = 100 gives totalLength = 104, encoded as 0x00, 0x00, 0x00,
            // 0x68.
            byte[] header = new byte[]{85, 83, 66, 67, -96, -53, 3, 55, (byte)(totalLength >> 24), (byte)(totalLength >> 16), (byte)(totalLength >> 8), (byte)totalLength, 0, 0, 16};
            // Eight bytes: the data type in one byte, three zero bytes, then dataLength as four
            // big-endian bytes.
            byte[] blockHeader = new byte[]{(byte)dataType, 0, 0, 0, (byte)(dataLength >> 24), (byte)(dataLength >> 16), (byte)(dataLength >> 8), (byte)dataLength};
            byte[] packet = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(header, new byte[0]),
                  dataBlock.length != dataLength
                  ? com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(blockHeader, Arrays.copyOfRange(dataBlock, 0, dataLength))
                  : com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(blockHeader, dataBlock));
            com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(packet);
            SdkLog.trace();
            text.sendAndReceive(packet, 0);
            return;
         }
         case 502: {
            SdkLog.trace("===== CMD_PRODUCTION_REPORT");
            DongleConnection text = this.outer.switchChannelDown;
            byte[] packet = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[0], new byte[0]);
            com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(packet);
            SdkLog.trace();
            // The production report passes 67 as the size argument.
            text.sendAndReceive(packet, 67);
            return;
         }
         case 709: {
            SdkLog.trace("===== CMD_REMOVE_CH_LIST ");
            DongleConnection text = this.outer.switchChannelDown;
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[0], new byte[0]), 2);
            return;
         }
         case 712: {
            SdkLog.trace("===== CMD_GET_OTA_FW_INFO");
            DongleConnection text = this.outer.switchChannelDown;
            Bundle result = text.c_(com.torroza.tv.dongle.dvb.sdk.messages.onDongleGetIntegerData.buildOtaFirmwareInfoRequest(), 24);
            // If the result flag is false, nothing is reported through access$22400 at all; only a
            // reply of exactly 24 bytes is parsed.
            if (result.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
               byte[] reply = result.getByteArray("DCM_RES_BUNDLE_KEY_DATA");
               SdkLog.trace(" data: " + com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toHex(reply));
               // the firmware info reply is 24 bytes long, little endian
               if (reply.length == 24) {
                  long packetId = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toInt(reply, 0, 2);
                  // If the first two bytes do not match the expected packet id, the handler
                  // reports -1 with null, the same result as a reply of the wrong length.
                  if (packetId != 64020L) {
                     SdkLog.trace("Wrong packet! - " + String.format("", packetId));
                     onDongleGetIntegerData.access$22400(this.outer, "", -1, null);
                     return;
                  }

                  Bundle info = new Bundle();
                  ByteBuffer buffer = ByteBuffer.wrap(reply, 0, reply.length);
                  buffer.order(ByteOrder.LITTLE_ENDIAN);
                  // Fields are read at fixed byte offsets; single-byte reads are signed, so a byte
                  // 0xFF becomes -1, and 4-byte reads are little endian, so bytes 01 02 00 00 give
                  // 513.
                  long msgType = (long)buffer.get(4);
                  info.putLong("msgType", msgType);
                  // Type 1 holds the minor version at byte 8, the major version at byte 9 and an
                  // int at byte 12; types 2 and 3 hold ints at bytes 8 and 12; any other type
                  // leaves only msgType in the bundle.
                  if (msgType == 1L) {
                     info.putLong("minorVer", (long)buffer.get(8));
                     info.putLong("majorVer", (long)buffer.get(9));
                     info.putLong("", (long)buffer.getInt(12));
                  } else if (msgType == 2L || msgType == 3L) {
                     info.putLong("buildDate", (long)buffer.getInt(8));
                     info.putLong("buildSeqNum", (long)buffer.getInt(12));
                  }

                  // Status 0 marks success here, against -1 on the failure paths above.
                  onDongleGetIntegerData.access$22400(this.outer, "", 0, SdkUtils.G_(info));
               } else {
                  onDongleGetIntegerData.access$22400(this.outer, "", -1, null);
               }
            }

            return;
         }
         case 805: {
            SdkLog.trace("===== CMD_SET_CUSTOMER_VARIATION : " + message.what);
            // message.what is kept in setSatelliteConfig and also stored as the dongle network id
            // in the DongleStatus singleton before the command is sent.
            this.outer.setSatelliteConfig = message.what;
            com.torroza.tv.dongle.dvb.sdk.utils.DongleStatus.getInstance().setDongleNetworkId(this.outer.setSatelliteConfig);
            DongleConnection text = this.outer.switchChannelDown;
            byte[] packet = com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.concat(new byte[0], new byte[0]);
            com.torroza.tv.dongle.dvb.sdk.utils.ByteUtils.toText(packet);
            text.sendAndReceive(packet, 2);
            return;
         }
         case 806: {
            SdkLog.trace("===== CMD_GET_CUSTOMER_VARIATION ");
            DongleConnection text = this.outer.switchChannelDown;
            // The customer variation request passes 7 as the size argument.
            text.sendAndReceive(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildCustomerVariationRequest(), 7);
            return;
         }
         case 807: {
            if (this.outer.getBouquetListXml != 0) {
               this.outer.createStreamTask();
            }

            // message.what carries the service id and goes into the same tuneChannelDVBT field
            // that the program index zaps use.
            this.outer.tuneChannelDVBT = message.what;
            SdkLog.trace("===== ACTION_CHANGE_CHANNEL_BY_SID : " + this.outer.tuneChannelDVBT);
            DongleConnection text = this.outer.switchChannelDown;
            Bundle result = text.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildZapByServiceId(this.outer.tuneChannelDVBT), 4);
            if (result.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
               this.outer.handleChannelChange(result.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
            }

            return;
         }
         case 808: {
            if (this.outer.getBouquetListXml != 0) {
               this.outer.createStreamTask();
            }

            this.outer.tuneChannelDVBT = message.what;
            // obj carries the pid as an Integer; a null or non-Integer obj throws before anything
            // is sent, after the stream task may already have been created.
            this.outer.getIPTVChListVersionXmlString = (Integer) message.obj;
            SdkLog.trace("===== CMD_CHANGE_CHANNEL_BY_PROGIDX_AND_PID : " + this.outer.tuneChannelDVBT + " pid : " + this.outer.getIPTVChListVersionXmlString);
            DongleConnection text = this.outer.switchChannelDown;
            Bundle result = text.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildZapByProgramIndexAndPid(this.outer.tuneChannelDVBT, this.outer.getIPTVChListVersionXmlString), 4);
            if (result.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
               this.outer.handleChannelChange(result.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
            }

            return;
         }
         case 809: {
            if (this.outer.getBouquetListXml != 0) {
               this.outer.createStreamTask();
            }

            this.outer.tuneChannelDVBT = message.what;
            // Same pid handling as case 808, but the zap is made by service id rather than by
            // program index.
            this.outer.getIPTVChListVersionXmlString = (Integer) message.obj;
            SdkLog.trace("===== ACTION_CHANGE_CHANNEL_BY_SID_AND_PID : " + this.outer.tuneChannelDVBT + " pid : " + this.outer.getIPTVChListVersionXmlString);
            DongleConnection text = this.outer.switchChannelDown;
            Bundle result = text.c_(com.torroza.tv.dongle.dvb.sdk.messages.CommandPackets.buildZapByServiceIdAndPid(this.outer.tuneChannelDVBT, this.outer.getIPTVChListVersionXmlString), 4);
            if (result.getBoolean("DCM_RES_BUNDLE_KEY_RESULT")) {
               this.outer.handleChannelChange(result.getByteArray("DCM_RES_BUNDLE_KEY_DATA"));
            }

            return;
         }
         default:
            break;
         }
      }
   }
}
