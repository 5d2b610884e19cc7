/*
 * Lazily created shared holder of settings: getInstance builds the single object on first use and
 * returns it afterwards. Every reader and writer goes through that object, so a value set in one
 * place is seen wherever getInstance is called later. Fields start from fixed defaults and change
 * only through the setters; nothing here loads or saves them.
 */
package com.android.tv.torroza.models;

public class CasCustomerParameter {
    private static CasCustomerParameter instance = null;
    /**
     * Private, so code outside this class obtains an object only through getInstance and the
     * settings are not split across separate copies.
     */
    private CasCustomerParameter() {}
    /**
     * Defaults apply until a setter runs: false for the flags, 0 for the numbers, and the literals
     * shown for the string fields.
     */
    private boolean ftaBlockStatus = false;
    private int landingChLcn = 0;
    private int rcuBlockTime = 0;
    private String homeSatName = "DEFAULT_SAT";
    private int homeSatPos = 0;
    private String homeSatDir = "N";
    private int homeSatIdx = 0;
    private int homeTpFreq = 0;
    private String homeTpPol = "H";
    private int homeTpSymb = 0;
    private int homeTpIdx = 0;
    private boolean forceSlideStatus = false;
    private String networkName = "";
    private boolean autoUpdate = false;

    /**
     * The instance field is checked for null and filled on the first call; later calls return that
     * same object, so callers may keep the reference or fetch it again.
     */
    public static CasCustomerParameter getInstance(){
        if(instance == null)
            instance = new CasCustomerParameter();
        return instance;
    }

    public boolean isFtaBlockStatus() {
        return ftaBlockStatus;
    }

    public void setFtaBlockStatus(boolean ftaBlockStatus) {
        this.ftaBlockStatus = ftaBlockStatus;
    }

    public int getLandingChLcn() {
        return landingChLcn;
    }

    public void setLandingChLcn(int landingChLcn) {
        this.landingChLcn = landingChLcn;
    }

    public String getHomeSatName() {
        return homeSatName;
    }

    public void setHomeSatName(String homeSatName) {
        this.homeSatName = homeSatName;
    }

    public int getHomeSatPos() {
        return homeSatPos;
    }

    public void setHomeSatPos(int homeSatPos) {
        this.homeSatPos = homeSatPos;
    }

    public String getHomeSatDir() {
        return homeSatDir;
    }

    public void setHomeSatDir(String homeSatDir) {
        this.homeSatDir = homeSatDir;
    }

    public int getHomeSatIdx() {
        return homeSatIdx;
    }

    public void setHomeSatIdx(int homeSatIdx) {
        this.homeSatIdx = homeSatIdx;
    }

    public int getHomeTpFreq() {
        return homeTpFreq;
    }

    public void setHomeTpFreq(int homeTpFreq) {
        this.homeTpFreq = homeTpFreq;
    }

    public String getHomeTpPol() {
        return homeTpPol;
    }

    public void setHomeTpPol(String homeTpPol) {
        this.homeTpPol = homeTpPol;
    }

    public int getHomeTpSymb() {
        return homeTpSymb;
    }

    public void setHomeTpSymb(int homeTpSymb) {
        this.homeTpSymb = homeTpSymb;
    }

    public int getHomeTpIdx() {
        return homeTpIdx;
    }

    public void setHomeTpIdx(int homeTpIdx) {
        this.homeTpIdx = homeTpIdx;
    }

    public boolean getForceSlideStatus() {
        return forceSlideStatus;
    }

    public void setForceSlideStatus(boolean forceSlideStatus) {
        this.forceSlideStatus = forceSlideStatus;
    }

    public int getRcuBlockTime() {
        return rcuBlockTime;
    }

    public void setRcuBlockTime(int rcuBlockTime) {
        this.rcuBlockTime = rcuBlockTime;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    /**
     * Prints every field, including autoUpdate, whose accessors sit after this method; a field
     * added later appears in the output only once it is added here by hand.
     */
    @Override
    public String toString() {
        return "CasCustomerParameter{" +
                "ftaBlockStatus=" + ftaBlockStatus +
                ", landingChLcn=" + landingChLcn +
                ", rcuBlockTime=" + rcuBlockTime +
                ", homeSatName='" + homeSatName + '\'' +
                ", homeSatPos=" + homeSatPos +
                ", homeSatDir='" + homeSatDir + '\'' +
                ", homeSatIdx=" + homeSatIdx +
                ", homeTpFreq=" + homeTpFreq +
                ", homeTpPol='" + homeTpPol + '\'' +
                ", homeTpSymb=" + homeTpSymb +
                ", homeTpIdx=" + homeTpIdx +
                ", forceSlideStatus=" + forceSlideStatus +
                ", networkName='" + networkName + '\'' +
                ", autoUpdate=" + autoUpdate +
                '}';
    }

    /**
     * Uses the get prefix like getForceSlideStatus, unlike isFtaBlockStatus, so callers must use
     * these exact accessor names.
     */
    public boolean getAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }
}
