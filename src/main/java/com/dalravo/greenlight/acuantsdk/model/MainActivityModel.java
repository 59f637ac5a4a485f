package com.dalravo.greenlight.acuantsdk.model;

import android.graphics.Bitmap;

/**
 * State of one verification run: the captured card sides and face, which side the next cropped
 * image belongs to, and an error message still to be shown (null when there is none).
 */
public class MainActivityModel {

    public enum State {
        VALIDATED;

        public enum ValidatedStateActivation {
            ACTIVATED,
            NO_ACTIVATED
        }
    }

    public enum CardSide {
        FRONT,
        BACK
    }

    private State state;
    private State.ValidatedStateActivation validatedStateActivation;
    private Bitmap frontSideCardImage;
    private Bitmap backSideCardImage;
    private Bitmap facialImage;
    /**
     * Starts at FRONT: a passport image is stored without the side being set first.
     */
    private CardSide cardSideSelected = CardSide.FRONT;
    private String errorMessage;

    public void setState(State state) {
        this.state = state;
    }

    public void setValidatedStateActivation(State.ValidatedStateActivation validatedStateActivation) {
        this.validatedStateActivation = validatedStateActivation;
    }

    /**
     * Drops the card and face images; the selected side is kept.
     */
    public void clearImages() {
        frontSideCardImage = null;
        backSideCardImage = null;
        facialImage = null;
    }

    public Bitmap getFrontSideCardImage() {
        return frontSideCardImage;
    }

    public void setFrontSideCardImage(Bitmap frontSideCardImage) {
        this.frontSideCardImage = frontSideCardImage;
    }

    public Bitmap getBackSideCardImage() {
        return backSideCardImage;
    }

    public void setBackSideCardImage(Bitmap backSideCardImage) {
        this.backSideCardImage = backSideCardImage;
    }

    public Bitmap getFacialImage() {
        return facialImage;
    }

    public void setFacialImage(Bitmap facialImage) {
        this.facialImage = facialImage;
    }

    public CardSide getCardSideSelected() {
        return cardSideSelected;
    }

    public void setCardSideSelected(CardSide cardSideSelected) {
        this.cardSideSelected = cardSideSelected;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
