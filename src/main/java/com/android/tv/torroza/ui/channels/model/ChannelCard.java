/*
 * Holds one channel's display data and tuning or stream parameters, and moves it between
 * components in two ways: Gson reads and writes the annotated fields under their JSON keys, and
 * Android's Parcel mechanism carries every field, including directTune. Parceling depends on a
 * fixed order: the Parcel constructor reads fields in exactly the order writeToParcel writes them.
 * That order differs from the order the fields are declared in. Two cards count as equal when only
 * their name and channel number match, and hashCode follows the same rule, so sets and maps treat
 * such cards as one entry.
 */
package com.android.tv.torroza.ui.channels.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.tv.torroza.ui.models.CardModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ChannelCard extends CardModel implements Parcelable {

    @Expose
    @SerializedName("channelNumber")
    private int channelNumber = 1;

    @Expose
    @SerializedName("chName")
    private String chName = "";

    @Expose
    @SerializedName("channelCategory")
    private String channelCategory = "TV";

    @Expose
    @SerializedName("channelDescription")
    private String channelDescription = "";

    @Expose
    @SerializedName("channelLogoResourcesId")
    private int channelLogoResourcesId = 0;

    @Expose
    @SerializedName("chLogo")
    private String chLogo = "";

    /**
     * The JSON key here is chType rather than channelType, so JSON that uses the Java name will
     * not set this field.
     */
    @Expose
    @SerializedName("chType")
    private String channelType = "TV";

    @Expose
    @SerializedName("sId")
    private int sId = 0;

    @Expose
    @SerializedName("tpId")
    private int tpId = 0;

    @Expose
    @SerializedName("progIdx")
    private int progIdx = 0;

    @Expose
    @SerializedName("freq")
    private int freq = 0;

    @Expose
    @SerializedName("lcn")
    private int lcn = 0;

    /**
     * isFta, isFav and isParental are stored as ints, not booleans, with defaults 1, 0 and 0, so
     * code reading them must compare numbers.
     */
    @Expose
    @SerializedName("isFta")
    private int isFta = 1;

    @Expose
    @SerializedName("isFav")
    private int isFav = 0;

    @Expose
    @SerializedName("isParental")
    private int isParental = 0;

    @Expose
    @SerializedName("v_pid")
    private int v_pid = 0;

    @Expose
    @SerializedName("a_pid")
    private int a_pid = 0;

    @Expose
    @SerializedName("p_pid")
    private int p_pid = 0;

    @Expose
    @SerializedName("ip")
    private String ip = "";

    @Expose
    @SerializedName("ipPort")
    private int ipPort = 0;

    @Expose
    @SerializedName("qam")
    private int qam = 0;

    @Expose
    @SerializedName("sym")
    private int sym = 0;

    @Expose
    @SerializedName("bw")
    private int bw = 0;

    @Expose
    @SerializedName("tvContractProgramId")
    private long tvContractProgramId = 0;

    @Expose
    @SerializedName("pol")
    private String pol = ""; // 수평/수직 유무

    @Expose
    @SerializedName("satPos")
    private String satPos = "";

    @Expose
    @SerializedName("lnb")
    private int lnb = 2;

    @Expose
    @SerializedName("diseqc11")
    private int diseqc11 = 0; // Diseqc 1.1 Type

    @Expose
    @SerializedName("satLongitude")
    private int satLongitude = 0; // 경도

    @Expose
    @SerializedName("signalKhz")
    private String signalKhz = "";

    @Expose
    @SerializedName("ottUrl")
    private String ottUrl = "";

    @Expose
    @SerializedName("is_dynamic_url")
    private int is_dynamic_url = 0; // 0 기본값, 1이면 동적 URL

    @Expose
    @SerializedName("dishChannelId")
    private String dishChannelId = "";

    @Expose
    @SerializedName("genre")
    private String genre = "";    

    private boolean directTune = true;

    @Expose
    @SerializedName("tunerType")
    private String tunerType;


    /**
     * Android's Parcelable contract requires this static CREATOR. It rebuilds a card through the
     * Parcel constructor, and newArray only allocates an array of nulls of the requested size.
     */
    public static final Creator<ChannelCard> CREATOR = new Creator<ChannelCard>() {
        @Override
        public ChannelCard createFromParcel(Parcel in) {
            return new ChannelCard(in);
        }

        @Override
        public ChannelCard[] newArray(int size) {
            return new ChannelCard[size];
        }
    };

    public ChannelCard() {}

    /**
     * Reads fields back in the same order and with the same types that writeToParcel uses. Parcel
     * data has no field names, so reading ottUrl before ipPort, for example, would give every
     * later field the wrong value. A new field must be added at the same position in both methods.
     */
    protected ChannelCard(Parcel in) {
        channelNumber = in.readInt();
        chName = in.readString();
        channelCategory = in.readString();
        channelDescription = in.readString();
        channelLogoResourcesId = in.readInt();
        chLogo = in.readString();
        channelType = in.readString();
        sId = in.readInt();
        tpId = in.readInt();
        progIdx = in.readInt();
        freq = in.readInt();
        lcn = in.readInt();
        isFta = in.readInt();
        isFav = in.readInt();
        isParental = in.readInt();
        v_pid = in.readInt();
        a_pid = in.readInt();
        p_pid = in.readInt();
        ip = in.readString();
        ipPort = in.readInt();
        ottUrl = in.readString();
        qam = in.readInt();
        sym = in.readInt();
        bw = in.readInt();
        pol = in.readString();
        // This field is read with readLong to match writeLong. Reading it as an int would take
        // only part of its bytes and shift every field after it.
        tvContractProgramId = in.readLong();
        tunerType = in.readString();
        satPos = in.readString();
        signalKhz = in.readString();
        lnb = in.readInt();
        diseqc11 = in.readInt();
        satLongitude = in.readInt();
        is_dynamic_url = in.readInt();
        dishChannelId = in.readString();
        genre = in.readString();
        directTune = in.readByte() != 0; // Boolean 필드 읽기 (0이면 false, 나머지는 true)

    }

    /**
     * Writes only the fields declared in this class. Each value goes in as its Parcel type: int,
     * String, long, and a final byte for directTune. The order here is the contract the Parcel
     * constructor relies on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channelNumber);
        dest.writeString(chName);
        dest.writeString(channelCategory);
        dest.writeString(channelDescription);
        dest.writeInt(channelLogoResourcesId);
        dest.writeString(chLogo);
        dest.writeString(channelType);
        dest.writeInt(sId);
        dest.writeInt(tpId);
        dest.writeInt(progIdx);
        dest.writeInt(freq);
        dest.writeInt(lcn);
        dest.writeInt(isFta);
        dest.writeInt(isFav);
        dest.writeInt(isParental);
        dest.writeInt(v_pid);
        dest.writeInt(a_pid);
        dest.writeInt(p_pid);
        dest.writeString(ip);
        dest.writeInt(ipPort);
        dest.writeString(ottUrl);
        dest.writeInt(qam);
        dest.writeInt(sym);
        dest.writeInt(bw);
        dest.writeString(pol);
        dest.writeLong(tvContractProgramId);
        dest.writeString(tunerType);
        dest.writeString(satPos);
        dest.writeString(signalKhz);
        dest.writeInt(lnb);
        dest.writeInt(diseqc11);
        dest.writeInt(satLongitude);
        dest.writeInt(is_dynamic_url);
        dest.writeString(dishChannelId);
        dest.writeString(genre);
        // Parcel has no boolean writer in this code path, so true is written as 1 and false as 0.
        // The reader treats any non-zero byte as true.
        dest.writeByte((byte) (directTune ? 1 : 0));
    }

    /**
     * Returning 0 tells Parcel that the written data contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    // Getters and Setters

    public int getChannelNumber() {
        return channelNumber;
    }

    /**
     * The setters store values exactly as given, with no range checks. A null string is accepted
     * and is later parceled and printed as null.
     */
    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getChName() {
        return chName;
    }

    public void setChName(String chName) {
        this.chName = chName;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public void setChannelDescription(String channelDescription) {
        this.channelDescription = channelDescription;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getChannelCategory() {
        return channelCategory;
    }

    public void setChannelCategory(String channelCategory) {
        this.channelCategory = channelCategory;
    }

    public int getsId() {
        return sId;
    }

    public void setsId(int sId) {
        this.sId = sId;
    }

    public int getTpId() {
        return tpId;
    }

    public void setTpId(int tpId) {
        this.tpId = tpId;
    }

    public int getProgIdx() {
        return progIdx;
    }

    public void setProgIdx(int progIdx) {
        this.progIdx = progIdx;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public int getLcn() {
        return lcn;
    }

    public void setLcn(int lcn) {
        this.lcn = lcn;
    }


    public int getIsFta() {
        return isFta;
    }

    public void setIsFta(int fta) {
        isFta = fta;
    }

    public int getIsFav() {
        return isFav;
    }

    public void setIsFav(int fav) {
        isFav = fav;
    }

    public int getIsParental() {
        return isParental;
    }

    public void setIsParental(int parental) {
        isParental = parental;
    }

    public int getChannelLogoResourcesId() {
        return channelLogoResourcesId;
    }

    public void setChannelLogoResourcesId(int channelLogoResourcesId) {
        this.channelLogoResourcesId = channelLogoResourcesId;
    }

    public String getChLogo() {
        return chLogo;
    }

    public void setChLogo(String chLogo) {
        this.chLogo = chLogo;
    }

    public int getV_pid() {
        return v_pid;
    }

    public void setV_pid(int v_pid) {
        this.v_pid = v_pid;
    }

    public int getA_pid() {
        return a_pid;
    }

    public void setA_pid(int a_pid) {
        this.a_pid = a_pid;
    }

    public int getP_pid() {
        return p_pid;
    }

    public void setP_pid(int p_pid) {
        this.p_pid = p_pid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getIpPort() {
        return ipPort;
    }

    public void setIpPort(int ipPort) {
        this.ipPort = ipPort;
    }

    public String getOttUrl() {
        return ottUrl;
    }

    public void setOttUrl(String ottUrl) {
        this.ottUrl = ottUrl;
    }

    public int getQam() {
        return qam;
    }

    public void setQam(int qam) {
        this.qam = qam;
    }

    public int getSym() {
        return sym;
    }

    public void setSym(int sym) {
        this.sym = sym;
    }

    public int getBw() {
        return bw;
    }

    public void setBw(int bw) {
        this.bw = bw;
    }


    public String getPol() {
        return pol;
    }

    public void setPol(String pol) {
        this.pol = pol;
    }

    public long getTvContractProgramId() {
        return tvContractProgramId;
    }

    public void setTvContractProgramId(long tvContractProgramId) {
        this.tvContractProgramId = tvContractProgramId;
    }

    public String getTunerType() {
        return tunerType;
    }

    public void setTunerType(String tunerType) {
        this.tunerType = tunerType;
    }


    public String getSatPos() {
        return satPos;
    }

    public void setSatPos(String satPos) {
        this.satPos = satPos;
    }

    public String getSignalKhz() {
        return signalKhz;
    }

    public void setSignalKhz(String signalKhz) {
        this.signalKhz = signalKhz;
    }

    public int getLnb() {
        return lnb;
    }

    public void setLnb(int lnb) {
        this.lnb = lnb;
    }

    public int getDiseqc11() {
        return diseqc11;
    }

    public void setDiseqc11(int diseqc11) {
        this.diseqc11 = diseqc11;
    }

    public int getSatLongitude() {
        return satLongitude;
    }

    public void setSatLongitude(int satLongitude) {
        this.satLongitude = satLongitude;
    }

    public int getIs_dynamic_url() {
        return is_dynamic_url;
    }

    public void setIs_dynamic_url(int is_dynamic_url) {
        this.is_dynamic_url = is_dynamic_url;
    }

    public String getDishChannelId() {
        return dishChannelId;
    }

    public void setDishChannelId(String dishChannelId) {
        this.dishChannelId = dishChannelId;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public boolean isDirectTune() {
        return directTune;
    }

    public void setDirectTune(boolean directTune) {
        this.directTune = directTune;
    }

    /**
     * Equality uses only chName and channelNumber, so every tuning field is ignored. For example,
     * two cards named "News" with number 5 but different freq values are equal, and a HashSet
     * keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison makes a subclass instance unequal to a plain ChannelCard, even
        // when the name and number match.
        if (o == null || getClass() != o.getClass()) return false;

        ChannelCard that = (ChannelCard) o;
        // Objects.equals handles a null chName. The int channelNumber is boxed and compared by
        // value, so 5 equals 5.
        return Objects.equals(chName, that.chName) &&
                Objects.equals(channelNumber, that.channelNumber);
    }

    /**
     * The hash uses the same two fields as equals, so equal cards always produce the same hash, as
     * hash-based collections require.
     */
    @Override
    public int hashCode() {
        return Objects.hash(chName, channelNumber);
    }

    @Override
    public String toString() {
        // Lists every field, with string values in single quotes. A null string appears as the
        // text null.
        return "ChannelCard{" +
                "channelNumber=" + channelNumber +
                ", chName='" + chName + '\'' +
                ", channelCategory='" + channelCategory + '\'' +
                ", channelDescription='" + channelDescription + '\'' +
                ", channelLogoResourcesId=" + channelLogoResourcesId +
                ", chLogo='" + chLogo + '\'' +
                ", channelType='" + channelType + '\'' +
                ", sId=" + sId +
                ", tpId=" + tpId +
                ", progIdx=" + progIdx +
                ", freq=" + freq +
                ", lcn=" + lcn +
                ", isFta=" + isFta +
                ", isFav=" + isFav +
                ", isParental=" + isParental +
                ", v_pid=" + v_pid +
                ", a_pid=" + a_pid +
                ", p_pid=" + p_pid +
                ", ip='" + ip + '\'' +
                ", ipPort=" + ipPort +
                ", qam=" + qam +
                ", sym=" + sym +
                ", bw=" + bw +
                ", tvContractProgramId=" + tvContractProgramId +
                ", tunerType='" + tunerType + '\'' +
                ", pol='" + pol + '\'' +
                ", satPos='" + satPos + '\'' +
                ", lnb=" + lnb +
                ", diseqc11=" + diseqc11 +
                ", satLongitude=" + satLongitude +
                ", signalKhz='" + signalKhz + '\'' +
                ", ottUrl='" + ottUrl + '\'' +
                ", is_dynamic_url=" + is_dynamic_url +
                ", dishChannelId='" + dishChannelId + '\'' +
                ", genre='" + genre + '\'' +
                ", directTune=" + directTune +
                '}';
    }
}
