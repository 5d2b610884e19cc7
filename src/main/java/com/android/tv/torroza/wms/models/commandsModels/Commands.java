/*
 * Gson models for the reply that lists remote commands for the dongle, where each Command holds an
 * id, a command name, a trigger time and a Payload of parameters. Command and Payload implement
 * Parcelable so they can travel in an Intent. Each parcel constructor reads its fields in the same
 * order that writeToParcel writes them, so changing one order without the other shifts every later
 * field.
 */
package com.android.tv.torroza.wms.models.commandsModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of WMS dongles/commands: the remote commands waiting for this dongle. A single Command
 * also arrives as JSON over UDP (CommandService) and is saved in AppSettings.
 */
public class Commands {

    /**
     * Null when the JSON has no "commands" key; getCommands hides that from callers.
     */
    @SerializedName("commands")
    @Expose
    private List<Command> commands;

    /**
     * Never null: a reply without "commands" gives an empty list.
     */
    public List<Command> getCommands() {
        // The fallback is a fresh list on each call, so anything added to it is not kept.
        return commands != null ? commands : new ArrayList<>();
    }

    @Override
    public String toString() {
        return "Commands{" +
                "commands=" + commands +
                '}';
    }

    /**
     * One command. Parcelable, because it travels to VlcVideoPlayerActivity as the extra
     * "VLC_EXE_COMMAND".
     */
    public static class Command implements Parcelable {

        /**
         * Primitive, so Gson leaves it 0 when the key is missing.
         */
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("command")
        @Expose
        private String command;
        /**
         * Epoch seconds; 0 means run at once.
         */
        @SerializedName("trigger_time")
        @Expose
        private long triggerTime;
        /**
         * May be null; writeParcelable and readParcelable carry a null marker for it.
         */
        @SerializedName("payload")
        @Expose
        private Payload payload;

        /**
         * No-arg constructor for Gson and for building a command in code through the setters.
         */
        public Command() {
        }

        /**
         * Reads in write order: int id, string command, long trigger time, then the payload
         * through Payload's class loader.
         */
        protected Command(Parcel in) {
            id = in.readInt();
            command = in.readString();
            triggerTime = in.readLong();
            payload = in.readParcelable(Payload.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(command);
            dest.writeLong(triggerTime);
            // The flags pass through so the nested payload is written with the same parcel flags.
            dest.writeParcelable(payload, flags);
        }

        @Override
        public int describeContents() {
            // No file descriptors are carried, so the content mask is 0.
            return 0;
        }

        /**
         * Parcelable needs this static CREATOR to rebuild a command from a parcel and to create
         * typed arrays.
         */
        public static final Creator<Command> CREATOR = new Creator<Command>() {
            @Override
            public Command createFromParcel(Parcel in) {
                return new Command(in);
            }

            @Override
            public Command[] newArray(int size) {
                return new Command[size];
            }
        };

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public long getTriggerTime() {
            return triggerTime;
        }

        public void setTriggerTime(long triggerTime) {
            this.triggerTime = triggerTime;
        }

        public Payload getPayload() {
            return payload;
        }

        public void setPayload(Payload payload) {
            this.payload = payload;
        }

        @Override
        public String toString() {
            return "Command{" +
                    "id=" + id +
                    ", command='" + command + '\'' +
                    ", triggerTime=" + triggerTime +
                    ", payload=" + payload +
                    '}';
        }
    }

    /**
     * Parameters of a command. The boxed values stay null when the JSON leaves them out, which
     * CommandService reports as a missing parameter.
     */
    public static class Payload implements Parcelable {

        /**
         * Primitive, so a missing "service_id" reads as 0 and cannot be told apart from an id of
         * 0.
         */
        @SerializedName("service_id")
        @Expose
        private int serviceId;
        /**
         * Seconds.
         */
        @SerializedName("duration")
        @Expose
        private Integer duration;
        /**
         * Epoch seconds.
         */
        @SerializedName("record_start")
        @Expose
        private Integer recordStart;
        @SerializedName("record_stop")
        @Expose
        private Integer recordStop;
        /**
         * Kept under its JSON name; writeString and readString carry a null value through a
         * parcel.
         */
        @SerializedName("recording_uuid")
        @Expose
        private String recording_uuid;

        public Payload() {
        }

        /**
         * Order must match writeToParcel: serviceId, duration, recordStart, recordStop,
         * recording_uuid.
         */
        protected Payload(Parcel in) {
            serviceId = in.readInt();
            // readValue and writeValue tag each value with its type, so a null Integer survives
            // the round trip, where readInt would have turned it into 0.
            duration = (Integer) in.readValue(Integer.class.getClassLoader());
            recordStart = (Integer) in.readValue(Integer.class.getClassLoader());
            recordStop = (Integer) in.readValue(Integer.class.getClassLoader());
            recording_uuid = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(serviceId);
            dest.writeValue(duration);
            dest.writeValue(recordStart);
            dest.writeValue(recordStop);
            dest.writeString(recording_uuid);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Rebuilds a Payload through the protected parcel constructor; needed by readParcelable in
         * Command.
         */
        public static final Creator<Payload> CREATOR = new Creator<Payload>() {
            @Override
            public Payload createFromParcel(Parcel in) {
                return new Payload(in);
            }

            @Override
            public Payload[] newArray(int size) {
                return new Payload[size];
            }
        };

        public int getServiceId() {
            return serviceId;
        }

        public Integer getDuration() {
            return duration;
        }

        public Integer getRecordStart() {
            return recordStart;
        }

        public Integer getRecordStop() {
            return recordStop;
        }

        public String getRecording_uuid() {
            return recording_uuid;
        }

        @Override
        public String toString() {
            return "Payload{" +
                    "serviceId=" + serviceId +
                    ", duration=" + duration +
                    ", recordStart=" + recordStart +
                    ", recordStop=" + recordStop +
                    ", recording_uuid='" + recording_uuid + '\'' +
                    '}';
        }
    }
}
