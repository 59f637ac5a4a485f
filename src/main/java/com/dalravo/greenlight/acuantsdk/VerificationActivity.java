/*
 * Runs an identity-document check. It activates and validates the scanning SDK license, then asks
 * for the front of the card, the back for non-passport cards, an optional extra photo from the
 * camera or gallery and, in the facial flow, a face image. It sends those images for processing,
 * checks the extracted details and uploads them. Each capture passes through
 * ImageConformationActivity via TempImageStore before it lands in a MainActivityModel, which is
 * kept in the DataContext singleton across recreation. Every stored image runs
 * checkFacialFlowIfNeed and updateUI, which open the next camera, wait for the face or call
 * verifyData. Processing results return in processImageServiceCompleted, card first and then the
 * face comparison. showResults then either finishes at once or posts the details with Retrofit,
 * and onDestroy publishes the outcome as a Verified event.
 */
package com.dalravo.greenlight.acuantsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrilin.mobilesdk.NorrilinErrorListener;
import com.norrilin.mobilesdk.Card;
import com.norrilin.mobilesdk.CardCroppingListener;
import com.norrilin.mobilesdk.DriversLicenseCard;
import com.norrilin.mobilesdk.FacialData;
import com.norrilin.mobilesdk.FacialRecognitionListener;
import com.norrilin.mobilesdk.LicenseActivationDetails;
import com.norrilin.mobilesdk.LicenseDetails;
import com.norrilin.mobilesdk.PassportCard;
import com.norrilin.mobilesdk.ProcessImageRequestOptions;
import com.norrilin.mobilesdk.WebServiceListener;
import com.norrilin.mobilesdk.util.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.BaseActivity;
import com.dalravo.greenlight.acuantsdk.custom_layout._NorrilinAndroidMobileSDKController;
import com.dalravo.greenlight.acuantsdk.model.MainActivityModel;
import com.dalravo.greenlight.acuantsdk.util.ConfirmationListener;
import com.dalravo.greenlight.acuantsdk.util.DataContext;
import com.dalravo.greenlight.acuantsdk.util.TempImageStore;
import com.dalravo.greenlight.acuantsdk.util.Util;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.events.Verified;
import com.dalravo.greenlight.objects.response.IdScanResponse;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.DateTimeUtil;
import com.dalravo.greenlight.utils.DateUtils;
import com.dalravo.greenlight.views.dialogs.CustomViewDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own listener for SDK web-service, cropping, error and facial callbacks and for its
 * own button clicks, so the whole flow state lives in this instance and in its static fields.
 */
