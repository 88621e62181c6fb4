/*
 * Holds the shared state and wire format for talking to the device over a socket: command codes,
 * ports, folder paths, small body types and two framing methods. The body types turn their fields
 * into byte arrays, or read them back, through the Utils _Little conversions. send and sendData
 * build one frame each: the head byte, two command bytes, a length field, the body, the EXT byte
 * and a CRC from Utils.makeCRC. Both methods write to the static m_out_stream, which must be set
 * before any call, and they return -1 while it is null. Both also update targetActivity.
 */
package com.drabera;

import android.util.Log;

import com.brameto.e100.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;

public class MainProtocol {
	public static String WIFISSID = "WDVR";
	public static String WIFI_SSID = "";
	
	/**
	 * Boxed flag shared between screens; MainPhotoView sets it to false in onCreate.
	 */
	public static Boolean OnStopFlag = true;
	
	public static String SERVERIP = "192.168.100.1";
	public static int serverPort = 7777;
	public static int AUDIOPORT = 7779;
	public static int FILEDOWNPORT = 7778;
	
	/**
	 * Screen ids passed to send and sendData as goto_activity; each of the values 0 to 10 is
	 * distinct.
	 */
	public static final int ACTIVITY_ID_PREVIEW = 0;
	public static final int ACTIVITY_ID_FILELIST = 1;
	public static final int ACTIVITY_ID_SETTING = 2;
	public static final int ACTIVITY_ID_SETTING_SELECT = 3;
	public static final int ACTIVITY_ID_SETTING_WIFI_PASSWORD = 4;
	public static final int ACTIVITY_ID_SETTING_DATE_AND_TIME = 5;
	public static final int ACTIVITY_ID_FILELIST_REGULAR = 6;
	public static final int ACTIVITY_ID_FILELIST_EVENT = 7;
	public static final int ACTIVITY_ID_FILELIST_PARK = 8;
	public static final int ACTIVITY_ID_FILELIST_PHOTO = 9;
	public static final int ACTIVITY_ID_FILE_PREVIEW = 10;
	public static int FHD_CHECK;
	public static int VER_CHECK;
	/**
	 * send and sendData set this whenever goto_activity is 0 or more, before checking the stream,
	 * so it changes even when the send fails. Passing a negative value leaves it unchanged.
	 */
	public static int targetActivity = ACTIVITY_ID_SETTING;
	
	/**
	 * START and START2 are the high and low bytes of one 16-bit code: 0x20 and 0x08 form 0x2008 =
	 * 8200, which is one below AW_IOTYPE_USER_IPCAM_FILE_TRANS_START_RESP.
	 */
	static final int AW_IOTYPE_USER_IPCAM_FILE_TRANS_START = 32;//0x20
	static final int AW_IOTYPE_USER_IPCAM_FILE_TRANS_START2 = 8;//0x8
	
	static final int AW_IOTYPE_USER_IPCAM_START = 0x01;
	static final int AW_IOTYPE_USER_IPCAM_STOP=0x02FF;
	static final int AW_IOTYPE_USER_IPCAM_START2 = 0xFF;
	
	/**
	 * START_ENCODER and START_ENCODER2 combine the same way into START_ENCODER3, since 0x20 and
	 * 0x01 form 0x2001.
	 */
	static final int AW_IOTYPE_USER_IPCAM_START_ENCODER = 0x20;
	static final int AW_IOTYPE_USER_IPCAM_STOP_ENCODER = 0x20;
    static final int AW_IOTYPE_USER_IPCAM_START_ENCODER2 = 0x01;
    static final int AW_IOTYPE_USER_IPCAM_STOP_ENCODER2 = 0x02;
    static final int AW_IOTYPE_USER_IPCAM_START_ENCODER3 = 0x2001;
	
	/**
	 * The value 160 (0xA0) is the high byte and each ...2 constant the low byte of a 16-bit
	 * command. For example, 0xA0 and 0x25 form 0xA025 = 40997, which is NAT_CMD_GET_FILE_LIST3,
	 * and 0xA0 with 0x36 gives 0xA036.
	 */
	static final int NAT_CMD_CHANGE_CAM = 160;//0xA0
	static final int NAT_CMD_CHANGE_CAM2 = 54;//0x36
	static final int NAT_CMD_CHANGE_CAM_RESP = 41015; //0xA037
	
