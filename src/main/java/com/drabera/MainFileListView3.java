/*
 * Lists the recordings in the LOGON/EVENT folder of external storage and lets the user open, share
 * or delete each one. onResume rebuilds the list on every visit: insertQueryDataToListView first
 * removes short-named and .pcm files, then sorts what is left by modification time. It feeds each
 * name through addItems, which adds it to the list a moment later on the UI thread. Tapping a row
 * opens MainFileDownView2, a long press shares the file, and swiping away a row asks before
 * deleting it. The static list, adapter and ListView fields are shared by the instance code and
 * the static addItems, and further methods write fixed command frames to the MainProtocol output
 * stream.
 */
package com.drabera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MainFileListView3 extends Activity {

    /**
     * These are static so that the static addItems can reach them; insertQueryDataToListView
     * replaces marItem and mMyAdapter with new objects on each refresh.
     */
    public static ListView mListView; // 검색 결과 리스트
    public static MyListAdapter mMyAdapter = null;
    /**
     * Holds the most recently created MyItem; each add task overwrites it.
     */
    public static MyItem items;// 아답터에 추가 적으로 보낼 항목 리스트를 만들기 위한 선언
    public static ArrayList<MyItem> marItem = null; // 아답터에 들어갈 리스트
    private LayoutInflater mInflater; // 뷰식접근을 위한 변호나 선언
    MainProtocol mprotocol;
    private String mRoot;
    /**
     * Set in onCreate and used as the context for FileProvider in the long-click handler.
     */
    private static Context mContext;
    private String mRoot2;
    private String dirPath;
    /**
     * These select the sort key in sortFileList: 0 compares names and 1 compares modification
     * times.
     */
    public int COMPARETYPE_NAME = 0;
    public int COMPARETYPE_DATE = 1;
    /**
     * Set to 1 only on the FileProvider share branch; nothing in this class resets it.
     */
    public static int mShareValue_E = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor); // 하단 소프트키 제거용
        setContentView(R.layout.activity_filelistview3); // 소프트키 제거 부분에 테마를 적용

        mContext = this;

        // permitAll lets disk and network work run on the main thread without StrictMode
        // penalties, and this class lists files and writes to the socket from UI callbacks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        MainFreeView.freeviewstop_flag = 1; // 스트리밍 끝났다는 플래그
        mListView = (ListView) findViewById(R.id.moreList);
        // The list starts empty here; onResume, which runs after onCreate, fills it.
        marItem = new ArrayList<>();
        mLockListView = true;
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mMyAdapter = new MyListAdapter(this, R.layout.activity_fileview_item, marItem);
        mListView.setAdapter(mMyAdapter);
        mMyAdapter.notifyDataSetInvalidated();
        // myComparator returns 0 for every pair, so this sort keeps the existing order, and the
        // list is empty at this point anyway.
        Collections.sort(marItem, myComparator);

        // Swipe-to-dismiss is enabled on the list; canDismiss returns true, so any row can be
        // swiped away.
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(mListView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                return true;
            }
            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                // Each swiped position only opens a confirmation dialog, and the file is deleted
                // only if the user picks remove in that dialog.
                for (final int position : reverseSortedPositions) {
                    String filename_sub = (String) listView.getAdapter().getItem(position);
                    // The adapter item is the file name plus the "1" flag, so dropping the last
                    // character leaves the file name.
                    filename_sub = filename_sub.substring(0, filename_sub.length() - 1);
                    Log.e("HAN", "11filename_sub = " +filename_sub );
                    File storageDir = Environment.getExternalStorageDirectory();
                    Log.e("HAN", "str2 = "+storageDir);
                    mRoot  = storageDir+"/LOGON/EVENT/";
                    Log.e("HAN", "mRoot = "+mRoot);
                    Log.e("HAN", "전체경로 :  = "+mRoot+filename_sub);
                    DialogSimple(mRoot+filename_sub,1);
                }
                // The data itself has not changed yet; deleteDir2 rebuilds the list after a
                // confirmed delete.
                mMyAdapter.notifyDataSetChanged();
            }
        });
        mListView.setOnTouchListener(touchListener);
        mListView.setOnScrollListener(touchListener.makeScrollListener());
        mMyAdapter.notifyDataSetChanged();//리스트 어답터 새로고침
        // A tap opens the player with the full path: a row item "a.mp41" gives the extra
        // ".../LOGON/EVENT/a.mp4".
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("HAN2", "파일리스트 클릭");
                String filename_sub = (String) parent.getAdapter().getItem(position);
                filename_sub = filename_sub.substring(0, filename_sub.length() - 1);
                Log.d("HAN3", "filename_sub =" + filename_sub);
                File storageDir = Environment.getExternalStorageDirectory();
                Intent intent = new Intent(MainFileListView3.this, MainFileDownView2.class);
                intent.putExtra("filename", storageDir + "/LOGON/EVENT/" + filename_sub);
                startActivity(intent);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String filename_sub = (String) parent.getAdapter().getItem(position);
                filename_sub = filename_sub.substring(0, filename_sub.length() - 1);
                Log.e("HAN", "filename_sub = " +filename_sub );
                Log.e("HAN", "arg3 = " +id );
                File storageDir = Environment.getExternalStorageDirectory();
                Log.e("HAN", "str2 = "+storageDir);
                mRoot  = storageDir+"/LOGON/EVENT/";
                Log.e("HAN", "mRoot = "+mRoot);
                Log.e("HAN", "전체경로 :  = "+mRoot+filename_sub);
                File targetFile = new File(mRoot, filename_sub);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri fileUri = FileProvider.getUriForFile(mContext, "com.drabera.fileprovider", targetFile);
                    mShareValue_E=1;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    Log.i("Wanjae", "FileProvider fileUri: " + fileUri);
                    Intent openInChooser = Intent.createChooser(shareIntent, "");
                    startActivity(openInChooser);

                } else {
                    // Below API 24 a plain file URI is shared, with no grant flag.
                    Uri fileUri = Uri.fromFile(targetFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    Intent openInChooser = Intent.createChooser(shareIntent, "");
                    startActivity(openInChooser);

                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
        File file = Environment.getExternalStorageDirectory();
        // If storage is not mounted, dirPath and mRoot stay unset and no directory is created.
        if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
        } else {
            dirPath = file + "/LOGON/EVENT/"; // 저장할 dir 경로설정
            mRoot = file + "/LOGON/EVENT/";
            Log.e("HAN", "dirPath  = " + dirPath);
            File fileRoot = new File(dirPath);

            // mkdirs creates both LOGON and EVENT if they are missing; its result is not checked.
            if (!fileRoot.exists()) {
                fileRoot.mkdirs();  // 디렉토리 생성하는 경로
            }
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside taps, so the user must pick a button. Only
     * the remove button leads to deleteDir2.
     */
    private void DialogSimple(final String filePath, int flag) {
        String cancel = getResources().getString(R.string.action_cancel);
        String remove = getResources().getString(R.string.action_remove);
        String remove_quest = getResources().getString(R.string.file_remove_quest);
        AlertDialog.Builder alertDialog_dele = new AlertDialog.Builder(MainActivity.context);
        alertDialog_dele.setMessage(remove_quest)
                .setCancelable(false).setPositiveButton(remove, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteDir2(filePath);
            }
        }).setNegativeButton(cancel, new DialogInterface.OnClickListener() { //No 버튼
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialog_dele.create();
        alert.setTitle(remove);
        alert.setIcon(R.drawable.ic_launcher);
        alert.show();
    }

    /**
     * File.delete removes a file, or a directory only when it is empty, and its boolean result is
     * ignored. The list is then rebuilt from the folder, and the method returns 1 whether or not
     * the delete succeeded.
     */
    public int deleteDir2(String a_path) {
        File dir = new File(a_path);
        dir.delete();
        String storageDir = Environment.getExternalStorageDirectory()+"";
        mRoot =storageDir+"/LOGON/EVENT/";
        Log.e("HAN", "a_path = " +a_path );
        Log.e("HAN", "mRoot = " +mRoot );
        insertQueryDataToListView(mRoot);
        return 1;
    }

    /**
     * Cleanup runs first so that the files it removes never appear in the rebuilt list.
     */
    public void insertQueryDataToListView(String filepath) {
        ErrorFileDel(); // 이름이 짧은 파일과 .pcm 파일 삭제
        // A fresh list and adapter are built on every refresh, so the static mMyAdapter always
        // points at the adapter bound to the ListView.
        marItem = new ArrayList<MyItem>();
        int bCompareType;  // 파일 날자 순으로 정렬하기 위해 선언
        bCompareType = COMPARETYPE_DATE;
        File dir = new File(filepath);
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory; the empty array then
        // yields an empty list.
        if (files == null) {
            files = new File[0];
        }
        // COMPARETYPE_DATE puts older files first when their timestamps have the same number of
        // digits.
        files = sortFileList(files, bCompareType);
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String filename = file.getName();
            // Each name is added about 100 ms later on the handler, so the adapter bound below
            // starts empty and rows appear as those tasks run.
            addItems(file.getName(),1); // 파일 명을 리스트에 추가
        }   // for문
        mMyAdapter = new MyListAdapter(this, R.layout.activity_fileview_item, marItem);
        mListView.setAdapter(mMyAdapter);//리스트 어답터 연결
        mMyAdapter.notifyDataSetChanged();//리스트 어답터 새로고침
    }   // insertQuery

    /**
     * Sorts the given array in place and returns that same array. For dates, each lastModified
     * value is turned into a decimal string and the strings are compared: "1600000000000" sorts
     * before "1700000000000".
     */
    public File[] sortFileList(File[] files, final int compareType) {
        Arrays.sort(files, new Comparator<Object>() {
            @Override
            public int compare(Object obj1, Object obj2) {
                File file1 = (File) obj1;
                File file2 = (File) obj2;
                String str1 = "", str2 = "";
                // For any other compareType both keys stay "", so compare returns 0 and
                // Arrays.sort, which is stable for objects, keeps the input order.
                if (compareType == COMPARETYPE_NAME) {
                    str1 = file1.getName();
                    str2 = file2.getName();
                } else if (compareType == COMPARETYPE_DATE) {
                    str1 = file1.lastModified() + "";
                    str2 = file2.lastModified() + "";
                }
                return str1.compareTo(str2);
            }
        });
        return files;
    }   // sortFileList

    /**
     * compare returns 0 for every pair, so a sort with this comparator leaves elements where they
     * are.
     */
    private static final Comparator myComparator = new Comparator() {
        private final Collator collator = Collator.getInstance();

        public int compare(Object o1, Object o2) {
            return 0;
        }
    };

    /**
     * Appends names to the current marItem without creating a new list or adapter, sorted the same
     * way as insertQueryDataToListView.
     */
    private void getDir(String dirPath) {
        int bCompareType;  // 파일 날자 순으로 정렬하기 위해 선언

        bCompareType = COMPARETYPE_DATE;
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        files = sortFileList(files, bCompareType);
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String filename = file.getName();
            addItems(file.getName(),1); // 파일 명을 리스트에 추가
        }   // for문

    }   // getDir

    private static boolean mLockListView;

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one. Here that is the main thread, where the task then runs after 100 ms.
     */
    public static void addItems(final String filename, final int filech) {
        mLockListView = true;
        final ArrayList<MyItem> list = marItem;
        Runnable addTask = new Runnable() {
            @Override
            public void run() {
                items = new MyItem(filename, String.valueOf(filech));
                // Items go into the list marItem referred to when the task was queued, so pending
                // tasks from an earlier refresh do not land in the new list.
                list.add(items);
                // This notifies whichever adapter mMyAdapter refers to when the task runs.
                mMyAdapter.notifyDataSetChanged();
                mLockListView = false;
            }
        };

        Handler handler = new Handler();
        handler.postDelayed(addTask, 100);
    }


    /**
     * Shows one row per MyItem from the list passed to the constructor; it holds that list itself,
     * so items added to it appear after a notify.
     */
    class MyListAdapter extends BaseAdapter {
        Context cContext;
        ArrayList<MyItem> alSrc;
        LayoutInflater lInflater;
        int layout;

        public MyListAdapter(Context context, int alayout, ArrayList<MyItem> aarSrc) {
            cContext = context;
            lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            alSrc = aarSrc;
            layout = alayout;
        }
        @Override
        public int getCount() {
            return alSrc.size();
        }

        @Override
        public Object getItem(int position) {
            // The item text is the file name followed by the flag string, which is why callers drop
            // its last character.
            return alSrc.get(position).sCustId + alSrc.get(position).sCustId2;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused; a new row is inflated only when none is offered.
            View view = convertView;
            if (view == null) {
                view = lInflater.inflate(layout, parent, false);
            }
            String sCustId = alSrc.get(position).sCustId;
            ((TextView) view.findViewById(R.id.tvCoustId)).setText(alSrc.get(position).sCustId);
            String sCustId2 = alSrc.get(position).sCustId2;
            ((TextView) view.findViewById(R.id.tvCoustId2)).setText(alSrc.get(position).sCustId2);

            // GONE removes the flag text from the layout, while INVISIBLE hides the button but
            // keeps its space.
            view.findViewById(R.id.tvCoustId2).setVisibility(View.GONE);
            Button sendBtn = (Button) view.findViewById(R.id.sendBtn);
            view.findViewById(R.id.sendBtn).setVisibility(View.INVISIBLE);
            return view;
        }
    }// MyAdapter


    /**
     * sCustId holds the file name and sCustId2 the flag string, which is always "1" when items
     * come from addItems.
     */
    public static class MyItem { // 리스트뷰를 위한 아답터 준비
        String sCustId;
        String sCustId2;

        MyItem(String aCustId, String aCustId2) {
            sCustId = aCustId;
            sCustId2 = aCustId2;
        }
    }


    /**
     * Sends a 9-byte frame: the head byte, two command bytes, 0x04, three zero bytes, EXT, then a
     * checksum.
     */
    public void PreViewOff() { // 프리뷰 정지 전송
        byte[] buffer = new byte[256];
        buffer[0] = MainProtocol.HEAD_PHONE;
        buffer[1] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER;
        buffer[2] = (byte) MainProtocol.AW_IOTYPE_USER_IPCAM_STOP_ENCODER2;
        buffer[3] = (byte) 0x04;
        buffer[4] = (byte) 0x00;
        buffer[5] = (byte) 0x00;
        buffer[6] = (byte) 0x00;
        buffer[7] = MainProtocol.EXT;
        // The checksum is the XOR of bytes 0 through 7; for example, XOR-ing 0x01 with 0x03 gives
        // 0x02.
        buffer[8] = buffer[0]; // 앞 8바이트의 XOR 체크섬
        for (int i = 1; i < 8; i++) {
            buffer[8] ^= buffer[i];
        }
        try {
            // Only the first 9 of the 256 buffer bytes are written. Only IOException is caught,
            // and it is just printed.
            MainProtocol.m_out_stream.write(buffer, 0, 9);
            MainProtocol.m_out_stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("HAN2", "핸드폰 상시 프리뷰 정지");
    }

    /**
     * Sends a 13-byte frame: head, two command bytes, 0x04 and three zeros, then 0x01 and three
     * zeros, EXT, and the XOR of bytes 0 through 11.
     */
    public void wificon() { // wifi 접속 데이터 전송
        byte[] buffer = new byte[256];
        buffer[0] = MainProtocol.HEAD_PHONE;
        buffer[1] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE;
        buffer[2] = (byte) MainProtocol.NAT_CMD_NET_CONNECT_STATE2;
        buffer[3] = (byte) 0x04;
        buffer[4] = (byte) 0x00;
        buffer[5] = (byte) 0x00;
        buffer[6] = (byte) 0x00;
        buffer[7] = (byte) 0x01;
        buffer[8] = (byte) 0x00;
        buffer[9] = (byte) 0x00;
        buffer[10] = (byte) 0x00;
        buffer[11] = MainProtocol.EXT;
        buffer[12] = buffer[0]; // 앞 12바이트의 XOR 체크섬
        for (int i = 1; i < 12; i++) {
            buffer[12] ^= buffer[i];
        }
        try {
            MainProtocol.m_out_stream.write(buffer, 0, 13);
            MainProtocol.m_out_stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("HAN2", "핸드폰 상시 wifi접속 데이터 보내기");
    }

    /**
     * Sends the same 13-byte layout as wificon, with the record command bytes and four zero bytes
     * at positions 7 through 10.
     */
    public void RecordOnOff() { // 충격 영상 온오프 전송
        byte[] buffer = new byte[256];
        buffer[0] = MainProtocol.HEAD_PHONE;
        buffer[1] = (byte) MainProtocol.NAT_CMD_RECORD_ON_OFF;
        buffer[2] = (byte) MainProtocol.NAT_CMD_RECORD_ON_OFF2;
        buffer[3] = (byte) 0x04;
        buffer[4] = (byte) 0x00;
        buffer[5] = (byte) 0x00;
        buffer[6] = (byte) 0x00;
        buffer[7] = (byte) 0x00;
        buffer[8] = (byte) 0x00;
        buffer[9] = (byte) 0x00;
        buffer[10] = (byte) 0x00;
        buffer[11] = MainProtocol.EXT;
        buffer[12] = buffer[0]; // 앞 12바이트의 XOR 체크섬
        for (int i = 1; i < 12; i++) {
            buffer[12] ^= buffer[i];
        }
        try {
            MainProtocol.m_out_stream.write(buffer, 0, 13);
            MainProtocol.m_out_stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("HAN2", "핸드폰 충격 영상 온오프보내기");
    }

    @Override
    protected void onPause() {
        Log.e("HAN2", "onPause");
        super.onPause();
        // 게이트웨이 주소 얻기
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        int ip = wifiManager.getDhcpInfo().gateway;
        String ipAddress = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
        Log.e("HAN2", "ipAddress =" + ipAddress);

        ipAddress.equals(MainProtocol.SERVERIP);
    }


    /**
     * Scans LOGON/EVENT and deletes every entry whose name is under 22 characters, or whose
     * characters 18 to 21 are ".pcm".
     */
    public void ErrorFileDel() {    // 이름이 짧은 파일과 .pcm 파일 삭제
        File storageDir = Environment.getExternalStorageDirectory();
        String eventDir = storageDir + "/LOGON/EVENT/";
        Log.e("HAN", "mRoot = " + eventDir);
        File file = new File(eventDir);

        String filelist[] = file.list();
        if (filelist != null) {
            for (int i = 0; i < filelist.length; i++) {
                // Names under 22 characters, shorter than a recording's name, are deleted.
                if (filelist[i].length() < 22) {
                    file = new File(eventDir + filelist[i]);
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    // The else branch guarantees at least 22 characters, so substring(18, 22) is
                    // in range. A 22-character name ending in ".pcm" matches, and so does a longer
                    // name with ".pcm" at that position.
                    if (".pcm".equals(filelist[i].substring(18, 22))) {
                        file = new File(eventDir + filelist[i]);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * The home key ends the process at once; the back key asks first, through the dialog below.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME: {
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            }
            case KeyEvent.KEYCODE_BACK: {
                String exit = getResources().getString(R.string.app_exit);
                String exit_quest = getResources().getString(R.string.app_exit_quest);
                String yes = getResources().getString(R.string.action_yes);
                String no = getResources().getString(R.string.action_no);
                // Confirming tells the device to end the connection with index 0, closes the
                // socket and its streams, turns Wi-Fi off and kills the process.
                new AlertDialog.Builder(MainActivity.context).setTitle(exit).setMessage(exit_quest)
                        .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
                        index.setIndex(0);
                        // A negative result from send is only logged; the shutdown steps after it
                        // run either way.
                        if (MainProtocol.send(MainProtocol.NAT_CMD_NET_CONNECT_STATE3, index.getBytes(), -1) < 0) {
                            Log.d("HAN5", "종료 실패");
                        } else {
                            Log.d("HAN5", "종료 성공");
                        }
                        try {
                            // Only mSock is checked for null; the socket is closed before its
                            // output and input streams.
                            if (MainProtocol.mSock != null) {
                                MainProtocol.mSock.close();
                                MainProtocol.m_out_stream.close();
                                MainProtocol.m_in_stream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Wi-Fi is switched off only when the manager exists and Wi-Fi is on.
                        if (wifiManager != null && wifiManager.isWifiEnabled()) {
                            wifiManager.setWifiEnabled(false);
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).setNegativeButton(no, null).show();
                return true;
            }
            default:
                break;
        }
        // The back key returns above, so only the exit dialog decides whether the app closes;
        // other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // The list is rebuilt on every return to this screen, such as from the player or the share
        // chooser, so deleted or new files show up.
        Log.d("mhhan", "#### " + getClass().getName() + "::onResume ####");
        dirPath = Environment.getExternalStorageDirectory() + "/LOGON/EVENT/";
        insertQueryDataToListView(dirPath);
        super.onResume();
    }

}
