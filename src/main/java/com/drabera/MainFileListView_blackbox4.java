/*
 * Activity that lists the recorded files on a device reached over Wi-Fi, plays a chosen file and
 * downloads it to external storage under /LOGON/PARK/. On creation it checks that the Wi-Fi
 * gateway matches MainProtocol.SERVERIP. If so, it shows a loading dialog, sends a record on/off
 * command after 1.5 s and a file-list request after 2 s. Rows come back through the static
 * addItems, which adds them to the shared marItem list behind mMyAdapter. A row click starts
 * MainFileFreeView. The row's download button opens a channel chooser, sends a transfer-start
 * frame, then two socket threads fetch video and PCM audio, merge them through MainMP4ParSer and
 * delete the intermediate files. The static list, adapter, file_flag and mContext are shared by
 * the instance, the static entry points and the worker threads.
 */
package com.drabera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The list, its adapter, the sort flag and the context are static, so liststart/addItems can reach
 * the live list without an instance. Each onCreate overwrites them with the newest activity's
 * objects.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MainFileListView_blackbox4 extends Activity {

    /**
     * Text of the last clicked row: the file name followed directly by its channel count, as built
     * by MyListAdapter.getItem.
     */
    String file_vo;

    public static TextView tvCustId2;

    public static ListView mListView;  //리스트와
    public static MyItem items; //커스텀리스트뷰를 담기위한 item객체
    public static ArrayList<MyItem> marItem;  //커스텀리스트뷰의 items 객체를 담기위한 arraylist객체
    public static MyListAdapter mMyAdapter; //커스텀리스트용 어탭터


    /**
     * Reset to 1 in onCreate and incremented once per row that addItems actually inserts.
     */
    static int flag_count = 1;
    byte[] readdata = new byte[8199];
    byte[] readsize = new byte[8199];
    /**
     * Streams of the video download thread; held in fields, so a second download started before
     * the first ends overwrites these references.
     */
    private InputStream in;
    private FileOutputStream out;
    /**
     * Streams of the audio download thread, shared the same way as in/out above.
     */
    private InputStream in_audio;
    private FileOutputStream out_audio;

    private ProgressDialog mProgressDialog;

    Socket socket = null;

    /**
     * Seconds counter for checkUpdate, counted in steps of one per 2-second sleep.
     */
    int time_sec = 0;

    /**
     * Sort mode for the list: 0 keeps arrival order, any other value sorts rows by descending
     * order key. The value 1 also makes clicks and downloads convert the shown position back to
     * the device's ascending index.
     */
    static int file_flag;

    /**
     * Row count last seen by MyListAdapter.getView, used to mirror positions when file_flag is 1.
     */
    int total_filecount;

    /**
     * Device file index chosen by the last download-button press, after any mirroring.
     */
    int down_pos = 0;

    MainProtocol mprotocol;

    /**
     * Sort direction read from the "save_edit" preferences; passed to FileList, which copies it
     * into file_flag.
     */
    int up_down_flag = 0;

    /**
     * "Loading file list" dialog; shown by FileListDialog and closed by checkUpdate after about
     * ten seconds.
     */
    public static ProgressDialog mProgressDialog2;

    private Handler mHandler;
    private LayoutInflater mInflater;

    /**
     * Shows the downloading dialog on the thread that created this handler, the activity's main
     * thread. Each message replaces the mProgressDialog reference.
     */
    final Handler fileDownDialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            String file_down_str =
                    mContext.getResources().getString(R.string.file_downloading);
            mProgressDialog = ProgressDialog.show(MainActivity.context, "", file_down_str, true);
        }
    };

    // 2초 간격으로 시간을 세다가 5회가 되면 파일 리스트 로딩 다이얼로그를 닫는다
    private Thread checkUpdate = new Thread() {
        // Trace: time_sec goes 1..6, one step per 2 s sleep. At 5 (about 10 s) and again at 6 the
        // dialog is dismissed, and then the loop condition fails. An interrupt or any exception
        // ends the loop silently.
        public void run() {
            try {
                while (time_sec <= 5) {
                    Thread.sleep(2000);
                    time_sec++;
                    if (time_sec >= 5 && mProgressDialog2 != null) {
                        mProgressDialog2.dismiss();
                    }
                }
            } catch (Exception e) {
            }
        }
    };


    /**
     * Orders rows by ascending integer order key only; equal keys compare as 0, so
     * Collections.sort keeps their insertion order.
     */
    private static final Comparator<MyItem> myComparator = new Comparator<MyItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(MyItem object1, MyItem object2) {
            if (object1.order < object2.order)
                return -1;
            else if (object1.order > object2.order)
                return 1;
            else return 0;
        }
    };

    static {
        // Loads the native libraries when the class is first initialized, before any na* method
        // can be bound. If one is missing, UnsatisfiedLinkError stops the class from loading.
        System.loadLibrary("avutil-54");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("avformat-56");
        System.loadLibrary("swresample-1");
        System.loadLibrary("swscale-3");
        System.loadLibrary("tutorial02");
    }

    private String country;

    /**
     * Static copy of the current activity, used by the worker threads and dialogs to reach
     * resources; set at the start of onCreate.
     */
    private static Context mContext;

    /**
     * The handlers here are inner classes tied to the activity, hence the lint suppression.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView inflates the views, or the inflated
        // views keep the manifest theme.
        setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
        setContentView(R.layout.activity_filelistviewblackbox4);

        mContext = this;

        Log.e("HAN2", "MainFileListView_blackbox4 시작 블랙박스 주차");


        // Permitting everything on the main thread lets the command methods below write to the
        // device socket from UI callbacks without NetworkOnMainThreadException.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);

        }

        File sdcardPath = Environment.getExternalStorageDirectory();
        String ext = Environment.getExternalStorageState();
        // The download folder is only created when external storage is mounted; mkdirs also
        // creates the LOGON parent if needed.
        if (ext.equals(Environment.MEDIA_MOUNTED)) {
            String dirPath = String.valueOf(sdcardPath) + "/LOGON/PARK/";
            String filePath = String.valueOf(sdcardPath) + "/LOGON/PARK/";

            Log.e("HAN", "dirPath  = " + dirPath);
            File dirFile = new File(dirPath);
/* 폴더가 없으면 */
            if (dirFile.exists() == false) {
                dirFile.mkdirs(); //폴더를 생성한다.
            }
        }

        // ISO country code of the current locale, used only to choose the localized sort-button
        // artwork.
        country = this.getResources().getConfiguration().locale.getCountry();

        SharedPreferences prefs = getSharedPreferences("save_edit", Activity.MODE_PRIVATE);

        if (prefs != null) {


            // Defaults to 0 (ascending icon, arrival order) when the key was never saved.
            up_down_flag = prefs.getInt("save_edit", 0);

            Log.e("HAN7", "up_down_flag4 =" + up_down_flag);
        }

        // Chooses the up or down icon for MainFileListView.btn_descend: the Korean variant for KR,
        // otherwise the English one.
        if (up_down_flag == 0) {

            if (country.equals("KR"))

                MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_up);
            else
                MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_up_eng);

            // Runs after the first choice, so for TW, HK and CN the Chinese artwork replaces the
            // English one.
            if (country.equals("TW") || country.equals("HK") || country.equals("CN")) {

                MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_up_chn);
            }

        } else {

            if (country.equals("KR")) {


                MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_down);
            } else {

                MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_down_eng);

            }

            if (country.equals("TW") || country.equals("HK") || country.equals("CN")) {

                MainFileListView.btn_descend.setBackgroundResource(R.drawable.updown_down_chn);
            }


        }
        // The counter thread is started on every creation, whether or not the device is reachable.
        checkUpdate.start();
        flag_count = 1;


        MainFreeView.freeviewstop_flag = 1;
        tvCustId2 = (TextView) findViewById(R.id.tvCoustId2);

        WifiManager mWiFiMng;

        mWiFiMng = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);


        DhcpInfo dhcpInfo;
        String ipAddress = "";
        int addr = 0;

        dhcpInfo = mWiFiMng.getDhcpInfo();


        // DhcpInfo stores the address with the first octet in the lowest byte, so the shifts print
        // bytes from low to high. For example, an int whose low byte is 10 and high byte is 1
        // gives a string starting "10." and ending ".1".
        addr = dhcpInfo.gateway;
        ipAddress = String.format("%d.%d.%d.%d",

                ((addr & 0xff)),

                ((addr >> 8 & 0xff)),

                ((addr >> 16 & 0xff)),

                ((addr >> 24 & 0xff)));

        Log.e("HAN2", "ipAddress =" + ipAddress);


        // Only when the phone is on the device's network: show the loading dialog, then send the
        // record command and the list request, spaced in time on the main looper.
        if (ipAddress.equals(MainProtocol.SERVERIP)) {
            FileListDialog();

            // Both delays count from now, so RecordOnOff goes out 0.5 s before the list request.
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    RecordOnOff();


                }
            }, 1500);


            new Handler().postDelayed(new Runnable() {
                public void run() {

                    FileList(up_down_flag);
                }
            }, 2000);

        } else {

            String wifi_check =
                    getResources().getString(R.string.wifi_connection_required);

            Toast.makeText(MainFileListView_blackbox4.this, wifi_check, Toast.LENGTH_LONG).show();
        }


        // The list and adapter are built before the delayed FileList runs, because FileList clears
        // marItem and addItems relies on mMyAdapter.
        mListView = (ListView) findViewById(R.id.moreList);  //리스트와
        marItem = new ArrayList<MyItem>(); //커스텀리스트뷰의 items 객체를 담기위한 arraylist객체
        mLockListView = true;
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMyAdapter = new MyListAdapter(this, R.layout.activity_fileviewblackboc_item, marItem);

        mListView.setAdapter(mMyAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int file_pos;

                Log.e("HAN2", "파일리스트 클릭");

                if (file_flag == 1) {

                    // With the descending display, position 0 is the newest row. For example, with
                    // 10 rows, a click on position 0 gives file_pos 9 and a click on position 9
                    // gives 0.
                    file_pos = (total_filecount - 1) - position;

                    Log.e("HAN2", "position =  " + file_pos);
                } else {
                    file_pos = position;

                }

                // listView에서 클릭한 Item의 문자열 가져오기
                file_vo = (String) parent.getAdapter().getItem(position);
                Log.e("HAN2", "file_vo =" + file_vo);

                // getItem appends the channel count to the name, so index 21 is that digit when
                // the name is exactly 21 characters. Shorter text makes substring throw
                // StringIndexOutOfBoundsException.
                Log.e("HAN2", "file_vo =" + file_vo.substring(21, 22));
                // One character of the file name at index 16, forwarded to the player as
                // "file_stae".
                final String file_state = file_vo.substring(16, 17);
                Log.e("HAN2", "file_stae =" + file_state);

                if (file_vo.substring(21, 22).equals("2")) {


                    // Two-channel files first ask which camera to play.
                    SetupList(file_state, 1, file_pos);

                    Log.e("HAN2", "2채널 재생 file_vo =" + file_vo);
                } else {

                    Log.e("HAN2", "1채널 재생 file_vo =" + file_vo);
                    // Single-channel files open the player directly on channel 0.
                    Intent intent = new Intent(MainFileListView_blackbox4.this, MainFileFreeView.class);
                    intent.putExtra("file_index", file_pos);
                    intent.putExtra("file_stae", file_state);
                    intent.putExtra("file_ch", 0);
                    startActivity(intent);
                }
            }
        });

        // The sort button in MainFileListView is disabled while the list is dragged or flinging
        // and re-enabled when scrolling stops.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                Log.d("namh", "scrollStateChanged = " + scrollState);
                int firstVisible = mListView.getFirstVisiblePosition(); // listview의 item위치
                int childCount = mListView.getChildCount(); // listivew에 출력되는 item 개수


                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        Log.d("namh", "스크롤 정지");
                        MainFileListView.btn_descend.setEnabled(true);
                        break;

                    case SCROLL_STATE_TOUCH_SCROLL:
                        Log.d("namh", "SCROLL_STATE_TOUCH_SCROLL = ");
                        Log.d("namh", "스크롤 이동중");
                        MainFileListView.btn_descend.setEnabled(false);
                        break;

                    case SCROLL_STATE_FLING:
                        Log.d("namh", "SCROLL_STATE_FLING = ");
                        MainFileListView.btn_descend.setEnabled(false);
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


    }

    private static boolean mLockListView;


    /**
     * Public static entry that delegates to addItems.
     */
    public static void liststart(String filename, int filech, int order) {
        addItems(filename, filech, order);
    }

    //아이템 추가하는 메소드
    public static void addItems(final String filename, final int filech, final int order) {
        // A Handler built without a Looper binds to the calling thread, so this must be called
        // from a thread that has a Looper. The row is added there 100 ms later.
        mLockListView = true;

        //핸들러에 의해 0.1초뒤 아이템을 추가한다.
        final Runnable run = new Runnable() {
            public void run() {
                // 리스트뷰 아이템을 추가하고 어탭터에 데이타가 변경예정됬음을 알린다.

                items = new MyItem(filename, String.valueOf(filech), order);
                // Rows are kept in marItem, the same list the adapter renders, so changes must
                // stay on the thread that draws the list.
                marItem.add(items);
                if (file_flag != 0) {
                    // Ascending sort followed by reverse gives descending order keys. For example,
                    // keys 1, 3, 2 end up shown as 3, 2, 1, and equal keys end up in reverse
                    // arrival order. The whole list is re-sorted on every insert.
                    Collections.sort(marItem, myComparator);
                    Collections.reverse(marItem);
                }

                flag_count++;


                // Tells the ListView to re-query getCount/getView so the new row appears.
                mMyAdapter.notifyDataSetChanged();

                //어탭터에서 변경 내용이 적용되고 다시 아이템 추가가 가능하게 한다.
                mLockListView = false;

            }
        };
        Handler handler = new Handler();
        handler.postDelayed(run, 100);
    } // end method addItems()


    /**
     * Builds a 13-byte command frame: phone header, two command bytes, a fixed 0x04, seven
     * parameter bytes, the EXT marker and a checksum byte.
     */
    public void wificon() {


        byte[] broadcast = new byte[256];


        broadcast[0] = MainProtocol.HEAD_PHONE;
        broadcast[1] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE;

        broadcast[2] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE2;

        broadcast[3] = (byte) 0x04;
        broadcast[4] = 0x00;
        broadcast[5] = 0x00;
        broadcast[6] = 0x00;
        broadcast[7] = 0x01;
        broadcast[8] = 0x00;
        broadcast[9] = 0x00;
        broadcast[10] = 0x00;

        broadcast[11] = MainProtocol.EXT;
        broadcast[12] = broadcast[0];
        // The checksum is the XOR of bytes 0 through 11: byte 12 starts as byte 0 and each later
        // byte is XORed in, so any single changed byte changes it.
        for (int nn = 1; nn < 12; nn++) {
            broadcast[12] ^= broadcast[nn];
        }

        try {
            mprotocol.m_out_stream.write(broadcast, 0, 13);
            mprotocol.m_out_stream.flush();
        } catch (IOException e) {
            e.printStackTrace();

            // On a write failure, the progress dialog is closed and an alert with an empty title
            // and a connection message is posted to the main-thread handler.
            dismissProgress();

            final String[] msgs =
                    {"",
                            getResources().getString(R.string.network_check_connection)};
            final Message msg = displayAlertHandler.obtainMessage();
            msg.obj = msgs;
            displayAlertHandler.sendMessage(msg);

            return;

        }

        Log.e("HAN2", "wifi접속 데이터 보내기");

    }

    /**
     * Same 13-byte frame layout as wificon, with the record on/off command and all seven parameter
     * bytes zero. Write errors are only logged.
     */
    public void RecordOnOff() {


        byte[] broadcast = new byte[256];


        broadcast[0] = MainProtocol.HEAD_PHONE;
        broadcast[1] = (byte) MainProtocol.NAT_CMD_RECORD_ON_OFF;

        broadcast[2] = (byte) MainProtocol.NAT_CMD_RECORD_ON_OFF2;

        broadcast[3] = (byte) 0x04;
        broadcast[4] = 0x00;
        broadcast[5] = 0x00;
        broadcast[6] = 0x00;
        broadcast[7] = 0x00;
        broadcast[8] = 0x00;
        broadcast[9] = 0x00;
        broadcast[10] = 0x00;

        broadcast[11] = MainProtocol.EXT;
        broadcast[12] = broadcast[0];
        for (int nn = 1; nn < 12; nn++) {
            broadcast[12] ^= broadcast[nn];
        }

        try {
            mprotocol.m_out_stream.write(broadcast, 0, 13);
            mprotocol.m_out_stream.flush();
        } catch (IOException e) {
            e.printStackTrace();

        }

        Log.e("HAN2", "블랙박스 상시 영상 온오프보내기");

    }

    /**
     * Shorter 9-byte frame: header, two command bytes, 0x04, three zero bytes, EXT, then the XOR
     * of bytes 0 to 7 at index 8.
     */
    public void PreViewOff() {


        byte[] broadcastcom = new byte[256];
        broadcastcom[0] = MainProtocol.HEAD_PHONE;
        broadcastcom[1] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER;
        broadcastcom[2] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER2;
        broadcastcom[3] = (byte) 0x04;

        broadcastcom[4] = 0x00;
        broadcastcom[5] = 0x00;
        broadcastcom[6] = 0x00;

        broadcastcom[7] = MainProtocol.EXT;
        broadcastcom[8] = broadcastcom[0];
        for (int nn = 1; nn < 8; nn++) {
            broadcastcom[8] ^= broadcastcom[nn];
        }

        // Send the broadcast packet

        try {
            mprotocol.m_out_stream.write(broadcastcom, 0, 9);
            mprotocol.m_out_stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.e("HAN2", "프리뷰 정지");

    }

    /**
     * 12-byte frame with a single literal command byte, zero parameters, EXT at index 10 and the
     * XOR of bytes 0 to 10 at index 11.
     */
    public void SdCardCheck() {
        byte[] broadcastcom = new byte[256];
        broadcastcom[0] = MainProtocol.HEAD_PHONE;
        broadcastcom[1] = 42;
        broadcastcom[2] = (byte) 4;
        broadcastcom[3] = 0;
        broadcastcom[4] = 0;
        broadcastcom[5] = 0;
        broadcastcom[6] = (byte) 0;
        broadcastcom[7] = (byte) 0;
        broadcastcom[8] = (byte) 0;
        broadcastcom[9] = 0;
        broadcastcom[10] = MainProtocol.EXT;
        broadcastcom[11] = broadcastcom[0];

        for (int nn = 1; nn < 11; nn++) {
            broadcastcom[11] ^= broadcastcom[nn];
        }
        try {
            mprotocol.m_out_stream.write(broadcastcom, 0, 12);
            mprotocol.m_out_stream.flush();
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
        Log.e("HAN2", "sd체크 보내기");
    }

    /**
     * Requests the file list through MainProtocol.send with index 2, tagged with the park
     * file-list activity id. Replies are expected to arrive as addItems calls.
     */
    public void FileList(final int flag_tmp) {

        MainProtocol.CNSSimpleIndex pktSimple = new MainProtocol.CNSSimpleIndex();
        pktSimple.setIndex(2);

        // file_flag is set and the old rows cleared before the request goes out, so every reply
        // row is sorted under the new direction.
        file_flag = flag_tmp;
        marItem.clear();

        MainProtocol.send(MainProtocol.NAT_CMD_GET_FILE_LIST3, pktSimple.getBytes(), MainProtocol.ACTIVITY_ID_FILELIST_PARK);
        Log.e("HAN2", "파일 리스트");
    }

    /**
     * Same 12-byte layout as SdCardCheck, with a different command byte and 0x01 as the first
     * parameter byte.
     */
    public void FileListTrans() {
        byte[] broadcastcom = new byte[256];
        broadcastcom[0] = MainProtocol.HEAD_PHONE;
        broadcastcom[1] = 0x20;
        broadcastcom[2] = (byte) 0x04;
        broadcastcom[3] = 0x00;
        broadcastcom[4] = 0x00;
        broadcastcom[5] = 0x00;
        broadcastcom[6] = 0x01;
        broadcastcom[7] = (byte) 0x00;
        broadcastcom[8] = 0x00;
        broadcastcom[9] = 0x00;
        broadcastcom[10] = MainProtocol.EXT;
        broadcastcom[11] = broadcastcom[0];


        for (int nn = 1; nn < 11; nn++) {
            broadcastcom[11] ^= broadcastcom[nn];
        }
        try {
            mprotocol.m_out_stream.write(broadcastcom, 0, 12);
            mprotocol.m_out_stream.flush();
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
        Log.e("HAN2", "파일리스트 트랜");
    }

    /**
     * Asks which camera to play: item 0 starts the player with channel 0, item 1 with channel 1.
     * Both pass the same device index and state character.
     */
    public void SetupList(final String file_state, final int file_ch, final int file_pos) {


        String filelist_playback_title =
                getResources().getString(R.string.file_playback_title);
        String frontCameraLabel = mContext.getResources().getString(R.string.blackbox_camera_front);
        String rearCameraLabel = mContext.getResources().getString(R.string.blackbox_camera_rear);

        // The dialog is built on MainActivity.context rather than this activity.
        AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.context);


        final CharSequence[] strListText = {frontCameraLabel, rearCameraLabel};

        ad.setTitle(filelist_playback_title).setIcon(R.drawable.ic_launcher).setItems(strListText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:

                        Log.e("HAN2", "1채널 재생");
                        Intent intent = new Intent(MainFileListView_blackbox4.this, MainFileFreeView.class);
                        intent.putExtra("file_index", file_pos);
                        intent.putExtra("file_stae", file_state);
                        intent.putExtra("file_ch", 0);
                        startActivity(intent);
                        break;
                    case 1:

                        Log.e("HAN2", "2채널 재생");
                        Intent intent2 = new Intent(MainFileListView_blackbox4.this, MainFileFreeView.class);
                        intent2.putExtra("file_index", file_pos);
                        intent2.putExtra("file_stae", file_state);
                        intent2.putExtra("file_ch", 1);

                        startActivity(intent2);
                        break;


                }
            }
        }).show();
    }

    /**
     * Two-camera download chooser. Either choice shows the progress dialog, sends the
     * transfer-start frame after 500 ms, and starts the socket download after 2 s.
     */
    public void SetupDownList(final String filename, final int file_ch, final int file_pos) {


        // The local file name is the first 17 characters plus "A" (front) or "B" (rear). Input
        // shorter than 17 characters throws here.
        final String fileroot = filename.substring(0, 17);

        String file_download_title =
                mContext.getResources().getString(R.string.file_download_title);
        String frontCameraLabel = mContext.getResources().getString(R.string.blackbox_camera_front);
        String rearCameraLabel = mContext.getResources().getString(R.string.blackbox_camera_rear);
        Log.e("HAN2", "fileroot3 =" + fileroot);
        Log.e("HAN2", "fileroot3 = " +fileroot);


        AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.context);


        final CharSequence[] strListText = {frontCameraLabel, rearCameraLabel};

        ad.setTitle(file_download_title).setIcon(R.drawable.ic_launcher).setItems(strListText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:

                        Log.e("HAN2", "1채널 다운로드");


                        // The 2 s delay leaves the device time to act on the Filedown frame sent
                        // at 500 ms before the data sockets connect.
                        FileDownDialog();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                Filedown(file_pos, 0);
                                Log.e("HAN2", "file_pos3 " + file_pos);
                            }
                        }, 500);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Log.e("HAN2", "비디오 받기");
                                // Front channel: saved with suffix "A" and merged as channel 0.
                                TCPclient tcp = new TCPclient(fileroot+"A", 0);
                                new Thread(tcp).start();

                            }
                        }, 2000);
                        break;
                    case 1:

                        Log.e("HAN2", "2채널 다운로드");
                        FileDownDialog();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                Filedown(file_pos, 1);
                            }
                        }, 500);

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // Rear channel: saved with suffix "B" and merged as channel 1.
                                TCPclient tcp = new TCPclient(fileroot+"B", 1);
                                new Thread(tcp).start();

                            }
                        }, 2000);
                        break;

                }
            }
        }).show();
    }


    /**
     * Download choice for single-channel files. Only the front channel is listed, and file_ch is
     * passed through as given.
     */
    public void SetupDownList2(final String filename, final int file_ch, final int file_pos) {


        // Same 17-character root as SetupDownList; only the "A" name is offered, and file_ch goes
        // to the merge step unchanged.
        final String fileroot = filename.substring(0, 17);

        String file_download_title =
                mContext.getResources().getString(R.string.file_download_title);
        String frontCameraLabel = mContext.getResources().getString(R.string.blackbox_camera_front);

        Log.e("HAN2", "fileroot3 =" + fileroot);
        Log.e("HAN2", "fileroot3 = " +fileroot);


        AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.context);


        final CharSequence[] strListText = {frontCameraLabel};

        ad.setTitle(file_download_title).setIcon(R.drawable.ic_launcher).setItems(strListText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:

                        Log.e("HAN2", "1채널 다운로드");


                        FileDownDialog();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                Filedown(file_pos, 0);
                                Log.e("HAN2", "file_pos3 " + file_pos);
                            }
                        }, 500);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                TCPclient tcp = new TCPclient(fileroot + "A",file_ch);
                                new Thread(tcp).start();

                            }
                        }, 2000);
                        break;
                }
            }
        }).show();
    }


    /**
     * Builds a 21-byte transfer-start frame: header, two command bytes, 0x0c, a fixed 0x02
     * parameter, the file index in four little-endian bytes, the channel byte, three zero bytes,
     * EXT and the XOR of bytes 0 to 19.
     */
    public void Filedown(int file_index, int file_ch) {

        Log.e("HAN2", "상시 file_index =" + file_index);
        Log.e("HAN2", "상시 file_ch = " + file_ch);

        byte[] broadcast = new byte[256];
        broadcast[0] = MainProtocol.HEAD_PHONE;
        broadcast[1] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_FILE_TRANS_START;
        broadcast[2] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_FILE_TRANS_START2;
        broadcast[3] = (byte) 0x0c;
        broadcast[4] = (byte) 0x00;
        broadcast[5] = (byte) 0x00;
        broadcast[6] = (byte) 0x00;
        broadcast[7] = (byte) 0x02;
        broadcast[8] = (byte) 0x00;
        broadcast[9] = (byte) 0x00;
        broadcast[10] = (byte) 0x00;
        // Little-endian index. For example, file_index 258 is written as 0x02, 0x01, 0x00, 0x00.
        broadcast[11] = (byte) (file_index & 0xFF);
        broadcast[12] = (byte) (file_index >> 8 & 0xFF);
        broadcast[13] = (byte) (file_index >> 16 & 0xFF);
        broadcast[14] = (byte) (file_index >> 24 & 0xFF);
        broadcast[15] = (byte) file_ch;
        broadcast[16] = 0x00;
        broadcast[17] = 0x00;
        broadcast[18] = 0x00;
        broadcast[19] = MainProtocol.EXT;
        broadcast[20] = broadcast[0];
        for (int nn = 1; nn < 20; nn++) {
            broadcast[20] ^= broadcast[nn];
        }
        try {
            mprotocol.m_out_stream.write(broadcast, 0, 21);
            mprotocol.m_out_stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("HAN2", "파일다운로드");
    }


    /**
     * Safe to call when no download dialog was ever shown or it is already closed.
     */
    public void dismissProgress() {
        if ((mProgressDialog != null) && (mProgressDialog.isShowing()))
            mProgressDialog.dismiss();
    }

    /**
     * Posts to the UI thread, so worker threads may call it too. Each call replaces the
     * mProgressDialog reference.
     */
    public void FileDownDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                String file_down_str =
                        mContext.getResources().getString(R.string.file_downloading);
                mProgressDialog = ProgressDialog.show(MainActivity.context, "", file_down_str, true);

            }
        });

    }

    /**
     * Shows the list-loading dialog on the UI thread, attached to MainActivity.context.
     */
    public void FileListDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                String file_list_str =
                        getResources().getString(R.string.file_list_loading);
                mProgressDialog2 = ProgressDialog.show(MainActivity.context, "", file_list_str, true);

            }
        });

    }

    /**
     * Home kills the process outright. Back asks for confirmation. All other keys get the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:

                android.os.Process.killProcess(android.os.Process.myPid());
                break;

            case KeyEvent.KEYCODE_BACK:


                String exit_title =
                        getResources().getString(R.string.app_exit);
                String exit_quest =
                        getResources().getString(R.string.app_exit_quest);
                String btn_yes =
                        getResources().getString(R.string.action_yes);
                String btn_no =
                        getResources().getString(R.string.action_no);



                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MainActivity.context);
                // Confirming tells the device the connection ends, closes the shared socket and
                // its streams, turns Wi-Fi off and kills the process.
                alert_confirm.setTitle(exit_title).setMessage(exit_quest).setPositiveButton(btn_yes,
                        new DialogInterface.OnClickListener() {

                            @SuppressLint("NewApi")
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                WifiManager wifiManager = ((WifiManager) MainFileListView_blackbox4.this.getApplicationContext().getSystemService(
                                        Context.WIFI_SERVICE));

                                MainProtocol.CNSSimpleIndex pktSimple = new MainProtocol.CNSSimpleIndex();
                                pktSimple.setIndex(0);

                                // Sent with index 0 and activity id -1, before the socket is
                                // closed.
                                MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3, pktSimple.getBytes(), -1);


                                try {

                                    if (MainProtocol.mSock != null) {
                                        MainProtocol.mSock.close();
                                        MainProtocol.m_out_stream.close();
                                        MainProtocol.m_in_stream.close();
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // A short pause between closing the socket and switching Wi-Fi
                                // off.
                                SystemClock.sleep(100);



                                if (wifiManager != null) {
                                    if (wifiManager.isWifiEnabled()) {
                                        wifiManager.setWifiEnabled(false);
                                    }
                                }
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).setNegativeButton(btn_no, null).show();
                // Consuming Back keeps the activity open while the dialog is shown and after "no".
                return true;
        }


        return super.onKeyDown(keyCode, event);
    }


    //블랙박스에서 오디오(pcm) 파일을 받아 저장하는 쓰레드
    private class TCPclient_audio implements Runnable {

        /**
         * Name and channel of the download this thread saves the audio for.
         */
        private String filename;
        private int file_ch;
        /**
         * Set only after the whole stream has been copied and closed. TCPclient reads it after
         * join, and join guarantees it sees this write.
         */
        private boolean received;

        public TCPclient_audio(String filename, int file_ch) {
            this.filename = filename;
            this.file_ch = file_ch;
        }

        @Override
        public void run() {

            try {
                File sdcardPath = Environment.getExternalStorageDirectory();
                // Separate connection on the audio port; a connect failure goes to the outer catch
                // and leaves received false.
                Socket socket = new Socket(MainProtocol.SERVERIP, MainProtocol.AUDIOPORT);

                try {
                    in_audio = socket.getInputStream();
                    Log.d("HAN3", "오디오도 받니?"+"222 =" + String.valueOf(sdcardPath) + "/LOGON/PARK/" + filename + ".pcm");
                    // Audio goes to the video's file name plus ".pcm" in the same folder, which is
                    // where TCPclient later looks for it.
                    out_audio = new FileOutputStream(String.valueOf(sdcardPath) + "/LOGON/PARK/" + filename + ".pcm");
                    BufferedOutputStream bout_audio = new BufferedOutputStream(out_audio);


                    byte[] b_audio = new byte[2048];
                    int bytesRead;
                    long startTime = System.currentTimeMillis();
                    long elapsedTime;

                    // Copies 2048-byte chunks until the device closes the stream (read returns
                    // -1); each chunk is flushed to the file at once.
                    while ((bytesRead = in_audio.read(b_audio, 0, b_audio.length)) != -1) {


                        bout_audio.write(b_audio, 0, bytesRead);
                        bout_audio.flush();

                    }
                    Log.d("HAN3", "HAN5 = audio bytesRead == -1");
                    bout_audio.close();
                    out_audio.close();
                    received = true;

                    Log.d("HNA5", "오디오 파일 받기 종료");

                    elapsedTime = System.currentTimeMillis() - startTime;
                    Log.d("HAN3", "elapsedTime : " + elapsedTime);

                } catch (Exception e) {
                    Log.e("HAN3", "받기 에러 111111111111111111111111111111111111111 = " + e);
                } finally {
                    // The finally block closes the file and socket whether or not the copy
                    // finished; errors there reach the outer catch.
                    if (out_audio != null) {
                        out_audio.close();
                    }
                    socket.close();
                    Log.e("HAN3", "finally  111111111111111111111111111111111111111 = ");
                }
            } catch (Exception exception) {
                Log.e("HAN3", "받기 에러 22222222222222222222222222222222222222222222222 = " + exception);
            }
        }
    }

    //블랙박스에서 비디오 파일을 받아 오디오와 합친 뒤 임시 파일을 지우는 쓰레드
    private class TCPclient implements Runnable {

        private String filename;
        private int file_ch;

        public TCPclient(String filename, int file_ch) {
            this.filename = filename;
            this.file_ch = file_ch;
        }

        @Override
        public void run() {

            try {
                File sdcardPath = Environment.getExternalStorageDirectory();
                // Video connection on the download port. If it fails, no audio thread is started,
                // and the outer catch shows the failure alert.
                Socket socket = new Socket(MainProtocol.SERVERIP, MainProtocol.FILEDOWNPORT);

                // The audio thread starts before the video is read, so both sockets are drained at
                // the same time.
                final TCPclient_audio tcp = new TCPclient_audio(filename, file_ch);
                Thread audio = new Thread(tcp);
                audio.start();
                try {
                    in = socket.getInputStream();
                    Log.d("HAN3", "파일 다운로드 222 ="+String.valueOf(sdcardPath) + "/LOGON/PARK/" + this.filename);
                    // Raw video is written under /LOGON/PARK/ with the A/B-suffixed name; it is
                    // deleted after merging.
                    out = new FileOutputStream(String.valueOf(sdcardPath) + "/LOGON/PARK/" + this.filename);
                    BufferedOutputStream bout = new BufferedOutputStream(out);


                    byte[] b = new byte[4096];
                    int bytesRead;
                    long startTime = System.currentTimeMillis();
                    long elapsedTime;

                    // Copies 4096-byte chunks until end of stream; a read or write error jumps to
                    // the failure branch below.
                    while ((bytesRead = in.read(b, 0, b.length)) != -1) {


                        bout.write(b, 0, bytesRead);
                        bout.flush();

                    }
                    Log.d("HAN3", "HAN5 = bytesRead == -1");
                    bout.close();
                    out.close();

                    Log.d("HNA5", "비디오 파일 받기 종료");

                    elapsedTime = System.currentTimeMillis() - startTime;
                    Log.d("HAN3", "elapsedTime : " + elapsedTime);

                    Log.d("HNA5", "sleep 2000초 시작");
                    // Waits for the audio thread to finish the .pcm file, then decodes.
                    audio.join();
                    // If audio failed, this throw sends control to the catch below, which removes
                    // the partial files and shows the failure alert.
                    if (!tcp.received) {
                        throw new IOException("audio download failed");
                    }
                    Log.d("HNA5", "sleep 2000\u5360\uc3d9\uc619 \u5360\uc3d9\uc619\u5360\uc3d9\uc619");
                    // Merges the raw video file and its .pcm audio for the given channel.
                    MainMP4ParSer.MainMP4ParSer(String.valueOf(sdcardPath) + "/LOGON/PARK/" + this.filename, String.valueOf(sdcardPath) + "/LOGON/PARK/" + this.filename + ".pcm",file_ch);



                    // Removes the raw video, the .pcm file and a .pcm.aac file beside it.
                    // File.delete returns false without throwing when a file is missing.
                    String file_remove = String.valueOf(sdcardPath) + "/LOGON/PARK/" + this.filename;
                    String file_remove_pcm = String.valueOf(sdcardPath) + "/LOGON/PARK/" + this.filename + ".pcm";
                    String file_remove_aac = String.valueOf(sdcardPath) + "/LOGON/PARK/" + this.filename + ".pcm.aac";



                    File file = new File(file_remove);
                    File file_audio = new File(file_remove_pcm);
                    File file_mdat_audio = new File(file_remove_aac);
                    file.delete();
                    file_audio.delete();
                    file_mdat_audio.delete();




                    // Closes the download dialog from this worker thread, then the completion
                    // message is shown through the main-thread handler.
                    mProgressDialog.dismiss();
                    String[] msgs =
                            {mContext.getResources().getString(R.string.file_download_title2),
                                    mContext.getResources().getString(R.string.file_download_complete)};


                    final Message msg = displayAlertHandler.obtainMessage();
                    msg.obj = msgs;
                    displayAlertHandler.sendMessage(msg);

                } catch (Exception e) {
                    Log.e("HAN3", "받기 에러 111111111111111111111111111111111111111 = " + e);
                    dismissProgress();

                    // On failure only the raw video and .pcm files are removed; the alert that
                    // follows ends the app when confirmed.
                    String file_remove = String.valueOf(sdcardPath) + "/LOGON/PARK/" + this.filename;
                    String file_remove_pcm = String.valueOf(sdcardPath) + "/LOGON/PARK/" + this.filename + ".pcm";
                    File file = new File(file_remove);
                    File file_audio = new File(file_remove_pcm);

                    if (file.exists()) {
                        file.delete();
                    }

                    if (file_audio.exists()) {
                        file_audio.delete();
                    }
                    String[] msgs =
                            {mContext.getResources().getString(R.string.file_download_title2),
                                    mContext.getResources().getString(R.string.file_download_error)};


                    final Message msg = displayAlertFileDownFailHandler.obtainMessage();
                    msg.obj = msgs;
                    displayAlertFileDownFailHandler.sendMessage(msg);
                } finally {
                    Log.e("HAN3", "finally  111111111111111111111111111111111111111 = ");
                    // out may still hold the previous download's stream if this one failed before
                    // opening its file.
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                    socket.close();
                }
            } catch (Exception exception) {
                // Reached when the socket cannot be created or the finally block throws; reports
                // the same failure alert.
                Log.e("HAN3", "받기 에러 22222222222222222222222222222222222222222222222 = " + exception);
                dismissProgress();
                String[] msgs =
                        {mContext.getResources().getString(R.string.file_download_title2),
                                mContext.getResources().getString(R.string.file_download_error)};


                final Message msg = displayAlertFileDownFailHandler.obtainMessage();
                msg.obj = msgs;
                displayAlertFileDownFailHandler.sendMessage(msg);
            }
        }
    }


    /**
     * Non-cancelable notice whose only button just closes it; must be called on the UI thread.
     */
    public void displayInfoAlert(String title, String info) {

        String btn_content =
                MainActivity.context.getResources().getString(R.string.action_confirm);

        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MainActivity.context);

        alert_confirm.setMessage(info).setCancelable(false).setPositiveButton(btn_content,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        final AlertDialog alert = alert_confirm.create();
        alert.setTitle(title);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();

    }

    /**
     * Created on the main thread with the activity, so worker threads can show an info alert by
     * sending a two-element String[] {title, message} as msg.obj.
     */
    Handler displayAlertHandler = new Handler() {
        public void handleMessage(Message msg) {
            final String msgs[] = (String[]) msg.obj;
            displayInfoAlert(msgs[0], msgs[1]);
        }
    };

    /**
     * Failure alert: confirming starts MainActivity, finishes this activity, closes the shared
     * socket and streams, then kills the process.
     */
    public void displayFileDownAlert(String title, String info) {

        String btn_content =
                MainActivity.context.getResources().getString(R.string.action_confirm);

        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MainActivity.context);
        alert_confirm.setMessage(info).setCancelable(false).setPositiveButton(btn_content,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(mContext, MainActivity.class);
                        mContext.startActivity(intent);
                        ((MainFileListView_blackbox4) mContext).finish();


                        if (MainProtocol.mSock != null) {
                            try {

                                MainProtocol.mSock.close();
                                MainProtocol.m_out_stream.close();
                                MainProtocol.m_in_stream.close();
                                Log.e("HAN", "소켓 클로즈");

                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("HAN", "소켓 클로즈 = " + e);

                            }


                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        final AlertDialog alert = alert_confirm.create();
        alert.setTitle(title);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();

    }


    /**
     * Same {title, message} contract as displayAlertHandler, but shows the failure alert.
     */
    Handler displayAlertFileDownFailHandler = new Handler() {
        public void handleMessage(Message msg) {
            final String msgs[] = (String[]) msg.obj;
            displayFileDownAlert(msgs[0], msgs[1]);
        }
    };


    /**
     * JNI entry points, bound among the libraries loaded in the static block.
     */
    private static native int naFileAvi();

    private static native int[] naGetVideoRes();

    private static native int naIsFirstFrameReceived();

    private static native int naSetSurface(Surface surface);

    private static native void naStop();

    private static native int naInit(String file, String sdcardPath, String password, int ch);

    private static native int naPrepare(String p0, String p1, int p2);

    private static native int naSetup(int fps, int height);

    private static native int naPlay();

    private static native int renderFrame(Bitmap bitmap);


    /**
     * One row of the list: the file name, the channel count as text, and the sort key used by
     * myComparator.
     */
    public static class MyItem {
        String sCustId, sCustId2;  //파일 이름, 채널 수
        int order;

        MyItem(String CustId, String CustId2, final int order) {  //아이템 객체에 값및정보를 담기위한 생성자
            this.order = order;
            sCustId = CustId;
            sCustId2 = CustId2;

        }

    }


    /**
     * Renders marItem rows: a visible name, a hidden channel count and a download button.
     */
    class MyListAdapter extends BaseAdapter {
        Context cContext;  //현재 액티비티의 컨텍스트
        int layout;   //커스텀listview아이템의 layout xml
        LayoutInflater lInflater;  //xml을 객체화하기 위해 선언
        ArrayList<MyItem> alSrc; //어탭터에 구현할 arrayList

        /*생성자*/
        public MyListAdapter(Context context, int alayout, ArrayList<MyItem> aarSrc) {
            cContext = context;
            lInflater = (LayoutInflater) cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            alSrc = aarSrc;
            layout = alayout;
        }

        //커스텀 리스트뷰에 아이템의 개수재설정을 위해oberride한다.
        public int getCount() {
            return alSrc.size();
        }

        public long getItemId(int position) {
            return position;
        }

        //파일 이름과 채널 수를 이어 붙인 문자열을 돌려준다.
        public Object getItem(int position) {
            // The click handler parses this concatenation; for a 21-character name with channel
            // "2", index 21 is '2'.
            return alSrc.get(position).sCustId + alSrc.get(position).sCustId2;
        }

        //리스트뷰 아이템 가져옵니다.
        public View getView(final int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            //커스텀뷰에 아이템들의 뷰 및 값을 가져오기 위해 xml(아이템 레이아웃)을 객체화한다.
            if (view == null) {
                view = lInflater.inflate(layout, parent, false);
            }
            String sCustId = alSrc.get(pos).sCustId;
            //해당 아이템의 값을 객체화한 xml에 값을 넣는다.
            ((TextView) view.findViewById(R.id.tvCoustId)).setText(alSrc.get(pos).sCustId); //아이템 텍스트

            String sCustId2 = alSrc.get(pos).sCustId2;
            //해당 아이템의 값을 객체화한 xml에 값을 넣는다.
            ((TextView) view.findViewById(R.id.tvCoustId2)).setText(alSrc.get(pos).sCustId2); //아이템 텍스트
            // The channel count is stored in the row but never shown.
            view.findViewById(R.id.tvCoustId2).setVisibility(View.GONE);

            // Updated on every row draw, so it equals marItem's size as of the last drawn row.
            total_filecount = alSrc.size();


            Button getbtn = (Button)
                    view.findViewById(R.id.sendBtn);//다운로드 버튼


            // A new listener is attached on each draw; it captures pos, so a recycled view always
            // acts on its current row.
            getbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    down_pos = pos;

                    Log.d("HAN3", "파일 다운로드  클릭");
                    if (file_flag == 1) {

                        // Same mirroring as a row click. For example, with 10 rows, pressing the
                        // button on row 2 gives device index 7.
                        down_pos = (total_filecount - 1) - down_pos;

                        Log.e("HAN2", "11111position =  " + down_pos);
                    }

                    String filename = alSrc.get(pos).sCustId;
                    String file_ch = alSrc.get(pos).sCustId2;
                    Log.d("HAN3", "다운로드  filename =" + filename);
                    // Cuts the name to 18 characters; the chooser then keeps 17 of them. Names
                    // shorter than 18 characters throw here.
                    String filename_sub = filename.substring(0, 18);
                    Log.d("HAN3", "filename_sub =" + filename_sub);
                    Log.d("HAN3", "file_ch=" + file_ch);



                    // Rows with channel "2" offer both cameras; all others offer only the front
                    // one.
                    if (file_ch.equals("2")) {

                        SetupDownList(filename_sub, 1, down_pos);
                    } else {
                        SetupDownList2(filename_sub, 0, down_pos);
                    }
                }

            });
            return view;
        }


    }




}