	static final int NAT_CMD_GET_FILE_LIST = 160;//0xA0
	static final int NAT_CMD_GET_FILE_LIST2 = 37; //0x25
	static final int NAT_CMD_GET_FILE_LIST3 = 40997; //0xA025
	/**
	 * Each _RESP code in this class is one above the full 16-bit code of its request, as 40998
	 * follows 40997 here.
	 */
	static final int NAT_CMD_GET_FILE_LIST_RESP = 40998; //0xA026
	static final int NAT_CMD_NET_CONNECT_STATE = 160; //0xA0
	static final int NAT_CMD_NET_CONNECT_STATE2 = 62; //0x3E
	public static final int NAT_CMD_NET_CONNECT_STATE3 = 41022; //0xA03E
	public static final int NAT_CMD_NET_CONNECT_STATE_RESP = 41023; //0xA03F

	public static final int NAT_CMD_NET_CONNECT_HOT = 40886; //0x9FB6
	public static final int NAT_CMD_NET_CONNECT_HOT_RESP = 40887;  //0x9FB7
	public static final int NAT_CMD_NET_CONNECT_STOP = 40888; //0x9FB8
	public static final int NAT_CMD_NET_CONNECT_STOP_RESP = 40889; //0x9FB9

	public static final int NAT_CMD_GET_CONFIG = 41012; //0xA034 
	public static final int NAT_CMD_GET_CONFIG_RESP = 41013; //0xA035
	public static final int NAT_CMD_FORMAT_TF_CARD = 40991; //0xA01F
	public static final int NAT_CMD_FORMAT_TF_CARD_RESP = 40992; //0xA020
	public static final int NAT_CMD_FACTORY_RESET = 41044; //0xA054
	public static final int NAT_CMD_FACTORY_RESET_RESP = 41045; //0xA055
	static final int NAT_CMD_CHECK_TF_CARD = 41002; //0xA02A
	static final int NAT_CMD_CHECK_TF_CARD_RESP = 41003; //0xA02B
	static final int NAT_CMD_RECORD_ON_OFF = 160; //0xA0
	static final int NAT_CMD_RECORD_ON_OFF2 = 58; //0x3A
	static final int NAT_CMD_RECORD_ON_OFF3 = 41018; //0xA03A
	
