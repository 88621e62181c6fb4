/*
 * Shows the options of one device setting as a check-marked list and sends the chosen option to
 * the device through MainProtocol. onCreate reads a menu position and a CNSConfig from the
 * launching intent, builds the rows from ActivitySetting.settingDefs.SETTING_ROW and marks the row
 * whose index equals the matching config field. A tap disables the list, stores the position in
 * the static mSelectedOpt and sends a set command. For recording quality and SD card partition it
 * asks for confirmation first. The static onReceive then re-enables the list, copies mSelectedOpt
 * into the config on a non-negative result and refreshes the rows through static Handlers. The
 * back key returns the config and the adapter's enable flag to the caller.
 */
package com.brameto.e100.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabera.MainActivity;
import com.drabera.MainProtocol;
import com.drabera.R;

import java.io.IOException;
import java.util.ArrayList;

public class ActivitySelect extends Activity {
    
    /**
     * Static, like the adapter, context, config and selection below, so that the static onReceive,
     * displayInfoAlert and Handlers can reach this screen's objects; each onCreate overwrites them
     * with the newest instance.
     */
    private static ListView mListView;
    /**
     * Shared by the click listener, the back key and listUpdateHandler; its enable flag outlives
     * individual taps.
     */
    private static SettingSelectAdapter mSettingSelectAdapter;
    /**
     * Backing list handed to the adapter; one entry per label of the chosen setting, in table
     * order.
     */
    private ArrayList<SettingSelectItem> mAlSettingSelectList;
    /**
     * Index of the setting row picked on the previous screen. It chooses the option labels and, in
     * the adapter and the click listener, which CNSConfig field and which command apply. It is 0
     * when the intent carries no such extra.
     */
    private int mMenuPosition;
    private static Context mContext;
    /**
     * Settings values received through the intent. onReceive writes each option the device accepts
     * into it and onKeyDown returns it, so it holds what the device has confirmed during this
     * screen.
     */
    private static CNSConfig mConfig;
    /**
     * Written on each tap before the command is sent and read back in onReceive, which gets no
     * option index from the response itself; the list stays disabled in between, so a second tap
     * cannot overwrite it.
     */
    private static int mSelectedOpt; // 선택한 옵션
    /**
     * Reboot notice opened by handler; kept in a field so the delayed runnable can dismiss it.
     */
    private static ProgressDialog mProgressDialog;

    private Handler mHandler;
    /**
     * Created lazily by displayInfoToast and then reused for every later message.
     */
    private Toast mToast = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView inflates the layout, otherwise the
        // inflated views would not use it.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);

        setContentView(R.layout.activity_select);

        // Stored before anything else so the static dialog and resource helpers build their
        // dialogs on this activity.
        mContext = this;
        
        Intent intent = getIntent();
        mMenuPosition = intent.getIntExtra("logon.e100.menu.position", 0);
        // The same object is passed to the adapter below, so both the check marks and onReceive
        // work on one config instance.
        mConfig = intent.getParcelableExtra("logon.e100.config");
        
        mListView = (ListView) findViewById(R.id.setting_select_listview);
        
