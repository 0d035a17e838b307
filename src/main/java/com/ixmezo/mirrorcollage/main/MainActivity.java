/*
 * Home screen that sends each feature tile to its editor after checking image permission. A tap
 * stores a request code in pendingRequestCode. It then shows an in-page image picker (10 for the
 * collage, 1 for shape or mirror), opens the saved-image gallery, or asks for permission; the
 * permission result reads the same code to resume the flow. When images are chosen, the picker
 * listener removes the picker and starts ScrapbookActivity, ShapeActivity or MirrorActivity with
 * the URIs. The screen also handles the premium page, the privacy link, native ads and an exit
 * dialog on back.
 */
package com.ixmezo.mirrorcollage.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.ixmezo.mirrorcollage.R;
import com.ixmezo.mirrorcollage.utility.SimpleFontButton;
import com.ixmezo.mirrorcollage.utility.SimpleFontTextview;

import java.util.ArrayList;
import java.util.Map;

import media.PermissionHelper;

import imagepicker.ImagePicker;
import imagepicker.PickerListener;
import imagepicker.PickerView;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    SimpleFontTextview goPremiumText;
    SimpleFontTextview versionText;
    /**
     * Non-null while a picker is on screen; onBackPressed uses this to cancel the picker instead
     * of showing the exit dialog.
     */
    private PickerView mediaPicker;
    /**
     * False until the app's own permission dialog has been shown once; its value is passed into
     * each later showing of that dialog.
     */
    private boolean permissionRequested = false;
    private long lastClickTime = 0;
    private MirrorApplication app = null;
    /**
     * The feature the user last asked for: 1900 collage, 1901 shape, 1905 mirror, 1909 gallery,
     * and -1 before any tap. Both the permission result and the picker listener switch on it, so
     * it must be set before permission is requested.
     */
    private int pendingRequestCode = -1;
    private PickerListener pickerCallback;
    private ActivityResultLauncher<String[]> permissionLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        if (getApplication() instanceof MirrorApplication)
            app = (MirrorApplication) getApplication();
        init();
        // registerForActivityResult must be called before the activity is started, which is why
        // the launcher is created in onCreate.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
            onPermissionsResult(map);
        });
        pickerCallback = new PickerListener() {
            @Override
            public void onMediaSelected(ArrayList<Uri> mediaPaths) {
                // onDone runs first, so the picker view is gone and mediaPicker is null before the
                // editor starts.
                onDone();
                // There is no default branch, so a code of 1909 or -1 starts nothing here.
                switch (pendingRequestCode){
                    case 1900:{
                        Intent scrapBookIntent = new Intent(MainActivity.this,
                                ScrapbookActivity.class);
                        // The collage receives every chosen URI under imageUriArr, while shape and
                        // mirror use only the first URI as the intent data.
                        scrapBookIntent.putParcelableArrayListExtra("imageUriArr", mediaPaths);
                        startActivity(scrapBookIntent);
                        break;
                    }
                    case 1901:{
                        Intent i = new Intent(MainActivity.this, ShapeActivity.class);
                        i.setData(mediaPaths.get(0));
                        startActivity(i);
                        break;
                    }
                    case 1905:{
                        Intent mirrorIntent = new Intent(MainActivity.this, MirrorActivity.class);
                        mirrorIntent.setData(mediaPaths.get(0));
                        startActivity(mirrorIntent);
                        break;
                    }
                }

            }

            @Override
            public void onDone() {
                ((ViewGroup) findViewById(R.id.mediaPickerContainer)).removeAllViews();
                mediaPicker = null;
            }
        };
    }

    private void onPermissionsResult(Map<String, Boolean> result) {
        // Ignores the returned map and checks the permission again. If it is granted, the flow for
        // pendingRequestCode continues as in onClick; if not, the app's permission dialog is shown
        // and permissionRequested becomes true.
        if (PermissionHelper.hasPermission(this,PermissionHelper.PermissionType.IMAGE)) {
            switch (pendingRequestCode) {
                case 1900: {
                    mediaPicker = new ImagePicker(this, 10, pickerCallback);
                    ((ViewGroup) findViewById(R.id.mediaPickerContainer)).addView(mediaPicker.getView());
                    break;
                }
                case 1901:
                case 1905: {
                    mediaPicker = new ImagePicker(this, 1, pickerCallback);
                    ((ViewGroup) findViewById(R.id.mediaPickerContainer)).addView(mediaPicker.getView());
                    break;
                }
                case 1909: {
                    startActivity(new Intent(this, GalleryActivity.class));
                    break;
                }
            }
        } else {
            PermissionHelper.showPermissionDialog(this,getResources().getString(R.string.app_name),permissionRequested,PermissionHelper.PermissionType.IMAGE,permissionLauncher);
            permissionRequested = true;
        }
    }


    /**
     * Same 1500 ms debounce as in the gallery; on this screen only the premium button uses it, so
     * a double tap cannot open the premium page twice.
     */
    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    private void init() {
        goPremiumText = findViewById(R.id.txt_gopremium);
        versionText = findViewById(R.id.versiontxt);
        TextView privacyText = findViewById(R.id.privacypolicy);
        privacyText.setOnClickListener(this);
        findViewById(R.id.btn_premium).setOnClickListener(this);
        // Non-subscribers are asked for ad consent at startup. The privacy label switches to the
        // settings wording when the ad manager reports that privacy options are required, and the
        // click handler makes the same check.
        if (app != null && !app.isSubscribed()) {
            app.adsManager.requestConsent(this);
            if(app.adsManager.isPrivacyOptionsRequired()){
                  privacyText.setText(R.string.privacy_settings);
            }
        }
        versionText.setText(String.format("V%s", "1.6"));
    }

    public void showExitDialog() {

        final Dialog dialog = new Dialog(MainActivity.this, R.style.MyAlertDialogStyle);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);

        // The native ad is placed inside a try, so if it fails the dialog still opens.
        try {
            if (app != null)
                app.adsManager.showNativeAd(dialog.findViewById(R.id.frameLayout), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The view with id no is bound to the yes variable and labelled Yes, which ends the
        // process with System.exit; the view with id yes is labelled No and only dismisses the
        // dialog.
        final SimpleFontButton yes = dialog.findViewById(R.id.no);
        final SimpleFontButton no = dialog.findViewById(R.id.yes);
        yes.setText(getResources().getString(R.string.yes));
        no.setText(getResources().getString(R.string.no));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.exit(0);
                finish();
                dialog.dismiss();

            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the premium page (request 1907) is handled; it switches the
        // premium label to the manage-purchase text if a subscription is now active.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case 1907: {
                        if (app != null && app.isSubscribed()) {
                            goPremiumText.setText(getResources().getString(R.string.managePurchase));
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first cancels an open picker; the exit dialog appears only when no picker is
        // showing.
        if (mediaPicker != null) {
            mediaPicker.cancel();
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onClick(View view) {
        // The four feature tiles share one pattern. Each sets pendingRequestCode and acts at once
        // if image permission is held. Otherwise it shows the app's dialog when the system reports
        // that a rationale is due, or makes the system request directly; either way the result
        // returns through onPermissionsResult.
        switch (view.getId()) {
            case R.id.img_collage: {
                pendingRequestCode = 1900;

                if(PermissionHelper.hasPermission(this,PermissionHelper.PermissionType.IMAGE)){
                    mediaPicker = new ImagePicker(this, 10, pickerCallback);
                    ((ViewGroup) findViewById(R.id.mediaPickerContainer)).addView(mediaPicker.getView());
                }else{
                    if(PermissionHelper.shouldShowRationale(this,PermissionHelper.PermissionType.MEDIA)){
                        PermissionHelper.showPermissionDialog(this,getResources().getString(R.string.app_name),permissionRequested,PermissionHelper.PermissionType.IMAGE,permissionLauncher);
                        permissionRequested = true;
                    }else {
                        PermissionHelper.requestPermission(permissionLauncher, PermissionHelper.PermissionType.IMAGE);
                    }
                }
                break;
            }

            case R.id.img_shape: {
                pendingRequestCode = 1901;
                if(PermissionHelper.hasPermission(this,PermissionHelper.PermissionType.IMAGE)){
                    mediaPicker = new ImagePicker(this, 1, pickerCallback);
                    ((ViewGroup) findViewById(R.id.mediaPickerContainer)).addView(mediaPicker.getView());
                }else{
                    if(PermissionHelper.shouldShowRationale(this,PermissionHelper.PermissionType.MEDIA)){
                        PermissionHelper.showPermissionDialog(this,getResources().getString(R.string.app_name),permissionRequested,PermissionHelper.PermissionType.IMAGE,permissionLauncher);
                        permissionRequested = true;
                    }else {
                        PermissionHelper.requestPermission(permissionLauncher, PermissionHelper.PermissionType.IMAGE);
                    }
                }
                break;
            }

            case R.id.img_mirror: {
                pendingRequestCode = 1905;

                if(PermissionHelper.hasPermission(this,PermissionHelper.PermissionType.IMAGE)){
                    mediaPicker = new ImagePicker(this, 1, pickerCallback);
                    ((ViewGroup) findViewById(R.id.mediaPickerContainer)).addView(mediaPicker.getView());
                }else{
                    if(PermissionHelper.shouldShowRationale(this,PermissionHelper.PermissionType.MEDIA)){
                        PermissionHelper.showPermissionDialog(this,getResources().getString(R.string.app_name),permissionRequested,PermissionHelper.PermissionType.IMAGE,permissionLauncher);
                        permissionRequested = true;
                    }else {
                        PermissionHelper.requestPermission(permissionLauncher, PermissionHelper.PermissionType.IMAGE);
                    }
                }
                break;
            }
            case R.id.img_gallery_View: {
                pendingRequestCode = 1909;
                if(PermissionHelper.hasPermission(this,PermissionHelper.PermissionType.IMAGE)){
                    startActivity(new Intent(this, GalleryActivity.class));
                }else{
                    if(PermissionHelper.shouldShowRationale(this,PermissionHelper.PermissionType.MEDIA)){
                        PermissionHelper.showPermissionDialog(this,getResources().getString(R.string.app_name),permissionRequested,PermissionHelper.PermissionType.IMAGE,permissionLauncher);
                        permissionRequested = true;
                    }else {
                        PermissionHelper.requestPermission(permissionLauncher, PermissionHelper.PermissionType.IMAGE);
                    }
                }
                break;
            }
            case R.id.btn_premium: {
                if (isClickAllowed()) {
                    Intent intent = new Intent(MainActivity.this, PremiumActivity.class);
                    intent.putExtra("showRewardVideoDialog", false);
                    // Started for a result so that the premium label can update on return;
                    // showRewardVideoDialog is sent as false.
                    startActivityForResult(intent, 1907);
                }
                break;
            }
            case R.id.privacypolicy: {
                // When the ad manager requires privacy options, the link opens those options;
                // otherwise the policy URL from resources is opened with ACTION_VIEW.
                if (app != null && app.adsManager.isPrivacyOptionsRequired()) {
                    app.adsManager.showPrivacyOptions(this);
                } else {
                    String url = getResources().getString(R.string.privacy_policy);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                break;
            }

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(app != null){
            // A native ad is requested into the main layout on every resume, and the premium label
            // is refreshed in case a subscription started while the screen was hidden.
            app.adsManager.showNativeAd(findViewById(R.id.fragment_lay_main), false);
        }
        if (app != null && app.isSubscribed()) {
            goPremiumText.setText(getResources().getString(R.string.managePurchase));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



}