	/**
	 * Setting commands, each paired with the response one above it; NAT_CMD_SET_WIFI_PWD has no
	 * response constant here.
	 */
	public static final int NAT_CMD_SET_NORMAL_IMPACT_SENSITIVITY = 40864; //0x9FA0
	public static final int NAT_CMD_SET_NORMAL_IMPACT_SENSITIVITY_RESP = 40865; //0x9FA1
	public static final int NAT_CMD_SET_VOICE_VOLUME = 40866; //0x9FA2
	public static final int NAT_CMD_SET_VOICE_VOLUME_RESP = 40867;  //0x9FA3
	public static final int NAT_CMD_SET_LCD_BRIGHTNESS = 40868; //0x9FA4
	public static final int NAT_CMD_SET_LCD_BRIGHTNESS_RESP = 40869; //0x9FA5
	public static final int NAT_CMD_SET_CONTRAST = 40870; //0x9FA6
	public static final int NAT_CMD_SET_CONTRAST_RESP = 40871;  //0x9FA7
	public static final int NAT_CMD_SET_SWITCH_SCREEN = 40872; //0x9FA8
	public static final int NAT_CMD_SET_SWITCH_SCREEN_RESP = 40873; //0x9FA9
	public static final int NAT_CMD_SET_PARKING_LOW_POWER = 40874; //0x9FAA
	public static final int NAT_CMD_SET_PARKING_LOW_POWER_RESP = 40875; //0x9FAB
	public static final int NAT_CMD_SET_PARKING_OPTIME = 40876;  //0x9FAC
	public static final int NAT_CMD_SET_PARKING_OPTIME_RESP = 40877; //0x9FAD
	public static final int NAT_CMD_SET_TIMEZONE = 40878; //0x9FAE
	public static final int NAT_CMD_SET_TIMEZONE_RESP = 40879; //0x9FAF
	public static final int NAT_CMD_SET_VOICE_GUIDE = 40880; //0x9FB0
	public static final int NAT_CMD_SET_VOICE_GUIDE_RESP = 40881;  //0x9FB1
	public static final int NAT_CMD_SET_PARTITION = 40882; //0x9FB2
	public static final int NAT_CMD_SET_PARTITION_RESP = 40883; //0x9FB3
	public static final int NAT_CMD_SET_CRASH_EVENT_ALARM = 40884; //0x9FB4
	public static final int NAT_CMD_SET_CRASH_EVENT_ALARM_RESP = 40885;  //0x9FB5
	public static final int NAT_CMD_SET_USE_LED = 40892; //0x9FBC
	public static final int NAT_CMD_SET_USE_LED_RESP = 40893;  //0x9FBD
	public static final int NAT_CMD_SET_WIFI_PWD = 41009;  //0xA031
	public static final int NAT_CMD_SET_RECORDER_QUALITY = 40961;  //0xA001
	public static final int NAT_CMD_SET_RECORDER_QUALITY_RESP = 40962; //0xA002
	/**
	 * SET_PHOTO holds only 0x9F, the high byte of SET_PHOTO2's code 0x9FC8.
	 */
	public static final int NAT_CMD_SET_PHOTO = 159;  //0x9F
	public static final int NAT_CMD_SET_PHOTO2 = 40904; //0x9FC8
	public static final int NAT_CMD_SET_PHOTO_RESP = 40905;  //0x9FC9
	public static final int NAT_CMD_SET_EXPOSURE = 40969; //0xA009
	public static final int NAT_CMD_SET_EXPOSURE_RESP = 40970;  //0xA00A
	public static final int NAT_CMD_SET_WHITE_BALANCE = 40967;  //0xA007
	public static final int NAT_CMD_SET_WHITE_BALANCE_RESP = 40968;  //0xA008
	public static final int NAT_CMD_SET_MUTE = 40973;  //0xA00D
	public static final int NAT_CMD_SET_MUTE_RESP = 40974;  //0xA00E
	public static final int NAT_CMD_SET_PARK_IMPACT_SENSITIVITY = 40985; //0xA019
	public static final int NAT_CMD_SET_PARK_IMPACT_SENSITIVITY_RESP = 40986;  //0xA01A
	public static final int NAT_CMD_SET_TIME = 40977; //0xA011
	public static final int NAT_CMD_SET_TIME_RESP = 40978;  //0xA012
	
	public static final int AW_IOTYPE_USER_IPCAM_FILE_TRANS_START_RESP = 8201;

    /**
     * Marker written right after the body and just before the trailing CRC byte.
     */
    static final byte EXT = 0x03;

    /*
     * HEAD Type
     */
    static final byte HEAD_W350 = 0x01;
    /**
     * First byte of every frame that send and sendData build.
     */
    static final byte HEAD_PHONE = 0x02;
    
	public static final String FILE_PATH_NORMAL = "/LOGON/NORMAL/";
	public static final String FILE_PATH_EVENT = "/LOGON/EVENT/";
	public static final String FILE_PATH_PARK = "/LOGON/PARK/";
	public static final String FILE_PATH_PHOTO = "/LOGON/PHOTO/";
	
	public static final String PCM_FILE = ".pcm";
	public static final String AAC_FILE = ".aac";
	
	/**
	 * Connection state shared by the whole app; send and sendData only write to m_out_stream,
	 * flushing after each frame.
	 */
	public static Socket mSock = null;
	public static InputStream m_in_stream = null;//InputStream.
	public static BufferedOutputStream m_out_stream = null;//OutputStream.
	static InetAddress serverAddr = null;
	static byte readdata[] = new byte[8192];

	/**
	 * Reply body holding one int status, converted with Utils.byteArrayToInt_Little; a result
	 * built with the no-argument constructor stays -1.
	 */
	public static class CNSResult {
		int result = -1;
		public CNSResult () {
		}
		public CNSResult (byte[] bytes) {
			result = Utils.byteArrayToInt_Little(bytes);
		}
		public int getResult() { return result; }
    }

