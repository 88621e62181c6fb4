/*
 * Runs the splash screen: it stores whether mobile data is on in a static flag, then on Android
 * 6.0 and later checks that storage-write and coarse-location permissions are both held. If they
 * are, or on older versions where they are granted at install, it shows the app version and after
 * one second starts MainActivity and closes itself. Otherwise it requests both at once, and
 * onRequestPermissionsResult either proceeds the same way or posts to permissionDeniedHandler,
 * whose dialog closes the activity on confirm.
 */
package com.drabera.intro;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.TextView;

import com.brameto.e100.utils.Logger;
import com.drabera.MainActivity;
import com.drabera.R;

import java.lang.reflect.Method;

public class MainIntro extends Activity {
    private static final String TAG = "MainIntro";
    /**
     * Request codes that onRequestPermissionsResult switches on; requestPermission sends code 2
     * for the combined request.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0; //권한 플래그
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1;
    private static final int ACCESS_COARSE_LOCATION_WRITE_EXTERNAL_STORAGE = 2;
    /**
     * Set in onCreate to 1 when mobile data reads as enabled, and to 0 when it reads disabled or
     * cannot be read.
     */
    public static int mMobileData;

    /**
     * Becomes 1 only when checkPermission finds both permissions already granted; otherwise it
     * stays 0 and onCreate waits for the permission callback instead of navigating.
     */
    private int m_AppAuthority;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        setContentView(R.layout.mainintro);

        // Boolean.TRUE.equals counts a null result from a failed lookup as off, with no unboxing
        // exception.
        if (Boolean.TRUE.equals(isMobileDataEnabled())) {
            Logger.e("Wanjae Data On");
            mMobileData = 1;
        }else{
            Logger.e("Wanjae Data Off");
            mMobileData =0;

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 안드로이드 권한 체크
            checkPermission();
            // If the system request dialog was shown instead, navigation happens later from
            // onRequestPermissionsResult.
            if (m_AppAuthority == 1) {
                GotoActivityWarningAndQuit();
            }
        } else {
            GotoActivityWarningAndQuit();
        }
    }

    /**
     * Looks up getMobileDataEnabled by name on the ConnectivityManager's runtime class and invokes
     * it; any failure, such as the method being absent, yields null rather than false.
     */
    private Boolean isMobileDataEnabled() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        try {
            Class<?> c = Class.forName(cm.getClass().getName());
            Method m = c.getDeclaredMethod("getMobileDataEnabled");
            m.setAccessible(true);
            return (Boolean) m.invoke(cm);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


    }

    /**
     * Built during field initialization on the main thread, so its messages are handled there and
     * may show UI. The message content is ignored; any message shows a dialog whose confirm button
     * finishes this activity without starting MainActivity.
     */
    private final Handler permissionDeniedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            AlertDialog.Builder builders = new AlertDialog.Builder(MainIntro.this);

            builders.setPositiveButton(getResources().getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.M)
                public void onClick(DialogInterface dialog, int which) {


                    Log.i("WAN1", "111111");
                    finish();
                    Log.i("WAN1", "222222");


                }
            });
            Log.i("WAN1", "333333");
            builders.setIcon(R.drawable.ic_launcher);
            builders.setTitle(getResources().getString(R.string.App_authority));
            builders.setMessage(getResources().getString(R.string.App_authority_content));
            builders.show();
        }
    };

    /**
     * 1초 후 메인 화면으로 이동하고, 앱 버전을 표시
     */
    private void GotoActivityWarningAndQuit() {
        // The no-argument Handler posts to the calling thread's looper, the main thread here. The
        // version text below is set at once, so it shows during the 1000 ms wait.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "run: ");
                Intent main = new Intent(MainIntro.this, MainActivity.class);
                startActivity(main);
                finish();
            }
        }, 1000);


        // Relies on setContentView having run in onCreate; otherwise findViewById returns null.
        TextView fr = (TextView) findViewById(R.id.textview_firmware);
        fr.setText(getAppVersion());


    }

    /**
     * Returns the package manager's versionName, or an empty string if this package cannot be
     * found.
     */
    public String getAppVersion() {
        PackageInfo packageInfo = null;
        String version = "";
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    protected void onStart() {
        super.onStart();
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        super.onResume();

    }

    protected void onPause() {
        super.onPause();
    } // 다른 엑티비티에 의해서 일시적으로 가려질 때

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    } //파괴할때

    /**
     * grantResults in the callback follow this array order: index 0 is storage, index 1 is
     * location.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION},
                ACCESS_COARSE_LOCATION_WRITE_EXTERNAL_STORAGE);
    }

    @TargetApi(23)
    private void checkPermission() {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
        // granted; storage granted and location denied gives 0 + -1 = -1 and takes the request
        // branch.
        if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) == PackageManager.PERMISSION_GRANTED) {

            Log.i("WAN1", "WRITE_EXTERNAL_STORAGE 접근 승낙 상태 일때");
            m_AppAuthority = 1;

        } else {
            // The request goes out before the rationale checks below, which only log which case
            // applies and change no state.
            requestPermission();

            if (ActivityCompat.shouldShowRequestPermissionRationale(MainIntro.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    true && ActivityCompat.shouldShowRequestPermissionRationale(MainIntro.this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    true) {
                //사용자가 다시 보지 않기에 체크를 하지 않고, 권한 설정을 둘 다 거절한 이력이 있는 경우
                Log.i("WAN1", "사용자가 다시 보지 않기에 체크를 하지 않고, 권한 설정을 둘 다 거절한 이력이 있는 경우");
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(MainIntro.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.i("WAN1", "사용자가 다시 보지 않기에 체크를 하지 않고, WRITE_EXTERNAL_STORAGE 권한 설정을 거절한 이력이 있는 경우");

            } else if (ActivityCompat.shouldShowRequestPermissionRationale(MainIntro.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                Log.i("WAN1", "사용자가 다시 보지 않기에 체크를 하지 않고, ACCESS_COARSE_LOCATION 권한 설정을 거절한 이력이 있는 경우");

            } else {
                //사용자가 최초로 사용할 때
                Log.i("WAN1", "사용자가 최초로 사용할 때");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.i("WAN1", "case문  바깥");
        switch (requestCode) {

            // Single-permission codes: a grant leads to the main screen, while a denial or an
            // empty result array from a cancelled request posts to permissionDeniedHandler.
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("WAN1", "case문  WRITE_EXTERNAL_STORAGE 안 권한 허락");
                    GotoActivityWarningAndQuit();

                } else {

                    Message msg = permissionDeniedHandler.obtainMessage();
                    permissionDeniedHandler.sendMessage(msg);
                    Log.i("WAN1", "case문 WRITE_EXTERNAL_STORAGE 안 권한 거부");
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("WAN1", "case문 ACCESS_COARSE_LOCATION 안 권한 허락");
                    GotoActivityWarningAndQuit();

                } else {
                    Message msg = permissionDeniedHandler.obtainMessage();
                    permissionDeniedHandler.sendMessage(msg);

                    Log.i("WAN1", "case문 ACCESS_COARSE_LOCATION 안 권한 거부");
                }
                break;
            }
            // Proceeds only if both entries are granted; results such as [0, -1], storage granted
            // and location denied, post the denial dialog instead.
            case ACCESS_COARSE_LOCATION_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("WAN1", "case문  안 권한 허락");
                    GotoActivityWarningAndQuit();

                } else {
                    Message msg = permissionDeniedHandler.obtainMessage();
                    permissionDeniedHandler.sendMessage(msg);
                    Log.i("WAN1", "case문 안 권한 거부");
                }
                break;
            }
        }
    }
}
