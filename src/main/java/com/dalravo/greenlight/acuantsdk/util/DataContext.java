/*
 * Keeps one shared object for the whole scan flow, so screens and SDK callbacks read and write the
 * same values without passing them along. Only getInstance is synchronized; the getters and
 * setters are plain field reads and writes. Every field keeps its Java default until its setter
 * runs: card type and region read 0, the facial flag reads false, and the objects read null. The
 * SDK controller's getInstance(Activity, String) checks getCssnLicenseDetails() for null to decide
 * whether to validate the licence key again.
 */
package com.dalravo.greenlight.acuantsdk.util;

import com.dalravo.greenlight.acuantsdk.model.MainActivityModel;
import com.norrilin.mobilesdk.DriversLicenseCard;
import com.norrilin.mobilesdk.FacialData;
import com.norrilin.mobilesdk.LicenseDetails;
import com.norrilin.mobilesdk.PassportCard;

/**
 * Process-wide holder for the scan flow: the requested card type and region, whether a face scan
 * is wanted, the validated licence, the model kept across rotation and the processed results.
 */
public class DataContext {

    /**
     * Created on the first getInstance call and reused after that; nothing here clears it.
     */
    private static DataContext instance = null;

    /**
     * 0 driver's license or ID, 2 passport.
     */
    private int cardType;
    private int cardRegion;
    private boolean facialScan;
    private LicenseDetails cssnLicenseDetails;
    private MainActivityModel mainActivityModel;
    private DriversLicenseCard processedLicenseCard;
    private PassportCard processedPassportCard;
    private FacialData processedFacialData;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private DataContext() {
    }

    /**
     * Synchronized so that two threads making the first call at once still end up with a single
     * object.
     */
    public static synchronized DataContext getInstance() {
        if (instance == null) {
            instance = new DataContext();
        }
        return instance;
    }

    /**
     * Reads 0, meaning driver's license or ID, until setCardType has been called.
     */
    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getCardRegion() {
        return cardRegion;
    }

    public void setCardRegion(int cardRegion) {
        this.cardRegion = cardRegion;
    }

    public boolean isFacialScan() {
        return facialScan;
    }

    public void setFacialScan(boolean facialScan) {
        this.facialScan = facialScan;
    }

    /**
     * Stays null until a validation result is stored, and while it is null the controller
     * validates the key again for each new screen.
     */
    public LicenseDetails getCssnLicenseDetails() {
        return cssnLicenseDetails;
    }

    public void setCssnLicenseDetails(LicenseDetails cssnLicenseDetails) {
        this.cssnLicenseDetails = cssnLicenseDetails;
    }

    public MainActivityModel getMainActivityModel() {
        return mainActivityModel;
    }

    /**
     * Stores the given reference as it is, so later changes to that model are seen by every
     * reader.
     */
    public void setMainActivityModel(MainActivityModel mainActivityModel) {
        this.mainActivityModel = mainActivityModel;
    }

    public DriversLicenseCard getProcessedLicenseCard() {
        return processedLicenseCard;
    }

    public void setProcessedLicenseCard(DriversLicenseCard processedLicenseCard) {
        this.processedLicenseCard = processedLicenseCard;
    }

    public PassportCard getProcessedPassportCard() {
        return processedPassportCard;
    }

    public void setProcessedPassportCard(PassportCard processedPassportCard) {
        this.processedPassportCard = processedPassportCard;
    }

    public FacialData getProcessedFacialData() {
        return processedFacialData;
    }

    public void setProcessedFacialData(FacialData processedFacialData) {
        this.processedFacialData = processedFacialData;
    }
}