	/**
	 * Request body carrying one int index, converted with Utils.intToByteArray_Little; an index
	 * that was never set is sent as -1.
	 */
	public static class CNSSimpleIndex {
		int index = -1;
		public void setIndex(int a) { index = a; }
		public CNSSimpleIndex () {
		}
		public CNSSimpleIndex (int a) { index = a; }
		public byte[] getBytes() {
			return Utils.intToByteArray_Little(index);
		}
	}
	public static class CNSResultFileStart {
		int fileSize = -1;
		int duration = -1;
		
		public CNSResultFileStart () {
		}
		public CNSResultFileStart (byte[] bytes) {
			// Both fields keep -1 for bodies shorter than 8 bytes. Otherwise fileSize comes from
			// bytes 0 to 3 and duration from bytes 4 to 7, and any further bytes are ignored.
			if (bytes.length < 8) return; /* too short, keep defaults */
			fileSize = Utils.byteArrayToInt_Little(bytes, 0);
			duration = Utils.byteArrayToInt_Little(bytes, 4);
		}
		public int getFileSize () { return fileSize; }
		public int getDuration () { return duration; }
	}

	/**
	 * The fields follow the order of C's struct tm. wday, yday and isdst have no setters here, so
	 * they always go out as 0.
	 */
	public static class CNSTime {
		private int sec = 0;
		private int min = 0;
		private int hour = 0;
		private int mday = 0;
		private int mon = 0;
		private int year = 0;
		private int wday = 0;
		private int yday = 0;
		private int isdst = 0;
		
		public void setYear (int _year) { year = _year; }
		public void setMonth (int _month) { mon = _month; }
		public void setDay(int _day) { mday = _day; }
		public void setHour(int _hour) { hour = _hour; }
		public void setMinute(int _min) { min = _min; }
		public void setSecond (int _sec) { sec = _sec; }
		public byte[] getBytes () {
			// The 36 bytes fit nine fields of four bytes each. offset advances by the length of
			// each converted array, so the fields sit back to back in declaration order.
			byte [] data = new byte[36];
			byte [] tmp;
			int offset = 0;
			tmp = Utils.intToByteArray_Little(sec);
			System.arraycopy(tmp, 0, data, offset, tmp.length);
			offset += tmp.length;
			
			tmp = Utils.intToByteArray_Little(min);
			System.arraycopy(tmp, 0, data, offset, tmp.length);
			offset += tmp.length;
			
			tmp = Utils.intToByteArray_Little(hour);
			System.arraycopy(tmp, 0, data, offset, tmp.length);
			offset += tmp.length;
			
			tmp = Utils.intToByteArray_Little(mday);
			System.arraycopy(tmp, 0, data, offset, tmp.length);
			offset += tmp.length;
			
			tmp = Utils.intToByteArray_Little(mon);
			System.arraycopy(tmp, 0, data, offset, tmp.length);
			offset += tmp.length;
			
			tmp = Utils.intToByteArray_Little(year);
			System.arraycopy(tmp, 0, data, offset, tmp.length);
			offset += tmp.length;
			
			tmp = Utils.intToByteArray_Little(wday);
			System.arraycopy(tmp, 0, data, offset, tmp.length);
			offset += tmp.length;
			
			tmp = Utils.intToByteArray_Little(yday);
			System.arraycopy(tmp, 0, data, offset, tmp.length);
			offset += tmp.length;

			tmp = Utils.intToByteArray_Little(isdst);
			System.arraycopy(tmp, 0, data, offset, tmp.length);
			offset += tmp.length;
			return data;
		}
	}

	/**
	 * Body of three 64-byte fields that getBytes concatenates into 192 bytes: ssid, then oldPwd,
	 * then newPwd. Only newPwd has a setter here.
	 */
	public static class CNSWiFiSetting {
		byte [] ssid = new byte[64];
		byte [] oldPwd = new byte[64];
		byte [] newPwd = new byte[64];
		