public class VerificationActivity extends BaseActivity implements WebServiceListener,
        CardCroppingListener, NorrilinErrorListener, FacialRecognitionListener, View.OnClickListener {

    /**
     * Uncropped camera frame from onOriginalCapture; didFailWithError with code 8 stores it as the
     * card image in place of a cropped one.
     */
    private	Bitmap originalImage;
    /**
     * Content URI read in onActivityResult: either a MediaStore entry created by openCamera or the
     * URI returned by the gallery picker. Camera entries are deleted once read or when the capture
     * is cancelled.
     */
    public Uri mCameraTempUri;
    private static final String TAG = "VerificationActivity";
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells camera results (2)
     * from gallery results (1) by them.
     */
    private int FROM_CAMERA = 2;
    private int FROM_LIRARY = 1;
    /**
     * Created in sdkInit before any other use; every capture, validation and processing call goes
     * through this controller.
     */
    private _NorrilinAndroidMobileSDKController sdkController = null;
    /**
     * Holds the captured front, back and face images plus the selected card side. It is put into
     * DataContext on save and read back in sdkInit, so images survive recreation.
     */
    private MainActivityModel mainActivityModel = null;

    /**
     * Bundle keys for the dialog flags written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String IS_SHOWING_DIALOG_KEY = "isShowingDialog";
    private static final String IS_VALIDATING_DIALOG_KEY = "isValidating";
    private static final String IS_ACTIVATING_DIALOG_KEY = "isActivating";
    /**
     * Region from the country_id extra, 0 when missing; regions 0 and 1 read the back as a
     * barcode, while other regions take a picture of it.
     */
    private int cardRegion;

    // Temporal class fields
    private static boolean isValidating = false, isActivating = false, isFacialFlow = false, isBackSide = false;
    /**
     * Result of card processing; while it is null, verifyData sends the card images rather than
     * the face.
     */
    private Card processedCardInformation;
    /**
     * Result of the face comparison; in the facial flow processImageServiceCompleted waits for it
     * before calling showResults.
     */
    private FacialData processedFacialData;
    /**
     * Static so it outlives recreation; true while an alert is up, which lets
     * onRestoreInstanceState show it again on the new instance.
     */
    private static boolean isShowErrorAlertDialog = false;
    /**
     * True while the flow is waiting for or capturing a face; updateUI then shows the face prompt
     * instead of the loading view.
     */
    private static boolean isProcessingFacial = false;
    /**
     * Barcode text from onPDF417Finish, sent with the card images in verifyCard and reset to empty
     * right after.
     */
    private static String sPdf417String = "";
    /**
     * Static so onRestoreInstanceState can dismiss a dialog shown by an earlier instance and read
     * the message of its alert.
     */
    private static ProgressDialog progressDialog;
    private static AlertDialog alertDialog;

    private ImageView frontImageView, imgIconLoadingShadow;

    /**
     * bitmap is decoded from the picked or captured extra photo, while bitmapp holds a cropped
     * card image kept back until the user skips or supplies that photo.
     */
    private Bitmap bitmap, bitmapp;
    /**
     * Cache JPEG of the extra photo; when it has content, showResults uploads it as the
     * recommendation part.
     */
    private File file;

    /**
     * Set only when the server returns a profile; onDestroy posts it as the match in the Verified
     * event.
     */
    private boolean isVerified = false;
    /**
     * Becomes true in showResults; from then on updateUI hands over to showResults and Back
     * returns RESULT_OK.
     */
    private boolean isDetectedInfo = false;

    /**
     * match combines the face check and the server outcome; the two pass flags hold the expiry and
     * age checks computed in showResults.
     */
    private boolean match = false;
    private boolean passeExpiration = false;
    private boolean passBirth = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As the branches below treat it, card type 0 reads as a driver's license and 2 as a
        // passport; missing extras give 0.
        DataContext.getInstance().setCardType(getIntent().getIntExtra("card_type", 0));
        cardRegion = getIntent().getIntExtra("country_id", 0);
        DataContext.getInstance().setCardRegion(cardRegion);

        // Facial scanning is requested only when facial_scan is exactly 1, and it still needs the
        // license to allow it.
        DataContext.getInstance().setFacialScan(getIntent().getIntExtra("facial_scan", 0) == 1);
        // Must run before the listeners and updateUI below, since it creates sdkController and
        // mainActivityModel, which they use.
        sdkInit(savedInstanceState);
        setContentView(R.layout.acuantsdk_activity_verification);

        imgIconLoadingShadow = (ImageView) findViewById(R.id.imgIconLoadingShadow);
        frontImageView = (ImageView) findViewById(R.id.frontImageView);

        findViewById(R.id.btSkip).setOnClickListener(this);
        findViewById(R.id.btGotIt).setOnClickListener(this);
        findViewById(R.id.btnContinue).setOnClickListener(this);
        findViewById(R.id.frontImageView).setOnClickListener(this);
        findViewById(R.id.btnContinueFinish).setOnClickListener(this);

        sdkController.setCardCroppingListener(this);
        sdkController.setNorrilinErrorListener(this);
        updateUI();
        // Stored license details from an earlier run mean validation is skipped. Otherwise the
        // flow starts from validateLicenseKeyCompleted. A passport opens the camera at once; a
        // driver's license waits for btnContinue.
        if (DataContext.getInstance().getCssnLicenseDetails() != null) {
            if (DataContext.getInstance().getCardType() == 2) {
                verifyPassportCardWithFacial();
                showCameraInterface();
            } else {
                verifyDriverCardWithFacial();
            }
        }
    }

    private void sdkInit(Bundle savedInstanceState) {

        // A fresh start gets an empty model; after recreation the model saved to DataContext in
        // onSaveInstanceState is reused, or a new one if none was kept.
        if (savedInstanceState == null) {
            mainActivityModel = new MainActivityModel();
        } else {
            mainActivityModel = DataContext.getInstance().getMainActivityModel();
            if (mainActivityModel == null) {
                mainActivityModel = new MainActivityModel();
            }
        }
        sdkController = _NorrilinAndroidMobileSDKController.getInstance(this, "YOUR_NORRILIN_LICENSE_KEY");
        // Without stored license details the screen is locked behind a progress dialog until
        // validateLicenseKeyCompleted or didFailWithError clears it.
        if (DataContext.getInstance().getCssnLicenseDetails() == null) {
            Util.lockScreen(this);
            isValidating = true;
            // The progress dialog field is static, so one left by an earlier instance is closed
            // before the reference is replaced.
            if (progressDialog != null && progressDialog.isShowing()) {
                Util.dismissDialog(progressDialog);
            }
            progressDialog = Util.showProgessDialog(this, "Activating License ..");
        }
        sdkController.setWebServiceListener(this);
        sdkController.setCloudUrl("cssnwebservices.com");
        getResources().getDisplayMetrics();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = this.getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);


        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;

        // The bracket is 90% of the shorter screen side and 1.5 times as tall; on a 1080x1920
        // screen that is 972 by 1458, which puts the instruction text at x = 436, y = 629.
        int bracketWidth = (int) (Math.min(widthPixels, heightPixels) * 0.9);
        int bracketHeight = (int) (bracketWidth * 1.5);

        int x = bracketWidth / 2 - 50;
        int y = bracketHeight / 2 - 100;

        //update the paint with the desired settings
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // Bold white 50 px text, left-aligned from x, used for the instruction drawn on the
        // capture screen.
        Typeface typeface = Typeface.create(paint.getTypeface(), Typeface.BOLD);
        paint.setColor(Color.WHITE);
        paint.setTextSize(50);


        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(typeface);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();


        sdkController.setInstructionText("blink slowly", x, y, paint);
        sdkController.setShowActionBar(false);
        sdkController.setShowStatusBar(false);
        sdkController.setFlashlight(false);
        sdkController.setFlashlightImageDrawable(getResources().getDrawable(R.drawable.lighton), getResources().getDrawable(R.drawable.lightoff));

        //enabling cropping of the barcode
        sdkController.setCropBarcode(true);
        sdkController.setCanShowBracketsOnTablet(true);
    }

    /**
     * This method is called when the license key activation service has completed. The result is shown
     * and the license key is validated again.
     *
     * @param licenseActivationDetails the activation result
     */
    @Override
    public void activateLicenseKeyCompleted(LicenseActivationDetails licenseActivationDetails) {
        Util.dismissDialog(progressDialog);
        Util.unLockScreen(this);
        isActivating = false;

        // A null activation result gives empty dialog text instead of failing.
        String description = licenseActivationDetails != null
                ? licenseActivationDetails.getIsLicenseKeyActivatedDescscription() : "";
        // The screen stays locked while the dialog is up; its button unlocks and starts
        // validation, so activation is always followed by a validateLicenseKey call.
        Util.lockScreen(this);
        alertDialog = Util.showDialog(this, description, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Util.dismissDialog((Dialog) dialogInterface);
                Util.unLockScreen(VerificationActivity.this);
                validateLicenseKey("YOUR_NORRILIN_LICENSE_KEY");
                isShowErrorAlertDialog = false;
            }
        });
        // Set after the dialog is shown so onSaveInstanceState records it and a recreated activity
        // can show it again.
        isShowErrorAlertDialog = true;
    }

    /**
     * Hands the license key to the SDK so that it gets validated.
     *
     * @param licenseKey the license key to validate
     */
    private void validateLicenseKey(String licenseKey) {
        Util.lockScreen(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            Util.dismissDialog(progressDialog);
        }
        isValidating = true;
        // Handing the key to the controller starts validation; the answer is handled in
        // validateLicenseKeyCompleted or didFailWithError, and both unlock the screen.
        sdkController.setLicensekey(licenseKey);
    }

    /**
     * Called when the license key validation has completed. The LicenseDetails object is saved in the
     * DataContext and the verification flow for the selected card type is started.
     *
     * @param options the validated license details
     */
    @Override
    public void validateLicenseKeyCompleted(LicenseDetails options) {
        Util.dismissDialog(progressDialog);
        Util.unLockScreen(this);
        // The activation state is read from the details stored before this call, not from options;
        // with none stored, as on a first run, it becomes NO_ACTIVATED.
        LicenseDetails previousCssnLicenseDetails = DataContext.getInstance().getCssnLicenseDetails();
        DataContext.getInstance().setCssnLicenseDetails(options);
        mainActivityModel.setState(MainActivityModel.State.VALIDATED);
        if (previousCssnLicenseDetails != null && previousCssnLicenseDetails.isLicenseKeyActivated()) {
            mainActivityModel.setValidatedStateActivation(MainActivityModel.State.ValidatedStateActivation.ACTIVATED);
        } else {
            mainActivityModel.setValidatedStateActivation(MainActivityModel.State.ValidatedStateActivation.NO_ACTIVATED);
        }
        isValidating = false;
        // Same branch as in onCreate: a passport goes straight to the camera, a driver's license
        // waits for btnContinue.
        if (DataContext.getInstance().getCardType() == 2) {
            verifyPassportCardWithFacial();
            showCameraInterface();
        } else {
            verifyDriverCardWithFacial();
        }
    }


    /**
     * Resets the scan state for a driver's license, using the facial flow when it is allowed
     */
    public void verifyDriverCardWithFacial() {
        // Clears earlier results and images so the next verifyData processes a new card from
        // scratch.
        processedCardInformation = null;
        processedFacialData = null;
        mainActivityModel.clearImages();
        isProcessingFacial = false;
        // Precondition: license details are already stored, as the getter's result is
        // dereferenced. The facial flow needs both the license allowance and the facial_scan
        // extra.
        if (DataContext.getInstance().getCssnLicenseDetails().isFacialAllowed()) {
            isFacialFlow = DataContext.getInstance().isFacialScan();
        } else {
            isFacialFlow = false;
        }
        updateUI();
    }


    /**
     * Resets the scan state for a passport, using the facial flow when it is allowed
     */
    public void verifyPassportCardWithFacial() {
        // Same reset as the driver's license path; clearImages runs in a different order here, but
        // before updateUI in both.
        processedCardInformation = null;
        processedFacialData = null;
        isProcessingFacial = false;
        if (DataContext.getInstance().getCssnLicenseDetails().isFacialAllowed()) {
            isFacialFlow = DataContext.getInstance().isFacialScan();
        } else {
            isFacialFlow = false;
        }
        mainActivityModel.clearImages();
        updateUI();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinueFinish:
                // verification_code is 1 only when every check in showResults and the server
                // response left match true.
                finishWithCode(Activity.RESULT_OK, match ? 1 : 0);
                break;

            case R.id.btSkip:
                // Skipping the extra photo stores the held cropped image, bitmapp, as the back
                // side, and the flow moves on as if the back had been captured.
                findViewById(R.id.layoutScanDoctor).setVisibility(View.GONE);
                mainActivityModel.setCardSideSelected(MainActivityModel.CardSide.BACK);
                updateModelAndUIFromCroppedCard(bitmapp);
                break;

            case R.id.btGotIt:
                showDialogChoose();
                break;

            case R.id.btnContinue:
                // Ignored until validation has stored license details, since showCameraInterface
                // reads them.
                if (DataContext.getInstance().getCssnLicenseDetails() == null) {
                    return;
                }
                showCameraInterface();
                break;
            default:
                break;
        }
    }


    private void showDialogChoose() {
        // button1 picks from the gallery and button2 takes a photo; both answer in
        // onActivityResult.
        final CustomViewDialog dialog = new CustomViewDialog(new Dialog(this), R.layout.dialog_change_avatar);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.button1:
                        openLibrary();
                        break;
                    case R.id.button2:
                        openCamera();
                        break;
                }
                // Every button in the dialog, button3 included, closes it; only button1 and
                // button2 start a pick.
                dialog.dismiss();
            }
        };
        dialog.getDialogView().findViewById(R.id.button1).setOnClickListener(onClickListener);
        dialog.getDialogView().findViewById(R.id.button2).setOnClickListener(onClickListener);
        dialog.getDialogView().findViewById(R.id.button3).setOnClickListener(onClickListener);
        dialog.show();
    }

    private void openCamera() {
        final ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        // An empty MediaStore entry gives the camera a URI to write the full-size photo to;
        // onActivityResult deletes it after reading or on cancel.
        mCameraTempUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraTempUri);
        startActivityForResult(cameraIntent, FROM_CAMERA);
    }

    private void openLibrary() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lists apps that return an image; the result comes back under FROM_LIRARY.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), FROM_LIRARY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera leaves an empty MediaStore entry behind, so it is deleted before
        // returning.
        if (requestCode == FROM_CAMERA && resultCode != Activity.RESULT_OK) {
            // the camera was cancelled
            if (mCameraTempUri != null) {
                getContentResolver().delete(mCameraTempUri, null, null);
            }
            return;
        }
        // A cancelled gallery pick returns no data; otherwise the picked URI replaces the camera
        // one for the decode below.
        if (requestCode == FROM_LIRARY) {
            // the picker was cancelled
            if (data == null) {
                return;
            }
            mCameraTempUri = data.getData();
        }
        // The image is re-encoded as JPEG at quality 100 into a fixed cache file, overwriting any
        // earlier pick.
        file = new File(getCacheDir(), "doctor_recommend.jpeg");
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCameraTempUri);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // On a read or write failure the method returns early and the flow does not advance.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            // Runs on success and on both early returns, so the camera's entry is removed once
            // decoded; a gallery URI is never deleted.
            if (requestCode == FROM_CAMERA && mCameraTempUri != null) {
                getContentResolver().delete(mCameraTempUri, null, null);
            }
        }

        // Same steps as btSkip: the held cropped image becomes the back side, now with the photo
        // saved for upload.
        findViewById(R.id.layoutScanDoctor).setVisibility(View.GONE);
        mainActivityModel.setCardSideSelected(MainActivityModel.CardSide.BACK);
        updateModelAndUIFromCroppedCard(bitmapp);
    }

    /*
     * Shows the camera once the camera permissions have been granted
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1000 is the code used by the permission request in showCameraInterface.
        if (requestCode == 1000) {
            // An empty result array counts as denied. On any denial nothing happens, and the user
            // has to trigger the camera again.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (allGranted) {
                showCameraInterface();
            }

        }
    }

    /**
     * {@inheritDoc}
     * <p/>
     * This method is called when we return to the app from another activity.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Redraws whenever the activity comes back to the front, for example after
        // ImageConformationActivity or a camera screen closes, since their callbacks may have
        // changed the model.
        updateUI();
    }

    /**
     * This method is called when the SDK has finished cropping the card. The image is shown
     * on the confirmation screen.
     *
     * @param card Bitmap representation of the card
     */
    @Override
    public void onCardCroppingFinish(Bitmap card) {
        Util.dismissDialog(progressDialog);
        // TempImageStore hands the image and the callbacks to ImageConformationActivity; the
        // user's choice there decides whether the image is kept.
        TempImageStore.setBitmapImage(card);
        TempImageStore.setImageConfirmationListener((new ConfirmationListener() {
            @Override
            public void confirmed() {
                // The image goes into whichever side is currently selected in the model.
                if (card != null) {
                    updateModelAndUIFromCroppedCard(card);
                }
                Util.unLockScreen(VerificationActivity.this);
            }

            @Override
            public void retry() {
                // Retry reopens the camera, which again asks for the first image still missing.
                showCameraInterface();
            }
        }));
        Intent intent = new Intent(this, ImageConformationActivity.class);
        // croppingPassed tells the confirmation screen whether cropping produced an image.
        if (card == null) {
            TempImageStore.setCroppingPassed(false);
        } else {
            TempImageStore.setCroppingPassed(true);
        }
        TempImageStore.setCardType(DataContext.getInstance().getCardType());
        startActivity(intent);

    }

    /**
     * {@inheritDoc}
     * <p/>
     * This method is called when the SDK has finished cropping the card. The image is shown
     * on the confirmation screen.
     *
     * @param croppedImage Bitmap card cropped
     * @param scanBackSide Scan the back side of the card
     */

    @Override
    public void onCardCroppingFinish(final Bitmap croppedImage, final boolean scanBackSide) {
        TempImageStore.setBitmapImage(croppedImage);
        TempImageStore.setImageConfirmationListener((new ConfirmationListener() {
            @Override
            public void confirmed() {
                if (croppedImage != null) {
                    // scanBackSide is kept for the next showManualCameraInterface call. When it is
                    // true, the image is stored as the front at once. Otherwise the extra-photo
                    // layout appears and the image waits in bitmapp until btSkip or
                    // onActivityResult stores it as the back.
                    isBackSide = scanBackSide;
                    if (isBackSide) {
                        mainActivityModel.setCardSideSelected(MainActivityModel.CardSide.FRONT);
                        updateModelAndUIFromCroppedCard(croppedImage);
                    } else {
                        findViewById(R.id.layoutScanDoctor).setVisibility(View.VISIBLE);
                        bitmapp = croppedImage;
                    }
                }
                Util.unLockScreen(VerificationActivity.this);
            }

            @Override
            public void retry() {
                showCameraInterface();
            }
        }));
        Intent intent = new Intent(this, ImageConformationActivity.class);
        if (croppedImage == null) {
            TempImageStore.setCroppingPassed(false);
        } else {
            TempImageStore.setCroppingPassed(true);
        }
        TempImageStore.setCardType(DataContext.getInstance().getCardType());
        startActivity(intent);
    }

    /**
     * show UI for confirm capture the facial image
     */
    private void showFacialConfirm() {
        // Hides the capture progress and shows the face prompt, keeping the preselect area
        // visible.
        findViewById(R.id.capturingData).setVisibility(View.GONE);
        findViewById(R.id.preSelect).setVisibility(View.VISIBLE);
        findViewById(R.id.camera_info).setVisibility(View.GONE);
        findViewById(R.id.tvMessageFacial).setVisibility(View.VISIBLE);
    }
    /**
     * {@inheritDoc}
     * <p/>
     * This method is called when a code PDF417 is scanned with data
     *
     * @param pdf417String the data from the 2D Barcode
     */

    @Override
    public void onPDF417Finish(String pdf417String) {
        // Only stored here; verifyCard sends it together with the card images.
        sPdf417String = pdf417String;
    }

    @Override
    public void onOriginalCapture(Bitmap image) {
        originalImage = image;
    }

    /**
     * The barcode camera screen was displayed for too long. A dialog box is displayed allowing the user
     * to try scanning again.
     */
    @Override
    public void onBarcodeTimeOut() {
        // Scanning stays paused while the dialog is up.
        sdkController.pauseScanningBarcodeCamera();
        // Built on the barcode camera's context so it shows on that screen.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(sdkController.getBarcodeCameraContext());
        // The negative "Yes" button only closes the dialog and leaves scanning paused; "Try Again"
        // resumes it.
        alertDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sdkController.resumeScanningBarcodeCamera();
                dialog.dismiss();
            }
        });
        alertDialog.setMessage("Unable to scan the barcode?");
        alertDialog.setTitle("NorrilinMobileSDK");
        alertDialog.create().show();
    }


    //region Non-Overriden Private Methods


    private void updateModelAndUIFromCroppedCard(Bitmap croppedImage) {
        //updating model and UI
        switch (mainActivityModel.getCardSideSelected()) {
            case FRONT:
                mainActivityModel.setFrontSideCardImage(croppedImage);
                break;
            case BACK:
                mainActivityModel.setBackSideCardImage(croppedImage);
                break;
            default:
                // Any side other than FRONT or BACK is rejected with an exception rather than
                // silently dropping the image.
                throw new IllegalStateException("This method is bad implemented, there is not processing for the cardSide '" + mainActivityModel.getCardSideSelected() + "'");
        }

        // May start verification when all card images are in, before updateUI shows the next
        // prompt or the loading view.
        checkFacialFlowIfNeed();
        updateUI();
    }

    /*
     * This method is called when displaying the camera interface for scanning.
     * It picks the camera for the next image that is missing: the front of the card, the back
     * of a driver's license or the face.
     */
    private void showCameraInterface() {
        // Both camera and storage permissions are needed; otherwise they are requested, and
        // onRequestPermissionsResult calls back here once both are granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            int cardType = DataContext.getInstance().getCardType();
            // Images are asked for in the order front, back, face: the first missing one decides
            // which camera opens.
            if (mainActivityModel.getFrontSideCardImage() == null) {
                // Replaces the shared dialog reference with a new, unshown dialog, so a later
                // dismiss or onRestoreInstanceState sees this one.
                alertDialog = new AlertDialog.Builder(this).create();
                LicenseDetails licenseDetails = DataContext.getInstance().getCssnLicenseDetails();
                // Capture width in pixels by card type: 1478 for a passport, 1500 for type 1,
                // otherwise 2024 when licenseDetails is non-null and isAssureIDAllowed is true,
                // else 1250.
                if(cardType==2){
                    //The setWidth is how large you want the image to be.
                    sdkController.setWidth(1478);
                }else if(cardType==1){
                    sdkController.setWidth(1500);
                }else{
                    if (licenseDetails != null && licenseDetails.isAssureIDAllowed()) {
                        sdkController.setWidth(2024);
                    } else {
                        sdkController.setWidth(1250);
                    }
                }
                //showing the camera
                sdkController.showManualCameraInterface(this, cardType, cardRegion, isBackSide);
            } else if (cardType != 2 && mainActivityModel.getBackSideCardImage() == null) {
                // Regions 0 and 1 read the back as a PDF417 barcode with a tap-to-focus hint; any
                // other region takes a manual picture of the back side.
                if (cardRegion == 0||cardRegion==1) {

                    sdkController.setInitialMessageDescriptor(R.layout.acuantsdk_tap_to_focus);
                    sdkController.showCameraInterfacePDF417(this, 0, cardRegion);
                } else {
                    sdkController.showManualCameraInterface(this, 0, cardRegion, true);
                }

            } else {
                // all card images are captured, capture the face
                _NorrilinAndroidMobileSDKController.getInstance().setFacialListener(this);
                // The returned flag is kept in isProcessingFacial, which makes updateUI show the
                // face prompt.
                isProcessingFacial = _NorrilinAndroidMobileSDKController.getInstance().showManualFacialCameraInterface(this);
            }
        } else {
            // Request code 1000 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);

        }
    }

    public void updateUI() {
        // A pending model error is shown in a fresh dialog; its button clears the error so the
        // next redraw does not show it again.
        if (mainActivityModel.getErrorMessage() != null) {
            Util.dismissDialog(alertDialog);
            alertDialog = Util.showDialog(this, mainActivityModel.getErrorMessage(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mainActivityModel.setErrorMessage(null);
                    isShowErrorAlertDialog = false;
                }
            });
            isShowErrorAlertDialog = true;
        }

        // The front thumbnail is refreshed on every redraw, including after recreation.
        frontImageView.setImageBitmap(Util.getRoundedCornerBitmap(mainActivityModel.getFrontSideCardImage(), getApplicationContext()));

        // Before results exist, only card types 0 and 2 get specific prompts; any other type keeps
        // the default views.
        if (!isDetectedInfo) {
            findViewById(R.id.capturingData).setVisibility(View.VISIBLE);
            findViewById(R.id.preSelect).setVisibility(View.VISIBLE);
            findViewById(R.id.resultLayout).setVisibility(View.GONE);

            switch (DataContext.getInstance().getCardType()) {
                case 0:

                    // With both sides in, the face prompt shows if a face is awaited; otherwise a
                    // loading view fades in while processing runs.
                    if (mainActivityModel.getFrontSideCardImage() != null && mainActivityModel.getBackSideCardImage() != null) {
                        if (isProcessingFacial) {
                            showFacialConfirm();
                        } else {
                            findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
                            YoYo.with(Techniques.FadeIn).duration(100).playOn(findViewById(R.id.layoutLoading));
                            CommonMethod.animationLoading(imgIconLoadingShadow);
                            findViewById(R.id.preSelect).setVisibility(View.GONE);
                        }
                    } else {
                        findViewById(R.id.capturingData).setVisibility(View.GONE);
                        // With a side still missing, the prompt names the front first and then the
                        // back.
                        if (mainActivityModel.getFrontSideCardImage() == null) {
                            ((TextView) findViewById(R.id.tvMessage)).setText(R.string.please_scan_front);
                        } else {
                            ((TextView) findViewById(R.id.tvMessage)).setText(R.string.please_scan_back);
                        }
                    }
                    break;
                case 2:
                    if (mainActivityModel.getFrontSideCardImage() == null) {
                        findViewById(R.id.capturingData).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.tvMessage)).setText(R.string.please_scan_front_passport);
                    } else if (isProcessingFacial) {
                        showFacialConfirm();
                    } else {
                        // A passport front is in and no face is pending, so a progress bar shows
                        // while processing runs.
                        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                        findViewById(R.id.capturingData).setVisibility(View.VISIBLE);
                        findViewById(R.id.preSelect).setVisibility(View.GONE);
                    }

                    break;
            }
        } else {
            // Once results exist, the redraw is handed to showResults.
            showResults();
        }
    }

    public void checkFacialFlowIfNeed() {
        //continue once all card images are captured
        if (DataContext.getInstance().getCardType() == 2
                || mainActivityModel.getBackSideCardImage() != null) {
            //in the facial flow wait for the face image first
            if (isFacialFlow && mainActivityModel.getFacialImage() == null) {
                // Example: a driver's license in the facial flow reaches here with its back stored
                // and no face yet, so it waits. onFacialRecognitionCompleted calls this again with
                // the face set, and verifyData runs.
                isProcessingFacial = true;
            } else {
                Log.d("___", "checkFacialFlowIfNeed: ");
                isProcessingFacial = false;
                // Outside the facial flow, processing starts as soon as the card images are
                // complete.
                verifyData();
            }
        }
    }
    //endregion

    //region Methods overriden from WebServiceListener

    private void resetPdf417String() {
        sPdf417String = "";
    }

    @Override
    public void processImageServiceCompleted(Card cardInformation) {
        // Both the card result and the face comparison answer here; the FacialData type tells them
        // apart.
        if (cardInformation instanceof FacialData) {
            isProcessingFacial = false;
            processedFacialData = (FacialData) cardInformation;
        } else {
            processedCardInformation = cardInformation;
        }
        // In the facial flow, the first call brings the card and processedFacialData is still
        // null, so verifyData sends the face comparison. The second call brings FacialData and
        // falls through to showResults.
        if (isFacialFlow && processedFacialData == null) {
            verifyData();
        } else {
            if (processedCardInformation instanceof DriversLicenseCard) {
                DriversLicenseCard licenseCard = (DriversLicenseCard) processedCardInformation;
                // Results go into DataContext because showResults reads them from there.
                DataContext.getInstance().setProcessedLicenseCard(licenseCard);
            } else if (processedCardInformation instanceof PassportCard) {
                PassportCard passportCard = (PassportCard) processedCardInformation;
                DataContext.getInstance().setProcessedPassportCard(passportCard);
            }
            DataContext.getInstance().setProcessedFacialData(processedFacialData);
            Log.d("___", "processImageServiceCompleted: ");
            showResults();
        }
    }

    private void showResults() {
        // Set first, so later redraws and Back treat the check as done even though this method may
        // finish early.
        isDetectedInfo = true;
        String fullName = "", address = "", rNumber = "", state = "", county = "", docType = "";
        String birthday = "", expiration = "", issue = "";
        // match starts true only for types 0 and 2; for any other type it stays false and the
        // fields stay empty, so the method finishes without upload.
        if (DataContext.getInstance().getCardType() == 0) {
            match = true;
            DriversLicenseCard card = DataContext.getInstance().getProcessedLicenseCard();
            fullName = card.getNameFirst() + " " + card.getNameLast();
            rNumber = card.getLicense();
            // The date with a four-digit year is preferred, falling back to the plain form when it
            // is empty.
            birthday = card.getDateOfBirth4();
            if (TextUtils.isEmpty(birthday)) {
                birthday = card.getDateOfBirth();
            }
            address = card.getAddress();
            county = card.getCounty();
            expiration = card.getExpirationDate4();
            if (TextUtils.isEmpty(expiration)) {
                expiration = card.getExpirationDate();
            }
            issue = card.getIssueDate();
            state = card.getState();
            docType = card.getDocType();
        } else if (DataContext.getInstance().getCardType() == 2) {
            match = true;
            PassportCard passport = DataContext.getInstance().getProcessedPassportCard();
            fullName = passport.getNameFirst() + " " + passport.getNameLast();
            rNumber = passport.getPassportNumber();
            birthday = passport.getDateOfBirth4();
            if (TextUtils.isEmpty(birthday)) {
                birthday = passport.getDateOfBirth();
            }
            // Passports give no state; county takes the short country value, or the long one when
            // that is empty, and docType is fixed.
            address = passport.getAddress2();
            String country = passport.getCountry();
            if (!TextUtils.isEmpty(country))
                county = country;
            else county = passport.getCountryLong();
            expiration = passport.getExpirationDate4();
            if (TextUtils.isEmpty(expiration)) {
                expiration = passport.getExpirationDate();
            }
            issue = passport.getIssueDate();
            docType = "Attention";
        }

        // Expiry passes only when the date is non-empty and its timestamp is later than the
        // current time.
        if (!TextUtils.isEmpty(expiration) && DateUtils.getAgeVerifyTimeStamp(expiration) > System.currentTimeMillis()) {
            passeExpiration = true;
        } else {
            passeExpiration = false;
        }
        // Age must be above 20; an empty birthday fails.
        if (!TextUtils.isEmpty(birthday) && DateUtils.getAge(birthday) > 20) {
            passBirth = true;
        } else passBirth = false;

        //use this code for facial recognition
        String matchPercentage = "100%";
        // Outside the facial flow, the percentage is sent as 100.
        if (isFacialFlow) {
            if (DataContext.getInstance().getProcessedFacialData() != null) {
                FacialData processFacial = DataContext.getInstance().getProcessedFacialData();
                matchPercentage = processFacial.getFacialMatchConfidenceRating() + "%";
                float rating = 0;
                // An unparsable rating leaves the value at 0.
                try {
                    rating = Float.parseFloat(processFacial.getFacialMatchConfidenceRating());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Failure needs both a negative match and a rating of 68 or below. For example,
                // "72.5" with no match keeps match true, while "60" with no match sets it false.
                if (!processFacial.getFacialMatch() && rating <= 68) {
                    match = false;

                }
            } else {
                // In the facial flow, a missing face result counts as failure.
                matchPercentage = "0%";
                match = false;
            }

        }

        Log.d("___", "showResults: " + match + " " + passBirth + "  " + passeExpiration);

        // Any failed check ends the activity with no upload. finish() sets no result here, so a
        // caller gets RESULT_CANCELED, and isVerified stays false for the Verified event.
        if (!match || !passBirth || !passeExpiration) {
            match = false;
            finish();
        } else {
            Call<IdScanResponse> call;
            // The extra photo is attached as the recommendation part only when its cache file has
            // content; otherwise null is passed for that part.
            if (file != null && file.length() > 0) {
                RequestBody requestBodyImage = RequestBody.create(MediaType.parse("image/jpeg"), file);
                // Dates go through DateTimeUtil.reformatDate, and the percentage loses its % sign,
                // so "100%" becomes "100".
                call = ApiClient.getService().addIdScan(
                        RequestBody.create(MediaType.parse("text/plan"), fullName),
                        RequestBody.create(MediaType.parse("text/plan"), rNumber),
                        RequestBody.create(MediaType.parse("text/plan"), address),
                        RequestBody.create(MediaType.parse("text/plan"), state),
                        RequestBody.create(MediaType.parse("text/plan"), county),
                        RequestBody.create(MediaType.parse("text/plan"), DateTimeUtil.reformatDate(birthday)),
                        RequestBody.create(MediaType.parse("text/plan"), DateTimeUtil.reformatDate(expiration)),
                        RequestBody.create(MediaType.parse("text/plan"), DateTimeUtil.reformatDate(issue)),
                        RequestBody.create(MediaType.parse("text/plan"), matchPercentage.replace("%", "")),
                        RequestBody.create(MediaType.parse("text/plan"), docType),
                        MultipartBody.Part.createFormData("recommendation", file.getName(), requestBodyImage));
            } else {
                call = ApiClient.getService().addIdScan(
                        RequestBody.create(MediaType.parse("text/plan"), fullName),
                        RequestBody.create(MediaType.parse("text/plan"), rNumber),
                        RequestBody.create(MediaType.parse("text/plan"), address),
                        RequestBody.create(MediaType.parse("text/plan"), state),
                        RequestBody.create(MediaType.parse("text/plan"), county),
                        RequestBody.create(MediaType.parse("text/plan"), DateTimeUtil.reformatDate(birthday)),
                        RequestBody.create(MediaType.parse("text/plan"), DateTimeUtil.reformatDate(expiration)),
                        RequestBody.create(MediaType.parse("text/plan"), DateTimeUtil.reformatDate(issue)),
                        RequestBody.create(MediaType.parse("text/plan"), matchPercentage.replace("%", "")),
                        RequestBody.create(MediaType.parse("text/plan"), docType),
                        null);
            }

            // Enqueued asynchronously; Retrofit on Android delivers the callback on the main
            // thread, so views are updated directly.
            call.enqueue(new retrofit2.Callback<IdScanResponse>() {
                @Override
                public void onResponse(Call<IdScanResponse> call, Response<IdScanResponse> responseBody) {
                    if (responseBody.body() != null) {
                        // Only a returned profile counts as verified; it is stored in
                        // AppPreference and the screen shows the check mark.
                        if (responseBody.body().getProfile() != null) {
                            isVerified = true;
                            ((ImageView) findViewById(R.id.imgIconLoading)).setImageResource(R.drawable.checkv);
                            ((TextView) findViewById(R.id.status)).setText(R.string.verified);
                            imgIconLoadingShadow.setVisibility(View.GONE);
                            AppPreference.INSTANCE.setProfile(responseBody.body().getProfile());
                        } else {
                            Log.d("___", "onResponse: " + responseBody.body().getErrorMessage());
                            match = false;
                        }
                    } else {
                        Log.d("___", "onResponse: error2" + responseBody.message());
                        match = false;
                    }
                    // Closes two seconds later so the status stays visible; every response, good
                    // or bad, ends the activity this way.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }

                @Override
                public void onFailure(Call<IdScanResponse> call, Throwable t) {
                    Log.d("___", "onResponse: error3" + t.getMessage());
                    // A network failure fails the check and finishes at once.
                    match = false;
                    finish();
                }
            });
        }

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The flags come from the bundle written in onSaveInstanceState.
        isShowErrorAlertDialog = savedInstanceState.getBoolean(IS_SHOWING_DIALOG_KEY, false);
        isValidating = savedInstanceState.getBoolean(IS_VALIDATING_DIALOG_KEY, false);
        isActivating = savedInstanceState.getBoolean(IS_ACTIVATING_DIALOG_KEY, false);
        // The progress dialog reference is static and may belong to the destroyed instance, so it
        // is closed before a new one is shown on this one.
        if (progressDialog != null && progressDialog.isShowing()) {
            Util.dismissDialog(progressDialog);
        }
        if (isValidating) {
            progressDialog = Util.showProgessDialog(this, "Validating License ..");
        }
        if (isActivating) {
            progressDialog = Util.showProgessDialog(this, "Activating License ..");
        }
        if (isShowErrorAlertDialog) {
            // Only the flag was saved, so the message is read back from the old alert's view.
            // Without a readable message, the flag is cleared and nothing is shown.
            TextView messageView = alertDialog == null ? null : (TextView) alertDialog.findViewById(android.R.id.message);
            if (messageView != null) {
                alertDialog = Util.showDialog(this, messageView.getText().toString(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        isShowErrorAlertDialog = false;
                    }
                });
            } else {
                isShowErrorAlertDialog = false;
            }
        }
        // Redraws so restored images and prompts appear.
        updateUI();
    }

    /**
     * So that the state of the MainActivityModel exists with orientation change this code is required.
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The model goes into the DataContext singleton rather than the Bundle; sdkInit reads it
        // back when savedInstanceState is non-null.
        DataContext.getInstance().setMainActivityModel(mainActivityModel);
        outState.putBoolean(IS_SHOWING_DIALOG_KEY, isShowErrorAlertDialog);
        outState.putBoolean(IS_ACTIVATING_DIALOG_KEY, isActivating);
        outState.putBoolean(IS_VALIDATING_DIALOG_KEY, isValidating);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted on every destroy with isVerified as the match, so subscribers get the outcome
        // even when no activity result was set.
        Verified verified = new Verified();
        verified.setMatch(isVerified);
        EventBus.getDefault().post(verified);
    }

    //endregion

    //region methods for NorrilinErrorListener

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCancelCapture() {

    }

    @Override
    public void onCardCroppingStart(Activity activity) {

    }

    @Override
    public void didFailWithError(int errorCode, String errorString) {
        // Clears every waiting state so the user can act on the error.
        Util.dismissDialog(progressDialog);
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        Util.unLockScreen(this);
        isShowErrorAlertDialog = true;
        isValidating = false;
        isActivating = false;
        switch (errorCode) {
            // Code 0 replaces the SDK text with the app's no-internet message.
            case 0:
                // no internet connection
                errorString = getString(R.string.no_internet_message);
                break;
            case 8:
                // Code 8 stores the uncropped capture from onOriginalCapture as the image for the
                // selected side, so the flow continues, and then shows the error.
                updateModelAndUIFromCroppedCard(originalImage);
                break;
            default:
                // Any other code opens the confirmation screen marked as failed with no image.
                // Retry clears every captured image and restarts from the front, and the early
                // return skips the alert below.
                TempImageStore.setBitmapImage(null);
                TempImageStore.setImageConfirmationListener(new ConfirmationListener() {
                    @Override
                    public void confirmed() {
                        Util.unLockScreen(VerificationActivity.this);
                    }

                    @Override
                    public void retry() {
                        mainActivityModel.clearImages();
                        showCameraInterface();
                    }
                });
                Intent intent = new Intent(this, ImageConformationActivity.class);
                TempImageStore.setCroppingPassed(false);
                TempImageStore.setCardType(DataContext.getInstance().getCardType());
                startActivity(intent);
                return;
        }
        // Reached only for codes 0 and 8.
        alertDialog = Util.showDialog(this, errorString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                isShowErrorAlertDialog = false;
            }
        });
    }
    //endregion

    //region Methods from FacialRecognitionLister

    @Override
    public void onFacialRecognitionCanceled() {
        //nothing to do on close
    }

    /**
     * Called when the facial capture has completed. The face image is stored and the verification continues.
     *
     * @param facialImage the captured face image
     */
    @Override
    public void onFacialRecognitionCompleted(Bitmap facialImage) {
        Util.lockScreen(this);
        // Storing the face lets checkFacialFlowIfNeed get past its wait and call verifyData.
        mainActivityModel.setFacialImage(facialImage);
        checkFacialFlowIfNeed();
        // updateUI touches views, so it is posted to the UI thread, while checkFacialFlowIfNeed
        // runs directly on the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });

    }

    //endregion

    //region Business Methods

    private void verifyData() {
        // Without network an alert is shown and nothing is sent.
        if (!Utils.isNetworkAvailable(this)) {
            String errorString = getString(R.string.no_internet_message);
            Util.dismissDialog(alertDialog);
            alertDialog = Util.showDialog(this, "" + errorString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    isShowErrorAlertDialog = false;
                }
            });
            isShowErrorAlertDialog = true;
        } else {
            // The card goes first and the face second, since the comparison needs the face image
            // from the processed card; with both results present this does nothing.
            if (processedCardInformation == null) {
                Log.d("___", "verifyData: ");
                verifyCard();
            } else {
                if (isFacialFlow && processedFacialData == null) {
                    verifyFacial();
                }
            }
        }
    }

    /**
     * Sends the captured card images to the image processing service
     */
    private void verifyCard() {
        final ProcessImageRequestOptions options = ProcessImageRequestOptions.getInstance();
        // The state is detected from the image, so stateID is left at -1.
        options.autoDetectState = true;
        options.stateID = -1;
        options.reformatImage = true;
        options.reformatImageColor = 0;
        options.DPI = 150;
        // Cropping is off because the images passed in come from the cropping callbacks.
        options.cropImage = false;
        options.faceDetec = true;
        options.signDetec = true;
        options.imageSource = 101;
        // Region and card type are the ones stored in DataContext in onCreate.
        options.iRegion = DataContext.getInstance().getCardRegion();
        options.norrilinCardType = DataContext.getInstance().getCardType();

        // Front, back and barcode text go in one call, and the answer is handled in
        // processImageServiceCompleted.
        sdkController.callProcessImageServices(mainActivityModel.getFrontSideCardImage(), mainActivityModel.getBackSideCardImage(), sPdf417String, this, options);
        // Cleared after the call so a later request does not resend an old barcode.
        resetPdf417String();
    }

    /**
     * Compares the captured face with the face image of the processed driver's license or passport
     */
    private void verifyFacial() {
        Bitmap compareFacialImage = null;
        // The reference is the face image from the processed card; for a card type other than 0 or
        // 2 it stays null.
        if (DataContext.getInstance().getCardType() == 0) {
            compareFacialImage = ((DriversLicenseCard) processedCardInformation).getFaceImage();
        } else if (DataContext.getInstance().getCardType() == 2) {
            compareFacialImage = ((PassportCard) processedCardInformation).getFaceImage();
        }
        ProcessImageRequestOptions options = ProcessImageRequestOptions.getInstance();
        // The type is set to 3 for this call, unlike the card type used in verifyCard; the
        // captured face is the first image and the card's face the second.
        options.norrilinCardType = 3;

        sdkController.callProcessImageServices(mainActivityModel.getFacialImage(), compareFacialImage, null, this, options);
    }

    private void finishWithCode(int code, int verificationCode) {
        Intent intent = new Intent();
        // verification_code carries 1 or 0 for the caller alongside the activity result code.
        intent.putExtra("verification_code", verificationCode);
        setResult(code, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Before results exist, Back cancels; after them, it reports match the same way
        // btnContinueFinish does.
        if (isDetectedInfo) {
            finishWithCode(Activity.RESULT_OK, match ? 1 : 0);
        } else finishWithCode(Activity.RESULT_CANCELED, 0);
    }
    //endregion
}