        // The menu position picks the label row; for example, position 7 gives one list item for
        // each label in SETTING_ROW[7].
        mAlSettingSelectList = getSettingListItems(mMenuPosition);
        // The adapter starts enabled; a failed send later turns it off, after which taps only show
        // a toast.
        mSettingSelectAdapter = new SettingSelectAdapter(ActivitySelect.this, mAlSettingSelectList, mConfig, mMenuPosition, true);
        mListView.setAdapter(mSettingSelectAdapter);
        // All taps go through ibSettingSelectClickListener, which also handles disabling the list
        // while a command is in flight.
        mListView.setOnItemClickListener(ibSettingSelectClickListener);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * On the back key, packs the config (possibly updated by onReceive) and the adapter's enable
     * flag into a RESULT_OK result, then lets the default handling close the activity. Other keys
     * pass straight to the superclass. The result is set even when no option changed.
     */
    public boolean onKeyDown(int keycode, KeyEvent event) {

        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                Intent data = new Intent();
                data.putExtra("logon.e100.config", mConfig);
                // Lets the caller know whether a send failed on this screen, since a failure sets
                // the flag to false.
                data.putExtra("logon.e100.enable", mSettingSelectAdapter.getEnable());
                setResult(Activity.RESULT_OK, data);
                break;
        }
        return super.onKeyDown(keycode, event);
    }
    
    /**
     * Reuses a single Toast: the first call creates it and later calls only replace its text, so
     * quick successive messages update the visible toast instead of queueing new ones.
     */
    public void displayInfoToast(String msgInfo) {
        if (mToast == null)
            mToast = Toast.makeText(mContext, msgInfo, Toast.LENGTH_LONG);
        else
            mToast.setText(msgInfo);
        mToast.show();
    }
    
    /**
     * Static so that displayAlertHandler can call it without an instance. It re-enables the list
     * first, because it is also the failure path of a tap whose command was never sent, and no
     * response will come to re-enable the list. The confirm button has an empty listener: it only
     * closes the dialog, and the dialog cannot be cancelled any other way.
     */
    public static void displayInfoAlert(String msgTitle, String msg) {
        mListView.setEnabled(true);
        
        // Resources are read through the static context, so the alert appears on the most recently
        // created instance of this screen.
        String alertConfirm = mContext.getResources().getString(R.string.action_confirm);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(alertConfirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle(msgTitle);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }

    /**
     * Asks before changing the recording quality, because an accepted change makes onReceive start
     * the reboot sequence in handler. Confirm sends NAT_CMD_SET_RECORDER_QUALITY with optPos and
     * leaves the list disabled until the response. A negative return from send shows the quality
     * error instead, which re-enables the list. Cancel re-enables the list itself because nothing
     * was sent.
     */
    public void displayRecorderQualityAlert(final int optPos) {

        String msgTitle = getResources().getString(R.string.setting_recorder_quality_title);
        String msg = getResources().getString(R.string.setting_recorder_quality_info);
        String alertConfirm = getResources().getString(R.string.action_confirm);
        String alertCancel = getResources().getString(R.string.action_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(alertConfirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The option index is wrapped in a CNSSimpleIndex, whose bytes form the command
                // payload.
                MainProtocol.CNSSimpleIndex idx = new MainProtocol.CNSSimpleIndex();
                idx.setIndex(optPos);
                // A negative return from send is treated as "not sent", so no response is expected
                // and the error alert takes its place.
                if (MainProtocol.send(MainProtocol.NAT_CMD_SET_RECORDER_QUALITY, idx.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
                    String msg = getResources().getString(R.string.setting_recorder_quality_error);
                    displayInfoAlert(msgTitle, msg);
                }
            }
        }).setNegativeButton(alertCancel, new DialogInterface.OnClickListener() {
            // Without this the list would stay disabled, since the tap handler disabled it and no
            // command is in flight.
            public void onClick(DialogInterface dialog, int id) {
                mListView.setEnabled(true);
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle(msgTitle);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }
    
    /**
     * Same confirmation flow as displayRecorderQualityAlert, but for the SD card partition. It
     * sends NAT_CMD_SET_PARTITION and uses the partition title and error strings. An accepted
     * change also leads onReceive into the reboot sequence.
     */
    public void displayPartitionAlert(final int optPos) {

        String msgTitle = getResources().getString(R.string.setting_partition_title);
        String msg = getResources().getString(R.string.setting_partition_info);
        String alertConfirm = getResources().getString(R.string.action_confirm);
        String alertCancel = getResources().getString(R.string.action_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(alertConfirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MainProtocol.CNSSimpleIndex idx = new MainProtocol.CNSSimpleIndex();
                idx.setIndex(optPos);
                // Failure here leaves the adapter enabled, unlike the direct sends in the click
                // listener, so the user can try again.
                if (MainProtocol.send(MainProtocol.NAT_CMD_SET_PARTITION, idx.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
                    String msg = getResources().getString(R.string.setting_partition_error);
                    displayInfoAlert(msgTitle, msg);
                }
            }
        }).setNegativeButton(alertCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mListView.setEnabled(true);
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.setTitle(msgTitle);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }

    /**
     * Builds one SettingSelectItem per label in SETTING_ROW[menuPos], in table order, so a row's
     * list position is exactly the option index sent to the device and compared with the config.
     * Only titles are set; nIndex stays 0. An empty row gives an empty list, and a menuPos outside
     * the table throws ArrayIndexOutOfBoundsException.
     */
    public ArrayList<SettingSelectItem> getSettingListItems(int menuPos) {

        ArrayList<SettingSelectItem> temp = new ArrayList<SettingSelectItem>();
        for (int j = 0; j < ActivitySetting.settingDefs.SETTING_ROW[menuPos].length; j++) {
            SettingSelectItem item = new SettingSelectItem();
            item.setTitle(ActivitySetting.settingDefs.SETTING_ROW[menuPos][j]);
            temp.add(item);
        }
        return temp;
    }

    /**
     * One option row; getView reads only its title.
     */
    public class SettingSelectItem {
        private int nIndex;
        private String strTitle;

        public void setIndex(int idx) {
            this.nIndex = idx;
        }

        public int getIndex() {
            return nIndex;
        }

        public void setTitle(String title) {
            this.strTitle = title;
        }

        public String getTitle() {
            return strTitle;
        }
    }

    /**
     * Adapter over the option rows. It draws check marks from its own config reference and
     * menuPos. Its mEnable flag gates taps in the click listener and is returned to the caller on
     * back.
     */
    public class SettingSelectAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<SettingSelectItem> item;
        private CNSConfig mConfig;
        private int menuPos;
        /**
         * Starts as given to the constructor and is set to false by the click listener after a
         * send fails; nothing shown here sets it back to true.
         */
        private boolean mEnable;

        public class ViewHolder {
            TextView tvTitle;
            ImageView ivCheck;
        }

        public SettingSelectAdapter(Context context, ArrayList<SettingSelectItem> item, CNSConfig config, int menuPos, boolean enable) {
            super();
            this.context = context;
            this.item = item;
            this.menuPos = menuPos;
            this.mConfig = config;
            this.mEnable = enable;
        }

        @Override
        public int getCount() {
            return item.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Uses a recycled row view when one is given and inflates setting_select_item only
         * otherwise. It then looks up the title and check views on every call and fills them for
         * position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.setting_select_item, parent, false);
            }
            holder.tvTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.ivCheck = (ImageView) convertView.findViewById(R.id.imageViewNavigationAccept);

            holder.tvTitle.setText(item.get(position).getTitle());
            // Both branches are needed because a recycled view keeps the visibility of the row it
            // last showed; without the GONE branch a stale check mark could appear on the wrong
            // option.
            if (isChecked(position)) {
                holder.ivCheck.setVisibility(View.VISIBLE);
            }
            else {
                holder.ivCheck.setVisibility(View.GONE);
            }

            return convertView;
        }

        public void setEnable(boolean enable) {
            mEnable = enable;
        }

        /**
         * Read by the click listener before sending, and returned to the caller under
         * logon.e100.enable.
         */
        public boolean getEnable() {
            return mEnable;
        }
        
        /**
         * Replaces the backing list only; the rows are not redrawn until notifyDataSetChanged is
         * called.
         */
        public void invalidateAdapterItems(ArrayList<SettingSelectItem> item) {
            this.item = item;
        }

        /**
         * Returns true when position equals the config field selected by menuPos. For example,
         * with menuPos 7 and nLCDBrightness 2, only the third row reports checked. Menu positions
         * without a case, such as 12, 20 or anything above 21, log and fall through to false, so
         * no row gets a check.
         */
        public boolean isChecked(int position) {
            switch (menuPos) {
            // -- 녹화 화질
                case 3:
                    return (position == mConfig.nRecordQuality);
                // -- 일반 녹화시 충격 감도
                case 4:
                    return (position == mConfig.nNormalImpactSensitivity);
                // -- 음성 녹음 볼륨
                case 5:
                    return (position == mConfig.nVoiceVolume);
                // -- 음성 녹음 활성
                case 6:
                    return (position == mConfig.nMute);
                // -- LCD 밝기
                case 7:
                    return (position == mConfig.nLCDBrightness);
                // -- 화이트 밸런스
                case 8:
                    return (position == mConfig.nWhiteBalance);
                // -- 명암비
                case 9:
                    return (position == mConfig.nContrast);
                // -- 노출
                case 10:
                    return (position == mConfig.nExposure);
                // -- 상시 LCD
                case 11:
                    return (position == mConfig.nSwitchScreen);
                // -- 충격 감지시 이벤트 녹화
                case 13:
                    return (position == mConfig.nCrashEventAlarm);
                // -- 주차시 자동 저전력
                case 14:
                    return (position == mConfig.nParkingLowPower);
                // -- 주차 녹화 모드 충격감도
                case 15:
                    return (position == mConfig.nParkImpactSensitivity);
                // -- 주차 감시 시작 시간
                case 16:
                    return (position == mConfig.nParkingOPTime);
                // -- 시간대
                case 17:
                    return (position == mConfig.nTimeZone);
                // -- 음성안내
                case 18:
                    return (position == mConfig.nVoiceGuide);
                // -- LED
                case 19:
                    return (position == mConfig.uLed);                    
                // -- SD카드 파티션
                case 21:
                    return (position == mConfig.nPartition);
                // Falls out of the switch to the final return false.
                default:
                    Log.d("selectlog", "what????????");  
            }

            return false;
        }
    }
    
    /**
     * Handles a tap in a fixed order: disable the list, refuse if the adapter is disabled, record
     * the position, then act on mMenuPosition. Tapping the current value does nothing except
     * re-enable the list. Quality and partition open a confirmation dialog. Every other known
     * setting sends its command at once, and its outcome arrives later in onReceive.
     */
    AdapterView.OnItemClickListener ibSettingSelectClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Log.d("selectlog", "#### menu idx = " + mMenuPosition + " sel = " + position + " ####");

            // Disabled before any check. The unchanged-value returns and the default case
            // re-enable the list directly; after a send, listEnableHandler or displayInfoAlert
            // does it.
            mListView.setEnabled(false);

            // Once any earlier send has failed, the adapter is disabled and every later tap on
            // this screen stops here with the setting_error toast.
            if (mSettingSelectAdapter.getEnable() != true) {
                String msg = getResources().getString(R.string.setting_error);
                displayInfoToast(msg);

                return;
            }

            MainProtocol.CNSSimpleIndex idx = new MainProtocol.CNSSimpleIndex();
            
            // Stored before sending so that onReceive can commit it; the config itself changes
            // only when a successful response arrives.
            mSelectedOpt = position;
            
            switch (mMenuPosition) {
                // -- 녹화
                case 3: // 녹화 화질
                    // Choosing the option that is already set sends nothing, and since no response
                    // will come, the list is re-enabled here.
                    if (mConfig.nRecordQuality == position) {
                        mListView.setEnabled(true);
                        return;
                    }

                    // Recording quality is not sent here; the dialog sends it only after the user
                    // confirms.
                    displayRecorderQualityAlert(position);
                    break;
                case 4: // 일반 녹화시 충격 감도
                    if (mConfig.nNormalImpactSensitivity == position) {
                        mListView.setEnabled(true);
                        return;
                    }

                    // This shape repeats in each direct-send case below: wrap the position, send
                    // the matching command, and on a negative return show the save error and
                    // disable the adapter so that further taps are refused.
                    idx.setIndex(position);
                    if (MainProtocol.send(MainProtocol.NAT_CMD_SET_NORMAL_IMPACT_SENSITIVITY, idx.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        // The alert has already re-enabled the list, so after this, later taps
                        // reach only the disabled-adapter toast.
                        mSettingSelectAdapter.setEnable(false);    
                    }
                    break;
                case 5: // 음성 녹음 볼륨
                    if (mConfig.nVoiceVolume == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    idx.setIndex(position);
                    if (MainProtocol.send(MainProtocol.NAT_CMD_SET_VOICE_VOLUME, idx.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 6: // 음성 녹음 활성
                    if (mConfig.nMute == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    idx.setIndex(position);
                    if (MainProtocol.send(MainProtocol.NAT_CMD_SET_MUTE, idx.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 7: // LCD 밝기
                    if (mConfig.nLCDBrightness == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    idx.setIndex(position);
                    if (MainProtocol.send(MainProtocol.NAT_CMD_SET_LCD_BRIGHTNESS, idx.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 8: // 화이트 밸런스
                    if (mConfig.nWhiteBalance == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    idx.setIndex(position);
                    if (MainProtocol.send(MainProtocol.NAT_CMD_SET_WHITE_BALANCE, idx.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 9: // 명암비
                    if (mConfig.nContrast == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    idx.setIndex(position);
                    if (MainProtocol.send(MainProtocol.NAT_CMD_SET_CONTRAST, idx.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 10: // 노출
                    if (mConfig.nExposure == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    idx.setIndex(position);
                    if (MainProtocol.send(MainProtocol.NAT_CMD_SET_EXPOSURE, idx.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 11: // 상시 LCD
                    if (mConfig.nSwitchScreen == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    idx.setIndex(position);
                    if (MainProtocol.send(MainProtocol.NAT_CMD_SET_SWITCH_SCREEN, idx.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 13: // 충격 감지시 이벤트 녹화
                    if (mConfig.nCrashEventAlarm == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    idx.setIndex(position);
                    if (MainProtocol.send(MainProtocol.NAT_CMD_SET_CRASH_EVENT_ALARM, idx.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                // -- 파킹
                case 14: // 주차시 자동 저전력
                    if (mConfig.nParkingLowPower == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    idx.setIndex(position);
                    if (MainProtocol.send(MainProtocol.NAT_CMD_SET_PARKING_LOW_POWER, idx.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 15: // 주차 녹화 모드 충격감도
                    if (mConfig.nParkImpactSensitivity == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    idx.setIndex(position);
                    if (MainProtocol.send(MainProtocol.NAT_CMD_SET_PARK_IMPACT_SENSITIVITY, idx.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 16: // 주차 감시 시작 시간
                    if (mConfig.nParkingOPTime == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    idx.setIndex(position);
                    if (MainProtocol.send(MainProtocol.NAT_CMD_SET_PARKING_OPTIME, idx.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                // -- 공통
                case 17: // 시간대
                    if (mConfig.nTimeZone == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    idx.setIndex(position);
                    if (MainProtocol.send(MainProtocol.NAT_CMD_SET_TIMEZONE, idx.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                case 18: // 음성안내
                    if (mConfig.nVoiceGuide == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    idx.setIndex(position);
                    if (MainProtocol.send(MainProtocol.NAT_CMD_SET_VOICE_GUIDE, idx.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                // -- LED
                case 19: // LED
                    // The LED setting is compared against uLed rather than an n-prefixed field;
                    // the flow is otherwise the same as the other settings.
                    if (mConfig.uLed == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    idx.setIndex(position);
                    if (MainProtocol.send(MainProtocol.NAT_CMD_SET_USE_LED, idx.getBytes(), MainProtocol.ACTIVITY_ID_SETTING_SELECT) < 0) {
                        displayInfoAlert(getResources().getString(R.string.setting_title),
                                getResources().getString(R.string.setting_save_error));
                        mSettingSelectAdapter.setEnable(false);
                    }
                    break;
                // --SD카드파티션
                case 21: // SD카드 파티션
                    if (mConfig.nPartition == position) {
                        mListView.setEnabled(true);
                        return;
                    }
                    // Partition, like quality, goes through a confirmation dialog instead of an
                    // immediate send.
                    displayPartitionAlert(position);
                    break;
                // Menu positions without a command, such as 12 or 20, only re-enable the list and
                // log.
                default:
                    mListView.setEnabled(true);
                    Log.d("selectlog", "what????????");
                    break;
            }
        }
    };
    
    /**
     * Redraws the rows so the check mark moves to the option onReceive just stored. Like the other
     * static Handlers, it is built without a Looper argument, so it runs its messages on the
     * looper of the thread that initialises this class, whatever thread calls onReceive.
     */
    final static Handler listUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            mSettingSelectAdapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Re-enables the list once any response has arrived, ending the in-flight state begun by the
     * tap.
     */
    final static Handler listEnableHandler = new Handler() {
        public void handleMessage(Message msg) {
            mListView.setEnabled(true);
        }
    };
    
    /**
     * Expects msg.obj to be a two-element String array: title first, then message.
     */
    final static Handler displayAlertHandler = new Handler() {
        public void handleMessage(Message msg) {
            String[] message = (String[]) msg.obj;
            
            displayInfoAlert(message[0], message[1]);            
        }
    };

    // 재부팅 안내를 띄우고 45초 뒤 블랙박스 재부팅 후 앱을 다시 시작
    final static Handler handler = new Handler()   
    {   
        // Shows the reboot notice as an indeterminate progress dialog and schedules the restart on
        // a new Handler on the same thread. Nothing here cancels the delay once it is scheduled.
        @Override   
        public void handleMessage(android.os.Message msg)   
        {        
            String msgRebootInfo = mContext.getResources().getString(R.string.blackbox_reboot_info);
            
            mProgressDialog = ProgressDialog.show(mContext, "", msgRebootInfo, true);
            
            new Handler().postDelayed(new Runnable() {
               public void run() {
                    if(mProgressDialog!=null){
                        mProgressDialog.dismiss();
                    }
                    // Finishes the settings screen held in ActivitySetting.mContext, sends
                    // NAT_CMD_NET_CONNECT_STATE3 with index 0 and activity id -1, then starts
                    // MainActivity from this screen's context.
                    MainProtocol.CNSSimpleIndex cmd = new MainProtocol.CNSSimpleIndex();
                    cmd.setIndex(0);
                    ((Activity)ActivitySetting.mContext).finish();                    
                    MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3, cmd.getBytes(), -1);
                    Intent intent = new Intent(mContext, MainActivity.class);
                    mContext.startActivity(intent);
                    
                    // Closes the socket and both streams before the process ends. An IOException
                    // is only logged, so the process kill below still happens.
                    if (MainProtocol.mSock != null) {
                        try {
                            MainProtocol.mSock.close();
                            MainProtocol.m_out_stream.close();
                            MainProtocol.m_in_stream.close();
                            Log.e("socklog", "소켓 클로즈");
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            Log.e("socklog", "소켓 클로즈 = " + e);
                        }
                    }
                    // Ends this app process after the MainActivity start request; all static state
                    // held here is gone with it.
                    android.os.Process.killProcess(android.os.Process.myPid());
               }
            }, 45000L);
        }   
    };
    
    /**
     * Handles a device response. cmd names which setting the pending tap targeted, and data is
     * parsed as a CNSResult. A negative result posts an error alert through displayAlertHandler.
     * Otherwise mSelectedOpt is copied into that setting's config field, and for partition and
     * recording quality the reboot sequence in handler starts. All view work is posted to the
     * static Handlers rather than done here.
     */
    public static void onReceive(int cmd, byte[] data) {
        MainProtocol.CNSResult result = new MainProtocol.CNSResult(data);

        Log.d("selectlog", "#### onReceive cmd = " + cmd + " result = " + result.getResult() + " ####");
        
        // The list is re-enabled for every response, including failures and unknown commands,
        // before the result is examined.
        final Message msg = listEnableHandler.obtainMessage();
        listEnableHandler.sendMessage(msg);
        
        switch (cmd) {
            // Each case has the same shape: on failure, post the title and message pair; on
            // success, copy mSelectedOpt into the field that the command sets.
            case MainProtocol.NAT_CMD_SET_NORMAL_IMPACT_SENSITIVITY_RESP: 
                if (result.getResult() < 0) {
                    String[] message = { mContext.getResources().getString(R.string.setting_title), 
                            mContext.getResources().getString(R.string.setting_save_error) };
                    
                    final Message msg1 = displayAlertHandler.obtainMessage();
                    msg1.obj = message;
                    displayAlertHandler.sendMessage(msg1);
                }
                else {
                    // For example, a tap on row 2 left mSelectedOpt at 2, so a non-negative reply
                    // sets nNormalImpactSensitivity to 2 and the next redraw checks row 2.
                    mConfig.nNormalImpactSensitivity = mSelectedOpt;
                }
                break;
            case MainProtocol.NAT_CMD_SET_VOICE_VOLUME_RESP: 
                if (result.getResult() < 0) {
                    String[] message = { mContext.getResources().getString(R.string.setting_title), 
                            mContext.getResources().getString(R.string.setting_save_error) };
                            
                    final Message msg1 = displayAlertHandler.obtainMessage();
                    msg1.obj = message;
                    displayAlertHandler.sendMessage(msg1);
                }
                else {
                    mConfig.nVoiceVolume = mSelectedOpt;
                }
                break;
            case MainProtocol.NAT_CMD_SET_LCD_BRIGHTNESS_RESP: 
                if (result.getResult() < 0) {
                    String[] message = { mContext.getResources().getString(R.string.setting_title), 
                            mContext.getResources().getString(R.string.setting_save_error) };
                                
                    final Message msg1 = displayAlertHandler.obtainMessage();
                    msg1.obj = message;
                    displayAlertHandler.sendMessage(msg1);
                }
                else {
                    mConfig.nLCDBrightness = mSelectedOpt;
                }                
                break;
            case MainProtocol.NAT_CMD_SET_CONTRAST_RESP: 
                if (result.getResult() < 0) {
                    String[] message = { mContext.getResources().getString(R.string.setting_title), 
                            mContext.getResources().getString(R.string.setting_save_error) };
                            
                    final Message msg1 = displayAlertHandler.obtainMessage();
                    msg1.obj = message;
                    displayAlertHandler.sendMessage(msg1);
                }
                else {
                    mConfig.nContrast = mSelectedOpt;
                }                    
                break;
            case MainProtocol.NAT_CMD_SET_SWITCH_SCREEN_RESP: 
                if (result.getResult() < 0) {
                    String[] message = { mContext.getResources().getString(R.string.setting_title), 
                            mContext.getResources().getString(R.string.setting_save_error) };
                            
                    final Message msg1 = displayAlertHandler.obtainMessage();
                    msg1.obj = message;
                    displayAlertHandler.sendMessage(msg1);
                }
                else {
                    mConfig.nSwitchScreen = mSelectedOpt;
                }
                break;
            case MainProtocol.NAT_CMD_SET_PARKING_LOW_POWER_RESP: 
                if (result.getResult() < 0) {
                    String[] message = { mContext.getResources().getString(R.string.setting_title), 
                            mContext.getResources().getString(R.string.setting_save_error) };
                            
                    final Message msg1 = displayAlertHandler.obtainMessage();
                    msg1.obj = message;
                    displayAlertHandler.sendMessage(msg1);
                }
                else {
                    mConfig.nParkingLowPower = mSelectedOpt;
                }
                break;
            case MainProtocol.NAT_CMD_SET_PARKING_OPTIME_RESP: 
                if (result.getResult() < 0) {
                    String[] message = { mContext.getResources().getString(R.string.setting_title), 
                            mContext.getResources().getString(R.string.setting_save_error) };
                            
                    final Message msg1 = displayAlertHandler.obtainMessage();
                    msg1.obj = message;
                    displayAlertHandler.sendMessage(msg1);
                }
                else {
                    mConfig.nParkingOPTime = mSelectedOpt;
                }                
                break;
            case MainProtocol.NAT_CMD_SET_TIMEZONE_RESP:
                if (result.getResult() < 0) {
                    String[] message = { mContext.getResources().getString(R.string.setting_title), 
                            mContext.getResources().getString(R.string.setting_save_error) };
                            
                    final Message msg1 = displayAlertHandler.obtainMessage();
                    msg1.obj = message;
                    displayAlertHandler.sendMessage(msg1);
                }
                else {
                    mConfig.nTimeZone = mSelectedOpt;
                }
                break;
            case MainProtocol.NAT_CMD_SET_VOICE_GUIDE_RESP:
                if (result.getResult() < 0) {
                    String[] message = { mContext.getResources().getString(R.string.setting_title), 
                            mContext.getResources().getString(R.string.setting_save_error) };
                            
                    final Message msg1 = displayAlertHandler.obtainMessage();
                    msg1.obj = message;
                    displayAlertHandler.sendMessage(msg1);
                }
                else {
                    mConfig.nVoiceGuide = mSelectedOpt;
                }
                break;
            case MainProtocol.NAT_CMD_SET_MUTE_RESP: 
                if (result.getResult() < 0) {
                    String[] message = { mContext.getResources().getString(R.string.setting_title), 
                            mContext.getResources().getString(R.string.setting_save_error) };
                            
                    final Message msg1 = displayAlertHandler.obtainMessage();
                    msg1.obj = message;
                    displayAlertHandler.sendMessage(msg1);
                }
                else {
                    mConfig.nMute = mSelectedOpt;
                }
                break;
            case MainProtocol.NAT_CMD_SET_PARTITION_RESP:
                if (result.getResult() < 0) {
                    // Partition failures use their own title and error strings instead of the
                    // generic save error.
                    String[] message = { mContext.getResources().getString(R.string.setting_partition_title), 
                            mContext.getResources().getString(R.string.setting_partition_error) };
                            
                    final Message msg1 = displayAlertHandler.obtainMessage();
                    msg1.obj = message;
                    displayAlertHandler.sendMessage(msg1);
                }
                else {
                    // The stored partition is updated first; then an empty message to handler
                    // shows the reboot notice and schedules the restart.
                    mConfig.nPartition = mSelectedOpt;
                    
                    // 재부팅 안내 표시 후 재부팅
                    final Message msg1 = handler.obtainMessage();
                    handler.sendMessage(msg1);
                }
                break;
            case MainProtocol.NAT_CMD_SET_RECORDER_QUALITY_RESP:
                if (result.getResult() < 0) {
                    // Quality failures likewise use the quality-specific title and error strings.
                    String[] message = { mContext.getResources().getString(R.string.setting_recorder_quality_title), 
                            mContext.getResources().getString(R.string.setting_recorder_quality_error) };
                    
                     final Message msg1 = displayAlertHandler.obtainMessage();
                     msg1.obj = message;
                     displayAlertHandler.sendMessage(msg1);
                }
                else {
                    // As with the partition, an accepted quality change is recorded and then
                    // triggers the reboot sequence.
                    mConfig.nRecordQuality = mSelectedOpt;
                    final Message msg1 = handler.obtainMessage();
                    handler.sendMessage(msg1);
                }
                break;
            case MainProtocol.NAT_CMD_SET_CRASH_EVENT_ALARM_RESP:
                if (result.getResult() < 0) {
                    String[] message = { mContext.getResources().getString(R.string.setting_title), 
                            mContext.getResources().getString(R.string.setting_save_error) };
                            
                    final Message msg1 = displayAlertHandler.obtainMessage();
                    msg1.obj = message;
                    displayAlertHandler.sendMessage(msg1);
                }
                else {
                    mConfig.nCrashEventAlarm = mSelectedOpt;
                }
                break;
            case MainProtocol.NAT_CMD_SET_WHITE_BALANCE_RESP:
                if (result.getResult() < 0) {
                    String[] message = { mContext.getResources().getString(R.string.setting_title), 
                            mContext.getResources().getString(R.string.setting_save_error) };
                            
                    final Message msg1 = displayAlertHandler.obtainMessage();
                    msg1.obj = message;
                    displayAlertHandler.sendMessage(msg1);
                }
                else {
                    mConfig.nWhiteBalance = mSelectedOpt;
                }
                break;
            case MainProtocol.NAT_CMD_SET_EXPOSURE_RESP:
                if (result.getResult() < 0) {
                    String[] message = { mContext.getResources().getString(R.string.setting_title), 
                            mContext.getResources().getString(R.string.setting_save_error) };
                            
                    final Message msg1 = displayAlertHandler.obtainMessage();
                    msg1.obj = message;
                    displayAlertHandler.sendMessage(msg1);
                }
                else {
                    mConfig.nExposure = mSelectedOpt;
                }                
                break;
            case MainProtocol.NAT_CMD_SET_PARK_IMPACT_SENSITIVITY_RESP: 
                if (result.getResult() < 0) {
                    String[] message = { mContext.getResources().getString(R.string.setting_title), 
                            mContext.getResources().getString(R.string.setting_save_error) };
                            
                    final Message msg1 = displayAlertHandler.obtainMessage();
                    msg1.obj = message;
                    displayAlertHandler.sendMessage(msg1);
                }
                else {
                    mConfig.nParkImpactSensitivity = mSelectedOpt;
                }
                break;
            case MainProtocol.NAT_CMD_SET_USE_LED_RESP: 
                if (result.getResult() < 0) {
                    String[] message = { mContext.getResources().getString(R.string.setting_title), 
                            mContext.getResources().getString(R.string.setting_save_error) };
                            
                    final Message msg1 = displayAlertHandler.obtainMessage();
                    msg1.obj = message;
                    displayAlertHandler.sendMessage(msg1);
                }
                else {
                    mConfig.uLed = mSelectedOpt;
                }                
                break;
            // Unknown commands change nothing; the list has already been re-enabled above.
            default:
                Log.d("selectlog", "what????????");
                break;    
        }

        // The refresh is posted for any non-negative result, including a cmd that fell into the
        // default case; failures skip it because the config did not change.
        if (result.getResult() >= 0) {
            final Message msg1 = listUpdateHandler.obtainMessage();
            listUpdateHandler.sendMessage(msg1);
        }
    }
}
