/*
 * Runs a background service that takes timed playback, recording and blocking commands from two
 * sources and carries them out. One source polls a web API on a fixed schedule; the other is a UDP
 * listener that gets JSON commands prefixed with the device chip ID. Polled commands are tracked
 * in two concurrent maps keyed by ID, are run at their trigger time on the main-thread handler,
 * and have their execution reported back to the server. UDP commands are first validated, with the
 * result sent back to the sender. Each is then saved through AppSettings, often with a paired undo
 * command, and run on a separate single-thread scheduler. Execution either broadcasts to an open
 * player activity or acts directly: it deletes recording files, edits a service blacklist, or
 * launches the player.
 */
package com.android.tv.torroza.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.tv.torroza.TiViConConnectApp;
import com.android.tv.torroza.models.DongleSessionInfo;
import com.android.tv.torroza.ui.channels.model.ChannelCard;
import com.android.tv.torroza.ui.player.VlcVideoPlayerActivity;
import com.android.tv.torroza.utils.AppSettings;
import com.android.tv.torroza.utils.ChannelListManager;
import com.android.tv.torroza.utils.NetworkUtils;
import com.android.tv.torroza.utils.USBUtils;
import com.android.tv.torroza.utils.Utils;
import com.android.tv.torroza.wms.WmsURI;
import com.android.tv.torroza.wms.models.commandsModels.Commands;
import com.android.tv.torroza.wms.models.recordingsModels.Recording;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CommandService extends Service {

  private final boolean DEBUG = false;
  private final String TAG = "CommandService";
  private static final int PORT = 25671;
  /**
   * Bound and read only by the UdpServer thread; onDestroy closes it to unblock a pending receive.
   */
  private DatagramSocket socket;
  /**
   * Loop flag for the UDP thread; it must be true before that thread starts, or the loop exits at
   * once.
   */
  private boolean isRunning;
  /**
   * Created while the service is built on the main thread, so posted work, including polling
   * callbacks and delayed server commands, runs there.
   */
  private final Handler handler = new Handler();

  /**
   * Delay before the first poll (45 s) and the gap between the end of one poll and the start of
   * the next (60 s), in milliseconds.
   */
  private static final int SERVER_CALL_TIME_DELAY = 45000;
  private static final int SERVER_CALL_TIME_INTERVAL = 60000;
  private ScheduledExecutorService mScheduler = null;
  /**
   * Runs UDP-sourced commands at their trigger time; with one thread, two commands due at once run
   * one after the other.
   */
  private final ScheduledExecutorService mCommandScheduler = Executors.newScheduledThreadPool(1);
  private final DongleSessionInfo mDongleSessionInfo = DongleSessionInfo.getInstance();
  /**
   * Server commands received but not yet run, keyed by ID so a command returned by several polls
   * is stored once.
   */
  private final ConcurrentMap<Integer, Commands.Command> commandMap = new ConcurrentHashMap<>();
  /**
   * IDs already handed to execution, either run at once or posted with a delay; this stops the
   * next poll from posting the same command twice while it waits.
   */
  private final ConcurrentMap<Integer, Commands.Command> exeCommandMap = new ConcurrentHashMap<>();
  private final AppSettings mAppSettings = new AppSettings(TiViConConnectApp.getTiViConConnectApp_instance());

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // A freshly created service has no scheduler yet, so this normally builds the single-thread
    // poller.
    if (this.mScheduler != null) {
      this.mScheduler.shutdownNow();
    } else {
      this.mScheduler = Executors.newScheduledThreadPool(1);
    }

    // Fixed delay rather than fixed rate, so a slow run pushes the next one back instead of
    // overlapping it.
    this.mScheduler.scheduleWithFixedDelay(new CommandsTimer(),
                                           SERVER_CALL_TIME_DELAY,
                                           SERVER_CALL_TIME_INTERVAL,
                                           TimeUnit.MILLISECONDS);

    isRunning = true;
    // The UDP listener blocks on receive, so it gets its own thread instead of the main one.
    new Thread(new UdpServer()).start();
    // Listens for in-app broadcasts that ask to reschedule the saved commands; unregistered in
    // onDestroy.
    LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                                                             new IntentFilter("COMMAND_SERVICE"));
  }

  @Override
  public void onDestroy() {
    Log("onDestroy");
    super.onDestroy();

    if (this.mScheduler != null) {
      this.mScheduler.shutdownNow();
    }

    if (!mCommandScheduler.isShutdown()) {
      mCommandScheduler.shutdown();
    }

    // Clearing the flag alone would not stop a thread blocked in receive; closing the socket makes
    // receive throw, which ends the loop.
    isRunning = false;
    if (socket != null && !socket.isClosed()) {
      socket.close();
    }
    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
  }

  /**
   * Used only as a Runnable for the scheduler; it hops to the main handler so the poll and its map
   * updates start on the main thread.
   */
  private class CommandsTimer extends TimerTask {

    @Override
    public void run() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          checkForCommands();
        }
      });
    }
  }

  /**
   * Asks the API for commands for this chip ID. New ones are merged into commandMap on the main
   * thread, and after completion every pending command is scheduled. An error only logs, so
   * nothing new is scheduled in that round.
   */
  private void checkForCommands() {
    HashMap<String, String> parameters = new HashMap<>();

    String dongleChipId = mDongleSessionInfo.getDongleChipId();
    parameters.put("dongle_chip_id", dongleChipId);

    String wmsAuthorization = WmsURI.getWmsApiKey();

    TiViConConnectApp.getWmsApiService()
                     .getCommands(wmsAuthorization, parameters)
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribeOn(Schedulers.io())
                     .subscribe(new Observer<Commands>() {
                       @Override
                       public void onSubscribe(Disposable d) {
                         Log("onSubscribe");
                       }

                       @Override
                       public void onNext(Commands value) {
                         Log("onNext:" + value.toString());
                         // An empty list leaves the maps unchanged, but onComplete still runs, so
                         // commands already pending are rechecked.
                         if (!value.getCommands().isEmpty()) {
                           addCommandToMap(value);
                         }
                       }

                       @Override
                       public void onError(Throwable e) {
                         Log("onError: " + e.getMessage());
                       }

                       @Override
                       public void onComplete() {
                         Log("onComplete");
                         startExecutingCommands();
                       }
                     });
  }

  private void addCommandToMap(Commands commands) {
    for (Commands.Command command : commands.getCommands()) {
      // Keeps the first copy of a command; later polls returning the same ID do not replace its
      // fields.
      if (!commandMap.containsKey(command.getId())) {
        Log("Adding new command to task list : " + command);
        commandMap.put(command.getId(), command);
      } else {
        Log("Command already exist. Skipping");
      }
    }
  }

  /**
   * Reports a server command as executed, sending the chip ID, the command ID and the execution
   * time in Unix seconds. The result is only logged.
   */
  private void setCmdStatus(Commands.Command command) {
    HashMap<String, String> parameters = new HashMap<>();

    String dongleChipId = mDongleSessionInfo.getDongleChipId();
    parameters.put("dongle_chip_id", dongleChipId);
    parameters.put("command_id", String.valueOf(command.getId()));
    parameters.put("execution_time", String.valueOf(System.currentTimeMillis() / 1000));

    String wmsAuthorization = WmsURI.getWmsApiKey();
    TiViConConnectApp.getWmsApiService()
                     .setCommandStatus(wmsAuthorization, parameters)
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribeOn(Schedulers.io())
                     .subscribe(new Observer<Object>() {
                       @Override
                       public void onSubscribe(Disposable d) {
                         Log("onSubscribe");
                       }

                       @Override
                       public void onNext(Object object) {
                         Log("onNext" + object.toString());
                       }

                       @Override
                       public void onError(Throwable e) {
                         Log("onError" + e.getMessage());
                       }

                       @Override
                       public void onComplete() {
                         Log("onComplete");
                       }
                     });
  }

  /**
   * Trigger times are Unix seconds. For example, trigger 1000 with now 940 gives a delay of 60,
   * which is posted as 60000 ms; a trigger at or before now runs at once. Commands whose IDs are
   * already in exeCommandMap are skipped.
   */
  public void startExecutingCommands() {
    if (!commandMap.isEmpty()) {
      for (Commands.Command command : commandMap.values()) {
        long currentTime = System.currentTimeMillis() / 1000;
        long scheduledTime = command.getTriggerTime();
        long delay = scheduledTime - currentTime;
        if (!exeCommandMap.containsKey(command.getId())) {
          Log("Adding new command to exec list : " + command);
          exeCommandMap.put(command.getId(), command);
          // An immediate run removes the command from both maps while this loop iterates;
          // ConcurrentHashMap views allow that without an exception.
          if (delay <= 0) {
            executeCommand(command, false);
          } else {
            handler.postDelayed(() -> executeCommand(command, false), delay * 1000);
          }
        }
      }
    }
  }

  // Commands fetched from the server (isLocalCommand == false) get their execution status reported back.
  private void executeCommand(Commands.Command command, boolean isLocalCommand) {
    // Server commands pass false and are cleaned up at the end; UDP-scheduled ones pass true and
    // are cleaned up by scheduleCommand's saved-command removal instead.
    if (command == null) {
      Log("Command is null, cannot execute.");
      return;
    }
    // An ID of 0 is rejected before any action, so such a command is neither run nor reported.
    if (command.getId() == 0) {
      Log("Command has ID, cannot execute.");
      return;
    }
    Log("Executing command: (ID: " + command.getId() + ")");

    // The player is open, so most commands are forwarded to it as broadcasts. Deletion is done
    // here, and blacklist changes are made here before being forwarded too.
    if (ReminderService.isVlcActive) {
      Log("VLCVideoActivity is open, let's just send command");
      String command_cmd = command.getCommand();
      if (command_cmd == null) {
        Log("Command string is null, cannot execute.");
        return;
      }

      switch (command_cmd) {
        case "START_PLAYBACK":
          sendMessage("CMD_PLAYER_START_PLAYBACK", command);
          break;
        case "DELETE_RECORDING":
          // Looks up the recording by UUID in the list from USBUtils and deletes its files from
          // the DVR location; an unknown UUID does nothing.
          if (command.getPayload() != null && command.getPayload().getRecording_uuid() != null) {
            Recording recording =
                USBUtils.getRecordingList().getRecordingByUuid(command.getPayload().getRecording_uuid());
            if (recording != null) {
              USBUtils.deleteFilesWithExtensions(USBUtils.getDVRLocation(), recording.getRecFilename());
            }
          }
          break;
        case "STOP_PLAYBACK":
          sendMessage("CMD_PLAYER_STOP_PLAYBACK", command);
          break;
        case "CH_UP":
          sendMessage("CMD_PLAYER_CH_UP", command);
          break;
        case "CH_DOWN":
          sendMessage("CMD_PLAYER_CH_DOWN", command);
          break;
        case "BLOCK_PLAYBACK":
          // A service ID of 0 counts as absent, so the blacklist stays unchanged but the player is
          // still told.
          if (command.getPayload() != null && command.getPayload().getServiceId() != 0) {
            mAppSettings.addServiceIdToBlackList(command.getPayload().getServiceId());
          }
          sendMessage("CMD_PLAYER_BLOCK_PLAYBACK", command);
          break;
        case "ALLOW_PLAYBACK":
          if (command.getPayload() != null && command.getPayload().getServiceId() != 0) {
            mAppSettings.removeServiceIdToBlackList(command.getPayload().getServiceId());
          }
          sendMessage("CMD_PLAYER_ALLOW_PLAYBACK", command);
          break;
        case "FORCE_CH_SWITCH":
          sendMessage("CMD_PLAYER_FORCE_CH_SWITCH", command);
          break;
        case "FORCE_RECORD_EVENT":
          sendMessage("CMD_PLAYER_FORCE_RECORD_EVENT_START", command);
          break;
        case "FORCE_RECORD_EVENT_STOP":
          sendMessage("CMD_PLAYER_FORCE_RECORD_EVENT_STOP", command);
          break;
        default:
          Log("Unknown command: " + command_cmd);
          break;
      }
    } else {
      // With no player open, commands are matched by substring, checked in this order: delete,
      // then block, then allow. Anything else opens the player with the command attached.
      Log("VLCVideoActivity is not opened, sending command " + command);
      // contains is used here, not an exact match, so any command text holding DELETE_RECORDING
      // takes this branch.
      if (command.getCommand() != null && command.getCommand().contains("DELETE_RECORDING")) {
        if (command.getPayload() != null && command.getPayload().getRecording_uuid() != null) {
          Recording recording =
              USBUtils.getRecordingList().getRecordingByUuid(command.getPayload().getRecording_uuid());
          if (recording != null) {
            USBUtils.deleteFilesWithExtensions(USBUtils.getDVRLocation(), recording.getRecFilename());
          }
        }
      } else if (command.getCommand() != null && command.getCommand().contains("BLOCK_PLAYBACK")) {
        if (command.getPayload() != null && command.getPayload().getServiceId() != 0) {
          mAppSettings.addServiceIdToBlackList(command.getPayload().getServiceId());
        }
      } else if (command.getCommand() != null && command.getCommand().contains("ALLOW_PLAYBACK")) {
        if (command.getPayload() != null && command.getPayload().getServiceId() != 0) {
          mAppSettings.removeServiceIdToBlackList(command.getPayload().getServiceId());
        }
      } else {
        // NEW_TASK is needed because a Service has no activity task; SINGLE_TOP reuses a player
        // already on top instead of stacking another.
        Intent intent = new Intent(TiViConConnectApp.getTiViConConnectApp_instance(), VlcVideoPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Passes the channel card for the payload's service ID when the channel list has it, so
        // the player can start on that channel.
        if (command.getPayload() != null && command.getPayload().getServiceId() != 0) {
          ChannelCard channelCard = ChannelListManager.getInstance().getChannelByServiceId(command.getPayload()
                                                                                                  .getServiceId());
          if (channelCard != null) {
            intent.putExtra("VLC_CURRENT_CHANNEL", channelCard);
          }
        }
        intent.putExtra("VLC_EXE_COMMAND", command);
        startActivity(intent);
      }
    }

    // Only server commands are removed from both maps and reported; removal lets a later poll with
    // the same ID be scheduled again.
    if (!isLocalCommand) {
      commandMap.remove(command.getId());
      exeCommandMap.remove(command.getId());
      setCmdStatus(command);
    }
  }

  /**
   * Every player-bound command goes out on the same action; the CMD extra picks the operation, and
   * the full command travels with it.
   */
  private void sendMessage(String message, Commands.Command command) {
    Intent mIntent = new Intent("CMD_VIDEO_PLAYER_MENU");
    mIntent.putExtra("CMD", message);
    mIntent.putExtra("VLC_EXE_COMMAND", command);
    Utils.sendLocalAppBroadCast(mIntent);
  }

  private class UdpServer implements Runnable {
    @Override
    public void run() {
      try {
        socket = new DatagramSocket(PORT);
        // Datagrams longer than 1024 bytes are cut to the buffer size. The buffer is reused, so
        // the text is copied into a String before the next receive.
        byte[] buffer = new byte[1024];
        while (isRunning) {
          DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
          socket.receive(packet);
          String received = new String(packet.getData(), 0, packet.getLength());
          Log("\nReceived message: " + received);

          // Validation always produces a reply. The command is carried out only if that reply
          // holds no ERROR and no HELLO_DISCOVERY. The reply also echoes the received text, so a
          // message containing either word in its own body is never run.
          String response = validateCmd(received);
          if (!response.contains("ERROR") && !response.contains("HELLO_DISCOVERY")) {
            processUdpMessage(received);
          }

          // The reply goes back to the sender's address and port, so a client can read the
          // validation result or the device info.
          byte[] sendData = response.getBytes();
          InetAddress clientAddress = packet.getAddress();
          int clientPort = packet.getPort();
          DatagramPacket responsePacket = new DatagramPacket(sendData, sendData.length, clientAddress, clientPort);
          socket.send(responsePacket);
          Log("\nResponse sent to " + clientAddress + ":" + clientPort);
        }
      } catch (SocketException e) {
        Log("SocketException: " + e.getMessage());
      } catch (IOException e) {
        Log("IOException: " + e.getMessage());
      } finally {
        if (socket != null && !socket.isClosed()) {
          socket.close();
        }
      }
    }
  }

  /**
   * Expects "<chipId>:msg:<json>", where the chip ID must equal this device's. The parsed command
   * and any paired follow-up are saved and scheduled. Any exception during parsing or pairing
   * drops the whole message.
   */
  private void processUdpMessage(String udpMessage) {
    Log(udpMessage);

    String dongleChipId = mDongleSessionInfo.getDongleChipId();

    Commands.Command mCommand;
    Commands.Command mCommand2 = new Commands.Command();

    String[] parts = udpMessage.split(":msg:");
    if (parts.length == 2 && parts[0].equals(dongleChipId)) {
      String jsonMessage = parts[1];
      try {
        Gson gson = new Gson();
        mCommand = gson.fromJson(jsonMessage, Commands.Command.class);

        // A playback start gets a STOP_PLAYBACK paired with it. For example, trigger 1000 and
        // duration 300 give a stop at 1300. A null duration throws on unboxing, so nothing from
        // this message is scheduled.
        if (mCommand.getCommand().contains("START_PLAYBACK")) {
          mCommand2 = new Commands.Command();
          mCommand2.setId(Utils.generate8DigitInteger());
          mCommand2.setCommand("STOP_PLAYBACK");
          int duration = mCommand.getPayload().getDuration();
          mCommand2.setTriggerTime(mCommand.getTriggerTime() + duration);
          mAppSettings.saveCommand(mCommand2);
          scheduleCommand(mCommand2);
        } else if (mCommand.getCommand().contains("FORCE_RECORD_EVENT")) {
          mCommand.setTriggerTime(mCommand.getPayload().getRecordStart());
          mCommand2 = new Commands.Command();
          mCommand2.setId(Utils.generate8DigitInteger());
          mCommand2.setCommand("FORCE_RECORD_EVENT_STOP");
          mCommand2.setTriggerTime(mCommand.getPayload().getRecordStop());
          mAppSettings.saveCommand(mCommand2);
          scheduleCommand(mCommand2);
        } else if (mCommand.getCommand().contains("BLOCK_PLAYBACK")) {
          mCommand2 = new Commands.Command();
          mCommand2.setId(Utils.generate8DigitInteger());
          mCommand2.setCommand("ALLOW_PLAYBACK");
          mCommand2.setPayload(mCommand.getPayload());
          int duration = mCommand.getPayload().getDuration();
          mCommand2.setTriggerTime(mCommand.getTriggerTime() + duration);
          mAppSettings.saveCommand(mCommand2);
          scheduleCommand(mCommand2);
        }

        Log("CMD = " + mCommand2.toString());
        Log("mCommand = " + mCommand.toString());
        // The main command is saved after its follow-up, so both are persisted and can be
        // rescheduled by a later refresh broadcast.
        mAppSettings.saveCommand(mCommand);
        scheduleCommand(mCommand);
      } catch (Exception e) {
        e.printStackTrace();
        Log("Seems wrong Json format. Skipping");
      }
    } else {
      Log("This message does not belong to that STB");
    }
  }

  /**
   * Works in Unix seconds. Trigger 0 runs at once on the calling thread. A past trigger is
   * discarded. A future one runs later on mCommandScheduler; for example, trigger 1300 with now
   * 1000 waits 300 s. In every case the saved copy is removed once the command is run or dropped.
   */
  public void scheduleCommand(Commands.Command command) {
    Log("scheduleCommand: " + command.toString() + "\n");
    boolean isLocalCommand = true;
    if (command.getTriggerTime() == 0) {
      executeCommand(command, isLocalCommand);
      mAppSettings.removeCommandById(command.getId());
    } else {
      long scheduledTime = command.getTriggerTime();
      long currentTime = System.currentTimeMillis() / 1000;
      long delay = scheduledTime - currentTime;
      Log("scheduleCommand: currentTime = " + currentTime + " scheduledTime = " + scheduledTime + " delay = " + delay);

      // Past commands are dropped rather than run late, which also clears stale entries left in
      // storage.
      if (delay <= 0) {
        Log("Scheduled time is in the past. Command will not be scheduled.");
        mAppSettings.removeCommandById(command.getId());
      } else {
        Log("Command scheduled to run in " + delay + " seconds.");
        mCommandScheduler.schedule(() -> {
          Log("Executing command: " + command.getId());
          // Runs on the scheduler's worker thread, not the main thread, unlike server commands
          // posted through the handler.
          executeCommand(command, isLocalCommand);
          mAppSettings.removeCommandById(command.getId());
        }, delay, TimeUnit.SECONDS); // Execute after delay
      }
    }
  }

  /**
   * Used on a refresh broadcast; each saved command is run, pruned or scheduled by its trigger
   * time.
   */
  public void scheduleAllCommands(List<Commands.Command> commandList) {
    for (Commands.Command command : commandList) {
      scheduleCommand(command);
    }
  }

  /**
   * Builds the reply text, starting with an echo of the message. ERROR lines mark checks that
   * failed. A JSON parse failure for this chip only logs and adds no error. A message without
   * ":msg:" fails on parts[1] and is answered "Unknown command !".
   */
  private String validateCmd(String udpMsg) {
    StringBuilder returnData = new StringBuilder("Command received: " + udpMsg + "\n");

    String dongleChipId = mDongleSessionInfo.getDongleChipId();
    Commands.Command mCommand;

    String[] parts = udpMsg.split(":msg:");
    if (parts.length == 2 && parts[0].equals(dongleChipId)) {
      String jsonMessage = parts[1];
      try {
        Gson gson = new Gson();
        mCommand = gson.fromJson(jsonMessage, Commands.Command.class);
        validateCommand(mCommand, returnData);
      } catch (Exception e) {
        e.printStackTrace();
        Log("Seems wrong Json format. Skipping");
      }
    } else {
      // Messages for another chip, or with no matching prefix, are still parsed so that discovery
      // requests from any sender get the device info.
      try {
        Commands.Command command;
        String jsonMessage = parts[1];
        Gson gson = new Gson();
        command = gson.fromJson(jsonMessage, Commands.Command.class);
        if (command.getCommand().contains("HELLO_DISCOVERY")) {
          returnData.append(getStbInfo());
        } else {
          returnData.append("\nThis message does not belong to that STB !");
        }
      } catch (Exception e) {
        returnData.append("\nUnknown command !");
      }
    }
    return returnData.toString();
  }

  private void validateCommand(Commands.Command mCommand, StringBuilder returnData) {
    String command = mCommand.getCommand();
    // Stays -1 when the payload is absent, and that value is then checked against the channel
    // list.
    int serviceId = -1;

    if (mCommand.getPayload() != null) {
      serviceId = mCommand.getPayload().getServiceId();
    }

    // Checks use substring matching and are not exclusive, so a single command text can trigger
    // several checks and append several errors.
    if (command.contains("HELLO_DISCOVERY")) {
      returnData.append(getStbInfo());
    }
    if (command.contains("FORCE_CH_SWITCH")
        || command.contains("START_PLAYBACK")
        || command.contains("FORCE_RECORD_EVENT")
        || command.contains("BLOCK_PLAYBACK")) {
      validateServiceId(serviceId, returnData);
    }
    if (command.contains("START_PLAYBACK") || command.contains("BLOCK_PLAYBACK")) {
      validateTriggerTime(mCommand, returnData);
      validateDuration(mCommand, returnData);
    } else if (command.contains("FORCE_RECORD_EVENT")) {
      validateRecordStartStop(mCommand, returnData);
    }
  }

  private void validateServiceId(int serviceId, StringBuilder returnData) {
    ChannelCard channelCard = ChannelListManager.getInstance().getChannelByServiceId(serviceId);
    if (channelCard == null) {
      returnData.append("\nERROR: Service ID: ").append(serviceId).append(" does not exist in channel list");
    }
  }

  /**
   * Only 0 is rejected; a trigger time already in the past passes here and is dropped later by
   * scheduleCommand.
   */
  private void validateTriggerTime(Commands.Command mCommand, StringBuilder returnData) {
    if (mCommand.getTriggerTime() == 0) {
      returnData.append("\nERROR: trigger_time param is 0 msec");
    }
  }

  private void validateDuration(Commands.Command mCommand, StringBuilder returnData) {
    if (mCommand.getPayload().getDuration() == null) {
      returnData.append("\nERROR: duration param is null");
    }
  }

  private void validateRecordStartStop(Commands.Command mCommand, StringBuilder returnData) {
    if (mCommand.getPayload().getRecordStart() == null) {
      returnData.append("\nERROR: record_start param is null");
    }
    if (mCommand.getPayload().getRecordStop() == null) {
      returnData.append("\nERROR: record_stop param is null");
    }
  }

  /**
   * Builds a small JSON object by hand, putting "Unknown" in place of any null value. The date is
   * local time in ISO-8601 form with no zone offset.
   */
  private String getStbInfo() {
    String stbChipId = "Unknown";
    String chipId = mDongleSessionInfo.getDongleChipId();
    if (chipId != null) {
      stbChipId = mDongleSessionInfo.getDongleChipId();
    }

    String tunerSwInfo = "Unknown";
    String swVersion = mDongleSessionInfo.getDongleSwVersion();
    if (swVersion != null) {
      tunerSwInfo = mDongleSessionInfo.getDongleSwVersion();
    }

    String tunerSwBuild = "Unknown";
    String swBuildDate = mDongleSessionInfo.getDongleSwBuildDate();
    if (swBuildDate != null) {
      tunerSwBuild = mDongleSessionInfo.getDongleSwBuildDate();
    }

    String deviceInfo = "Unknown";
    String fingerPrint = Build.FINGERPRINT;
    if (fingerPrint != null) {
      deviceInfo = fingerPrint;
    }

    String ipAssignment = "Unknown";
    String ipAssignmentStatus = NetworkUtils.checkIpAssignment();
    if (ipAssignmentStatus != null) {
      ipAssignment = ipAssignmentStatus;
    }

    String dateTime = LocalDateTime.now().toString();  // Get current date and time in ISO format

    // Constructing the output string
    StringBuilder sb = new StringBuilder();
    sb.append("{\n");
    sb.append("  ").append("\"stb_chip_id\": \"").append(escapeJson(stbChipId)).append("\",\n");
    sb.append("  ").append("\"tuner_sw_info\": \"").append(escapeJson(tunerSwInfo)).append("\",\n");
    sb.append("  ").append("\"tuner_sw_build_info\": \"").append(escapeJson(tunerSwBuild)).append("\",\n");
    sb.append("  ").append("\"device_info\": \"").append(escapeJson(deviceInfo)).append("\",\n");
    sb.append("  ").append("\"apk_version\": \"").append(escapeJson("3.M20241227.0-rev-ab445e7a1")).append("\",\n");
    sb.append("  ").append("\"ipAssignment\": \"").append(escapeJson(ipAssignment)).append("\",\n");
    sb.append("  ").append("\"date\": \"").append(escapeJson(dateTime)).append("\"\n");
    sb.append("}");

    return sb.toString();
  }

  // JSON escaping method to handle special characters
  private String escapeJson(String str) {
    return str.replace("\"", "\\\"")
              .replace("\n", "\\n")
              .replace("\r", "\\r");
  }

  /**
   * Registered for the COMMAND_SERVICE action; a CMD extra containing REFRESH_SCHEDULE_CMD reloads
   * and reschedules all saved commands.
   */
  private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String CMD = intent.getStringExtra("CMD");
      if (CMD != null) {
        if (CMD.contains("REFRESH_SCHEDULE_CMD")) {
          scheduleAllCommands(mAppSettings.getSavedCommands());
        }
      }
    }
  };

  /**
   * Writes to logcat only when DEBUG is true; with DEBUG false as declared, every call does
   * nothing.
   */
  private void Log(final String message) {
    if (DEBUG) {
      Log.d(TAG, message);
    }
  }
}
