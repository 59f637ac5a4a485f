/*
 * Lets the signed-in user edit their stored profile (name, email, phone, birthdate, address and
 * avatar) and sends the changes to the server as one multipart request. The profile is read from
 * app preferences when the view is created and shown by initData. A new address or a cropped
 * avatar arrives later as an event bus post while the fragment is started, replacing the held
 * location or marking the avatar as edited. Avatar picking runs a permission check, a chooser
 * dialog, then a camera or gallery activity whose result opens a crop screen. Saving validates the
 * fields in a fixed order, builds the request parts and, on success, stores the returned profile
 * and leaves the screen.
 */
package com.dalravo.greenlight.fragments.Account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.manager.ApiClient;
import com.dalravo.greenlight.manager.AppPreference;
import com.dalravo.greenlight.objects.Location;
import com.dalravo.greenlight.objects.Profile;
import com.dalravo.greenlight.objects.response.ProfileResponse;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.DateTimeUtil;
import com.dalravo.greenlight.utils.StringUtil;
import com.dalravo.greenlight.views.NavigationTopBar;
import com.dalravo.greenlight.views.dialogs.CustomViewDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jcodec.common.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileDetailsFragment extends BaseFragment implements View.OnClickListener {

    private View btDone, btProfileAddress, btChangePassword, btChangeAvatar;
    private View tvInvalid;
    private EditText etName, etPhoneNumber, etChangeEmail, etBirthdate;
    private ImageView imgAvatar;
    /**
     * Set by checkPhoneNumber and read by the keyboard action, the layout listener and the save
     * path, so it only reflects the phone field as of the last check.
     */
    private boolean invalidPhone;

    /**
     * Becomes true only when a File event arrives; it makes the save request attach dataImage as
     * the avatar file part.
     */
    private boolean editImage;
    public File dataImage;
    /**
     * Row inserted into the media store by openCamera; the camera writes its photo there, and it
     * is deleted again if the capture does not return OK.
     */
    public Uri mCameraTempUri;

    private Profile profile;
    /**
     * Address chosen after the screen opened; when non-null it takes precedence over the stored
     * profile's address both on screen and in the save request.
     */
    private Location location;

    private int FROM_CAMERA = 2, FROM_LIRARY = 1;
    /**
     * All three must be granted before the avatar chooser opens; the same array is requested as a
     * whole when any one is missing.
     */
    private String[] listPermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private NavigationTopBar navigationTopBar;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    public static ProfileDetailsFragment newInstance() {
        return new ProfileDetailsFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids a double registration if onStart runs again without a matching onStop;
        // events are therefore delivered only between onStart and onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(File dataImagePath) {
        // The file is kept for the upload in callServiceEditProfile; the server is not contacted
        // until the user saves.
        this.dataImage = dataImagePath;
        editImage = true;

        Log.d("___ChangeAvatarEvent", "onEvent: " + dataImagePath);
        CommonMethod.loadImage(dataImagePath.getPath(),imgAvatar, R.drawable.person_icon_large, 0);
    }

    @Subscribe
    public void onEvent(Location location) {
        // A null location is ignored so the last known address stays; otherwise every field is
        // refilled from the stored profile by initData, which also resets any unsaved text edits.
        if (location != null) {
            this.location = location;
            initData();
        }
    }

    @Override
    public void onNavigationUpdate(NavigationTopBar nav) {
        super.onNavigationUpdate(nav);
        ((HomeActivity) getActivity()).removeRuleBelow(false);

        // The left button is hidden, so the visible back action is the "Cancel" text set up below;
        // both only pop this fragment without saving.
        nav.getLeftButton().setVisibility(View.GONE);
        nav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).popFragment();
            }
        });
        nav.getTitle().setText(getString(R.string.account_details));
        // Save is the only path that sends data to the server; the Done button in the layout pops
        // the screen without saving.
        nav.addRightButton(getString(R.string.save), new View.OnClickListener() {
            public void onClick(View v) {
                CommonMethod.logFlurry("tapToSavedPage");
                callServiceEditProfile();
            }
        });

        nav.getLeftTxt().setVisibility(View.VISIBLE);
        nav.getLeftTxt().setEnabled(true);
        nav.getLeftTxt().setText("Cancel");
        nav.getLeftTxt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).popFragment();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pan mode keeps the window size fixed while the keyboard is up, which the layout listener
        // below relies on to measure the keyboard height.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Must be loaded before initData and before the avatar check, both of which dereference
        // it.
        profile = AppPreference.INSTANCE.getProfile();

        btDone = view.findViewById(R.id.btDone);
        btProfileAddress = view.findViewById(R.id.profileAddress);
        btChangePassword = view.findViewById(R.id.profilePassWord);
        tvInvalid = view.findViewById(R.id.tvInvalid);

        etBirthdate = (EditText) view.findViewById(R.id.etBirthdate);
        etName = (EditText) view.findViewById(R.id.profileName);
        etPhoneNumber = (EditText) view.findViewById(R.id.profilePhoneNumber);
        etChangeEmail = (EditText) view.findViewById(R.id.profileEmail);
        btChangeAvatar = view.findViewById(R.id.btChangeAvatar);
        imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
        navigationTopBar = new NavigationTopBar(findViewById(R.id.navigation_bar));
        onNavigationUpdate(navigationTopBar);

        view.findViewById(R.id.imgEmail).setOnClickListener(this);
        btChangeAvatar.setOnClickListener(this);
        btProfileAddress.setOnClickListener(this);
        btChangePassword.setOnClickListener(this);
        btDone.setOnClickListener(this);

        etPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Order matters: clearing focus fires the focus listener below, which reruns
                // checkPhoneNumber, so invalidPhone is up to date when it is read two lines later.
                // Returning false lets the default editor action run as well.
                if(actionId==6){
                    tvInvalid.setVisibility(View.GONE);
                    etPhoneNumber.clearFocus();
                    hideKeyboard();
                    if (invalidPhone){
                        etPhoneNumber.setHint(getString(R.string.add_phone_number));
                        etPhoneNumber.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });

        etPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation only happens when the field loses focus, not on every keystroke.
                if (!hasFocus){
                    checkPhoneNumber();
                    etPhoneNumber.clearFocus();
                    hideKeyboard();

                }
            }
        });

        // From Lollipop the number is formatted in US style regardless of the device locale; older
        // devices use the no-argument watcher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            etPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        } else {
            etPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }

        // Inserts slashes so typed digits become MM/dd/yyyy. len holds the length before each
        // change, so slashes are added only while text grows and deleting a slash is not undone.
        // Typing "1","2" makes "12", which becomes "12/"; the append reenters this watcher at
        // length 3, where charAt(2) is already '/', so nothing more is added.
        etBirthdate.addTextChangedListener(new TextWatcher() {
            int len = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                len = s.toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 2 && len < s.length()) {
                    s.append('/');
                }
                if (s.length() == 5 && len < s.length()) {
                    s.append('/');
                }
                // Covers a third character typed right after the slash was deleted: "12" plus "3"
                // is length 3 with '3' at index 2, so "/" is inserted to give "12/3". The length 6
                // branch does the same for the second slash.
                if (s.length() == 3 && len < s.length()) {
                    if (s.toString().charAt(2) != '/')
                        s.insert(2, "/");
                }
                if (s.length() == 6 && len < s.length()) {
                    if (s.toString().charAt(5) != '/') {
                        s.insert(5, "/");
                    }
                }
            }
        });
        initData();
        setMarginKeyBoard(view);

        if (profile.getAvatar() != null) {
            CommonMethod.loadImage(profile.getAvatar(), imgAvatar, R.drawable.person_icon_large, 0);
        }
    }

    private void checkPhoneNumber() {
        // \W strips every character that is not a letter, digit or underscore, so "(555) 123-4567"
        // reduces to "5551234567".
        String mPhone = etPhoneNumber.getText().toString().replaceAll("\\W", "");
        // Only lengths 0 and 10 pass: an empty field is allowed, while 9 or 11 remaining
        // characters mark the number invalid and show the warning.
        if (((mPhone.length() > 0) && (mPhone.length() < 10)) || mPhone.length() > 10) {
            invalidPhone = true;
            tvInvalid.setVisibility(View.VISIBLE);
        } else {
            invalidPhone = false;
            tvInvalid.setVisibility(View.GONE);
        }

    }

    private void initData() {
        // The stored birthday timestamp is shown in the same MM/dd/yyyy form that the save path
        // parses back.
        etBirthdate.setText(DateTimeUtil.getDateFromTimeStamp(profile.getBirthday(), "MM/dd/yyyy"));
        etName.setText(profile.getFullName());
        etChangeEmail.setText(profile.getEmail());

        if (profile.getPhoneNumber() != null) {
            etPhoneNumber.setText(String.valueOf(profile.getPhoneNumber()));
        } else {
            etPhoneNumber.setText("");
        }
        if (location != null) {
            ((TextView) btProfileAddress).setText(location.getAddressLabel());
        } else {
            ((TextView) btProfileAddress).setText(profile.getAddressLabel());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btDone:
                ((HomeActivity) getActivity()).popFragment();
                break;
            case R.id.profileAddress:
                // The instance check keeps a second copy of the same screen from being pushed on a
                // double tap.
                if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof EditProfileAddressFragment)) {
                    ((HomeActivity) getActivity()).pushFragment(EditProfileAddressFragment.newInstance());
                }
                break;
            case R.id.profilePassWord:
                if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof ChangePasswordFragment)) {
                    ((HomeActivity) getActivity()).pushFragment(ChangePasswordFragment.newInstance());
                }
                break;
            case R.id.imgEmail:
                // The email field cannot be changed through this control; tapping its icon only
                // shows an explanatory alert.
                showAlert("Error", getString(R.string.change_email));
                break;

            case R.id.btChangeAvatar:
                boolean hasPermission = true;
                // Stops at the first missing permission, because checkSelfPermission has then
                // already asked for the whole list; the dialog is reopened from
                // onRequestPermissionsResult instead.
                for (int i = 0; i < listPermission.length; i++) {
                    if (!checkSelfPermission(listPermission[i])) {
                        hasPermission = false;
                        break;
                    }
                }
                if (hasPermission) {
                    showDialogChooseAvatar();
                    CommonMethod.logFlurry("pushToChangeProfilePic");
                    // Analytics events are logged only once permission is present and the chooser
                    // actually opens.
                    logFirebaseEvent("TapToChangeProfilePic");
                }
                break;
        }

    }

    private boolean checkSelfPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below Marshmallow permissions are granted at install, so this always returns true
            // there.
            if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                getActivity().requestPermissions(listPermission, 1);
                return false;
            }
        }
        return true;
    }

    private void showDialogChooseAvatar() {
        Dialog dialog = new Dialog(getContext(), R.style.SortDialog);

        final CustomViewDialog itemDialog = new CustomViewDialog(dialog, R.layout.dialog_change_avatar);
        TextView tvUpload = (TextView) itemDialog.getDialogView().findViewById(R.id.button1);
        tvUpload.setText("upload photo");
        TextView tvCamera = (TextView) itemDialog.getDialogView().findViewById(R.id.button2);
        tvCamera.setText("take photo");

        // The window animation must be set before show for it to apply to the opening dialog.
        itemDialog.getDialogView().getWindow().getAttributes().windowAnimations = R.style.UpDownDialogAnimation;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button1:
                        openLibrary();
                        break;
                    case R.id.button2:
                        openCamera();
                        break;
                }
                // Runs for every button, so button3, which matches neither case, just closes the
                // dialog.
                itemDialog.dismiss();
            }
        };

        itemDialog.getDialogView().findViewById(R.id.button1).setOnClickListener(clickListener);
        itemDialog.getDialogView().findViewById(R.id.button2).setOnClickListener(clickListener);
        itemDialog.getDialogView().findViewById(R.id.button3).setOnClickListener(clickListener);
        itemDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture leaves an empty media store row from openCamera, so it is
        // removed here.
        if (requestCode == FROM_CAMERA && resultCode != Activity.RESULT_OK && mCameraTempUri != null) {
            getActivity().getContentResolver().delete(mCameraTempUri, null, null);
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FROM_CAMERA) {
                // Camera results carry no data intent worth reading; the photo is at
                // mCameraTempUri, while gallery results give the picked URI through
                // data.getData().
                if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof CropImageFragment)) {
                    ((HomeActivity) getActivity()).pushFragment(CropImageFragment.newInstance(mCameraTempUri));
                }
            } else {
                if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof CropImageFragment)) {
                    ((HomeActivity) getActivity()).pushFragment(CropImageFragment.newInstance(data.getData()));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The dialog opens only if the loop reaches the last index without a denial, so every
            // permission in the list must be granted; any denial ends the loop silently.
            for (int i = 0; i < listPermission.length; i++) {
                if (getActivity().checkSelfPermission(listPermission[i]) != PackageManager.PERMISSION_GRANTED) {
                    break;
                } else if (i == listPermission.length - 1) {
                    showDialogChooseAvatar();
                }
            }
        } else {
            showDialogChooseAvatar();
        }
    }

    private void openCamera() {

        // Capacity 1 matches the single MIME type value put into it.
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mCameraTempUri = getActivity().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size photo to the inserted row instead of
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraTempUri);
        startActivityForResult(intent, FROM_CAMERA);
    }

    private void openLibrary() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lets the user pick any app that returns an image; the result comes back to
        // onActivityResult under FROM_LIRARY.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), FROM_LIRARY);
    }

    private String convertBirthdateToTimeStamp(String time) {
        // The fixed time suffix is appended before parsing, so the pattern covers date and time
        // together. With UTC, "03/15/1990" parses as 12:00:00 that day and the milliseconds
        // divided by 1000 give whole seconds.
        SimpleDateFormat dfM = new SimpleDateFormat("MM/dd/yyyy-HHmmss");
        dfM.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            // noon UTC of the given day, in seconds
            Date date = dfM.parse(time + "-120000");
            long timeMilisecon = date.getTime();
            return String.valueOf(timeMilisecon / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails.
        return null;
    }

    private void callServiceEditProfile() {
        // Checks run in this order and stop at the first failure, so only one error is shown per
        // save attempt.
        if (!StringUtil.validateName(etName.getText().toString().trim())) {
            errorEditText(etName, R.string.enter_valid_name);
            return;
        }
        if (etChangeEmail.getText().toString().trim().isEmpty()) {
            errorEditText(etChangeEmail, R.string.enter_email);
            return;
        }
        // Rechecked here because the phone field may still have focus and its focus listener may
        // not have run.
        checkPhoneNumber();
        if (invalidPhone) {
            errorEditText(etPhoneNumber, R.string.enter_phone);
            return;
        }

        if (!StringUtil.validateEmail(etChangeEmail.getText().toString().trim())) {
            errorEditText(etChangeEmail, R.string.invalid_email);
            return;
        }
        if (etBirthdate.getText().toString().trim().isEmpty()) {
            errorEditText(etBirthdate, R.string.enter_your_birthday);
            return;
        }
        // Age is checked as both negative and through validate, so a birthdate that parses to a
        // future date or is malformed gets the invalid-birthday message before the age rule.
        int age = DateTimeUtil.getAge(etBirthdate.getText().toString().trim());
        if (age < 0 || !DateTimeUtil.validate(etBirthdate.getText().toString().trim())) {
            errorEditText(etBirthdate, R.string.invalid_your_birthday);
            return;
        }
        if (age < 21) {
            showAlert("Under 21+", "Greenlight requires users to be 21+ to comply with rules and regulations");
            return;
        }
        // An empty phone field is refilled with the stored number before the request, so a blank
        // field does not clear the saved phone.
        if(StringUtils.isEmpty(etPhoneNumber.getText().toString().trim())){
          etPhoneNumber.setText(profile.getPhoneNumber());
        }
        hideKeyboard();

        RequestBody rbEmail = RequestBody.create(MediaType.parse("text/plain"), etChangeEmail.getText().toString().trim());
        RequestBody rbName = RequestBody.create(MediaType.parse("text/plain"), etName.getText().toString().trim());
        // The text avatar field is always sent empty; a new image travels only in the separate
        // file part built below.
        RequestBody rbAvatar = RequestBody.create(MediaType.parse("text/plain"), "");
        RequestBody rbZipCode;
        RequestBody rbLat;
        RequestBody rbLng;
        RequestBody rbAddressLabel;
        RequestBody rbPhoneNumber;
        RequestBody rbBirthday;
        // Left null unless the avatar was edited, so the request carries no image part in that
        // case.
        MultipartBody.Part part = null;

        // Zip code, coordinates and label come as a set from the same source, either the newly
        // chosen location or the stored profile's, so they never mix.
        if (location != null) {
            rbZipCode = RequestBody.create(MediaType.parse("text/plain"), location.getZipCode());
            rbLat = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(location.getLat()));
            rbLng = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(location.getLng()));
            rbAddressLabel = RequestBody.create(MediaType.parse("text/plain"), location.getAddressLabel());
        } else {
            rbZipCode = RequestBody.create(MediaType.parse("text/plain"), profile.getLocation().getZipCode());
            rbLat = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(profile.getLocation().getLat()));
            rbLng = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(profile.getLocation().getLng()));
            rbAddressLabel = RequestBody.create(MediaType.parse("text/plain"), profile.getAddressLabel());
        }

        // Sent as displayed, including the formatting characters added by the phone watcher.
        rbPhoneNumber = RequestBody.create(MediaType.parse("text/plain"), etPhoneNumber.getText().toString());
        rbBirthday = RequestBody.create(MediaType.parse("text/plain"), convertBirthdateToTimeStamp(etBirthdate.getText().toString().trim()));

        if (editImage) {
            RequestBody rbAvatarImage = RequestBody.create(MediaType.parse("image/jpeg"), dataImage);
            part = MultipartBody.Part.createFormData("avatar", dataImage.getName(), rbAvatarImage);
        }
        // Hidden again in both callbacks, so the dialog closes whether the call succeeds, returns
        // an error body or fails.
        showProgressDialog(getContext());

        ApiClient.getService().editProfile(rbEmail, rbName, rbAvatar,
                rbZipCode, rbPhoneNumber, rbBirthday, part, rbLat, rbLng, rbAddressLabel)
                .enqueue(new Callback<ProfileResponse>() {
                    @Override
                    public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                        hideProgressDialog();
                        if (response.isSuccessful()) {
                            // A successful HTTP status can still carry an error, signalled by a
                            // null profile; the code then selects which showAlert overload
                            // displays the server message.
                            if (response.body().getProfile() != null) {
                                showToast("Edit Success");
                                // Stored before popping, so screens shown afterwards read the
                                // updated profile; the empty Profile posted next works only as a
                                // refresh signal for subscribers.
                                AppPreference.INSTANCE.setProfile(response.body().getProfile());

                                ((HomeActivity) getActivity()).popFragment();
                                EventBus.getDefault().post(new Profile());
                            } else if (response.body().getCode() < -1000) {
                                showAlert("Message", response.body().getErrorMessage(), getActivity());
                            } else {
                                showAlert("Message", response.body().getErrorMessage());
                            }
                        } else {
                            // Non-2xx statuses show the HTTP status message rather than a body
                            // message.
                            showAlert("Error", response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<ProfileResponse> call, Throwable t) {
                        hideProgressDialog();
                        showAlert("Error", t.getMessage());
                    }
                });
    }

    private void setMarginKeyBoard(View view) {
        if (view != null) {
            keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Rect r = new Rect();
                            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                            // The difference between the root view height and the visible frame is
                            // taken as the keyboard height.
                            int heightDiff = view.getRootView().getMeasuredHeight() - (r.bottom - r.top);
                            if (heightDiff > 300) { // if more than 300 pixels, its probably a keyboard...
                                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tvInvalid.getLayoutParams());
                                int y1 = tvInvalid.getMeasuredHeight();

                                // Places the warning just above the keyboard: with a visible frame
                                // from 72 to 1000 and a 48-pixel label, the top margin is 1000 -
                                // 48 - 72 = 880.
                                params.setMargins(0, r.bottom - y1 - r.top, 0, 0);
                                tvInvalid.setLayoutParams(params);

                            } else {
                                // When the keyboard closes the warning is hidden, and an invalid
                                // phone field loses focus, which triggers its focus listener and
                                // so reruns checkPhoneNumber.
                                tvInvalid.setVisibility(View.GONE);
                                if (invalidPhone){
                                    etPhoneNumber.clearFocus();
                                }

                            }
                        }
                    };
            // The listener is kept in a field so onDestroyView can remove it from the same view's
            // observer.
            view.findViewById(R.id.main_content).getViewTreeObserver()
                    .addOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // Removal has to happen before super.onDestroyView while the view still exists; otherwise
        // the listener, which calls getActivity, could keep firing after the view is gone.
        if (root != null && keyboardLayoutListener != null) {
            root.findViewById(R.id.main_content).getViewTreeObserver()
                    .removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
        keyboardLayoutListener = null;
        super.onDestroyView();
    }
}