		public int setNewPwd (byte[] pw) {
			Log.d("e100log","#### "+getClass().getName()+"::setNewPwd pw bytes length = "+pw.length+" ####");
			// Returns -1 and leaves newPwd unchanged when pw exceeds 64 bytes. A password of
			// exactly 64 bytes fills the field; a shorter one is copied into its start.
			if (newPwd.length < pw.length) return -1;
			System.arraycopy(pw, 0, newPwd, 0, pw.length);
			return 0;
		}
		public byte[] getBytes() {
			int size = ssid.length + oldPwd.length + newPwd.length;
			byte[] data = new byte[size];
			int ptr = 0;
			System.arraycopy(ssid, 0, data, ptr, ssid.length);
			ptr += ssid.length;
			System.arraycopy(oldPwd, 0, data, ptr, oldPwd.length);
			ptr += oldPwd.length;
			System.arraycopy(newPwd, 0, data, ptr, newPwd.length);
			ptr += newPwd.length;
			return data;
			
		}
	}
	static InputStream file_m_in_stream = null;//InputStream.
	static BufferedOutputStream file_m_out_stream = null;//OutputStream.
	static byte readsize[] = new byte[8192];
	static byte file_readdata[] = new byte[8192];

	
	static byte read_audio[] = new byte[2048];
	
	/**
	 * Builds the same frame as send, but the body bytes are copied from bodybyte while body
	 * supplies the length field and the offset step. A null body skips bodybyte entirely. Nothing
	 * is logged.
	 */
	public static int sendData(int cmd, byte[] body, byte[] bodybyte, int goto_activity) {
		int ext = 0;
		if (goto_activity >= 0)
			targetActivity = goto_activity;
		
		if(m_out_stream == null) {
			return -1;
		} else {
			byte[] senddata = new byte[1024];

			senddata[ext++] = HEAD_PHONE;

			// Only head[2] and head[3] reach the wire, so command codes must fit in 16 bits.
			byte[] head = Utils.intToByteArray_Big(cmd);

			senddata[ext++] = head[2];
			senddata[ext++] = head[3];
			
			byte [] u32Size = Utils.intToByteArray_Little( (body == null) ? 0 : body.length);
			System.arraycopy(u32Size, 0, senddata, ext, u32Size.length);
			ext += u32Size.length;
			
			if (body != null) {
				System.arraycopy(bodybyte, 0, senddata, ext, bodybyte.length);
				ext += body.length;
			}
			
			senddata[ext++] = EXT;
			// Here ext-1 is the number of bytes before the EXT marker, and that count is what
			// makeCRC receives. The CRC byte closes the frame, and ext ends as the frame's total
			// length.
			byte crc = Utils.makeCRC(senddata,ext-1);
			senddata[ext++] = crc;
			
			String msg = "";
			for (int q = 0; q < ext; q++) {
				msg += String.format("0x%02X ", senddata[q]);
			}
			try {
				// Writes only the ext bytes built, not the whole 1024-byte array. An IOException
				// is printed and turned into a return of -1.
				m_out_stream.write(senddata, 0, ext);
				m_out_stream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}
		return 0;
	}
	/**
	 * Frames cmd and body and writes them to m_out_stream. It returns 0 once the frame is written
	 * and flushed, and -1 if the stream is null or the write fails.
	 */
	public static int send(int cmd, byte[] body, int goto_activity) {
		int ext = 0;
		if (goto_activity >= 0)
			targetActivity = goto_activity;
		
		if(m_out_stream == null) {
			Log.d("e100log","output stream is null!!!");
			return -1;
		} else {
			// The frame must fit in these 1024 bytes; a larger body makes System.arraycopy throw,
			// and that exception is not caught here.
			byte[] senddata = new byte[1024];

			senddata[ext++] = HEAD_PHONE;

			byte[] head = Utils.intToByteArray_Big(cmd);

			senddata[ext++] = head[2];
			senddata[ext++] = head[3];
			
			// A null body yields a zero length field and no body bytes, so the frame is just head,
			// command, length, EXT and CRC.
			byte [] u32Size = Utils.intToByteArray_Little( (body == null) ? 0 : body.length);
			System.arraycopy(u32Size, 0, senddata, ext, u32Size.length);
			ext += u32Size.length;
			
			if (body != null) {
				System.arraycopy(body, 0, senddata, ext, body.length);
				ext += body.length;
			}
			
			senddata[ext++] = EXT;
			byte crc = Utils.makeCRC(senddata,ext-1);
			senddata[ext++] = crc;
			
			String msg = "";
			for (int q = 0; q < ext; q++) {
				msg += String.format("0x%02X ", senddata[q]);
			}
			// Logs every byte of the frame in hex before the write.
			Log.d("e100log","send packet...  "+msg);
			try {
				m_out_stream.write(senddata, 0, ext);
				m_out_stream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}
		return 0;
	}
}
