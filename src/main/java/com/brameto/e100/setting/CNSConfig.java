/*
 * Holds the device settings as a single record. The record is filled from a little-endian byte
 * block with setBytes, passed between Android components as a Parcelable, and partly copied from
 * another record with update. setBytes reads the fields at fixed offsets in declaration order and
 * then calls displayConfigs. displayConfigs logs every field and sets the static
 * MainProtocol.VER_CHECK and FHD_CHECK flags from the product name and firmware version text.
 * writeToParcel and the Parcel constructor must list the fields in the same order, because a
 * Parcel is read back in the order it was written.
 */
package com.brameto.e100.setting;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.brameto.e100.utils.Utils;
import com.drabera.MainProtocol;

public class CNSConfig implements Parcelable {

	private static final String TAG = "e100dev";

	int nRecordQuality; // 녹화 화질
	int nRearMirror; // 후방 경광등
	int nNormalImpactSensitivity; // 일반 충격 감도
	int nVoiceVolume; // 음성 볼륨
	int nMute; // 볼륨 음소거
	int nLCDBrightness; // LCD 밝기
	int nWhiteBalance; // 화이트밸런스
	int nContrast; // 대비
	int nExposure; // 노출
	int nSwitchScreen; // 화면 전환
	int nTimeZone; // 표준시 타임존
	int nCrashEventAlarm; // 충돌 사고 경고
	int nParkingLowPower; // 주차 저전력
	int nParkImpactSensitivity; // 주차 충격 감도
	int nParkingOPTime; // 주차 작동 시간
	int nPartition; // 파티션 구분
	int nVoiceGuide; // 음성 안내
	/**
	 * Fixed lengths set the byte layout: setBytes copies exactly this many bytes for each array,
	 * and readByteArray needs a parceled array of the same length.
	 */
	byte[] bytProductName = new byte[16]; // 제품 이름
	byte[] bytProductSerial = new byte[16]; // 제품 시리얼
	byte[] byteProductFWVersion = new byte[20]; // 펌웨어 버전
	int nVelocity; // 속도
	byte[] bytWiFiPassword = new byte[16]; // 무선 랜(WiFi)

	/**
	 * Never filled by setBytes; it only takes part in the Parcel round trip, so it stays all zero
	 * unless a Parcel supplies other bytes.
	 */
	byte[] bytBuffer = new byte[112]; // dummy
	/**
	 * Read from the block but never checked against the data here.
	 */
	int nCRC;
	int uLanguage = 0;
	int uBitrate = 0;
	int uLed = 0;
	int uAdas = 0;

	/**
	 * Any non-zero nMute counts as muted, so 1 and 2 both give true.
	 */
	public boolean getMute() {

		return (nMute == 0) ? false : true;
	}

	/**
	 * The block must hold at least 256 bytes, or a read or copy goes past its end. The 17 leading
	 * ints end at 68, the name, serial and firmware arrays at 120, velocity at 124, the password
	 * at 140, and the four u* ints at 156. The CRC is then read 96 bytes further on, at 252 to
	 * 255.
	 */
	public void setBytes(byte[] data) {

		Log.d(TAG, "start parsing... length = " + data.length);

		int offset = 0;
		nRecordQuality = Utils.byteArrayToInt_Little(data, offset); // 녹화 화질
		offset += 4;
		nRearMirror = Utils.byteArrayToInt_Little(data, offset); // 후방 경광등
		offset += 4;
		nNormalImpactSensitivity = Utils.byteArrayToInt_Little(data, offset); // 일반
																				// 충격
																				// 감도
		offset += 4;
		nVoiceVolume = Utils.byteArrayToInt_Little(data, offset); // 음성 볼륨
		offset += 4;
		nMute = Utils.byteArrayToInt_Little(data, offset); // 볼륨 음소거
		offset += 4;
		nLCDBrightness = Utils.byteArrayToInt_Little(data, offset); // LCD 밝기
		offset += 4;
		nWhiteBalance = Utils.byteArrayToInt_Little(data, offset); // 화이트밸런스
		offset += 4;
		nContrast = Utils.byteArrayToInt_Little(data, offset); // 대비
		offset += 4;
		nExposure = Utils.byteArrayToInt_Little(data, offset); // 노출
		offset += 4;
		nSwitchScreen = Utils.byteArrayToInt_Little(data, offset); // 화면 전환
		offset += 4;
		nTimeZone = Utils.byteArrayToInt_Little(data, offset); // 표준시 타임존
		offset += 4;
		nCrashEventAlarm = Utils.byteArrayToInt_Little(data, offset); // 충돌 사고 경고
		offset += 4;
		nParkingLowPower = Utils.byteArrayToInt_Little(data, offset); // 주차 저전력
		offset += 4;
		nParkImpactSensitivity = Utils.byteArrayToInt_Little(data, offset); // 주차
																			// 충격
																			// 감도
		offset += 4;
		nParkingOPTime = Utils.byteArrayToInt_Little(data, offset); // 주차 작동 시간
		offset += 4;
		nPartition = Utils.byteArrayToInt_Little(data, offset); // 파티션 구분
		offset += 4;
		nVoiceGuide = Utils.byteArrayToInt_Little(data, offset); // 음성 안내
		offset += 4;
		System.arraycopy(data, offset, bytProductName, 0, bytProductName.length); // 제품
																					// 이름
		offset += bytProductName.length;
		System.arraycopy(data, offset, bytProductSerial, 0,
				bytProductSerial.length); // 제품 시리얼
		offset += bytProductSerial.length;
		System.arraycopy(data, offset, byteProductFWVersion, 0,
				byteProductFWVersion.length);
		offset += byteProductFWVersion.length;
		nVelocity = Utils.byteArrayToInt_Little(data, offset);
		offset += 4;
		System.arraycopy(data, offset, bytWiFiPassword, 0,
				bytWiFiPassword.length); // 무선 랜(WiFi)

		offset += bytWiFiPassword.length;
		// These four ints follow the password directly, at offsets 140, 144, 148 and 152.
		uLanguage = Utils.byteArrayToInt_Little(data, offset);
		offset += 4;

		uBitrate = Utils.byteArrayToInt_Little(data, offset);
		offset += 4;

		uLed = Utils.byteArrayToInt_Little(data, offset);
		offset += 4;

		uAdas = Utils.byteArrayToInt_Little(data, offset);
		offset += 4;

		// The +96 skips the gap after uAdas without storing it; bytBuffer is not filled from it.
		nCRC = Utils.byteArrayToInt_Little(data, offset + 96); // CRC

		// Logs 256 for a full block, the offset just past the CRC, not data.length.
		Log.d(TAG, "end parsing... index = " + (offset + 96 + 4));

		displayConfigs();
	}

	/**
	 * The byte arrays keep their zero fill, and uLanguage, uBitrate, uLed and uAdas stay at their
	 * field initialiser of 0.
	 */
	public CNSConfig() {
		nRecordQuality = 0;
		nRearMirror = 1;
		nNormalImpactSensitivity = 5;
		nVoiceVolume = 2;
		nMute = 1;
		nLCDBrightness = 5;
		nWhiteBalance = 0;
		nContrast = 0;
		nExposure = 3;
		nSwitchScreen = 2;
		nTimeZone = 2;
		nCrashEventAlarm = 0;
		nParkingLowPower = 1;
		nParkImpactSensitivity = 5;
		nParkingOPTime = 0;
		nPartition = 2;
		nVoiceGuide = 0;
		nVelocity = 0;

		nCRC = 0;

	}

	/**
	 * Used by CREATOR. Each readByteArray fills an existing array and needs the parceled length to
	 * match it, for example 16 for the product name, which writeToParcel guarantees.
	 */
	public CNSConfig(Parcel in) {
		nRecordQuality = in.readInt();
		nRearMirror = in.readInt();
		nNormalImpactSensitivity = in.readInt();
		nVoiceVolume = in.readInt();
		nMute = in.readInt();
		nLCDBrightness = in.readInt();
		nWhiteBalance = in.readInt();
		nContrast = in.readInt();
		nExposure = in.readInt();
		nSwitchScreen = in.readInt();
		nTimeZone = in.readInt();
		nCrashEventAlarm = in.readInt();
		nParkingLowPower = in.readInt();
		nParkImpactSensitivity = in.readInt();
		nParkingOPTime = in.readInt();
		nPartition = in.readInt();
		nVoiceGuide = in.readInt();
		in.readByteArray(bytProductName);
		in.readByteArray(bytProductSerial);
		in.readByteArray(byteProductFWVersion);
		nVelocity = in.readInt();
		in.readByteArray(bytWiFiPassword);
		uLanguage = in.readInt();
		uBitrate = in.readInt();
		uLed = in.readInt();
		uAdas = in.readInt();
		in.readByteArray(bytBuffer);
		nCRC = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must match the read order in the Parcel constructor field for field, including bytBuffer
		// and nCRC at the end.
		dest.writeInt(nRecordQuality);
		dest.writeInt(nRearMirror);
		dest.writeInt(nNormalImpactSensitivity);
		dest.writeInt(nVoiceVolume);
		dest.writeInt(nMute);
		dest.writeInt(nLCDBrightness);
		dest.writeInt(nWhiteBalance);
		dest.writeInt(nContrast);
		dest.writeInt(nExposure);
		dest.writeInt(nSwitchScreen);
		dest.writeInt(nTimeZone);
		dest.writeInt(nCrashEventAlarm);
		dest.writeInt(nParkingLowPower);
		dest.writeInt(nParkImpactSensitivity);
		dest.writeInt(nParkingOPTime);
		dest.writeInt(nPartition);
		dest.writeInt(nVoiceGuide);

		dest.writeByteArray(bytProductName);
		dest.writeByteArray(bytProductSerial);
		dest.writeByteArray(byteProductFWVersion);

		dest.writeInt(nVelocity);
		dest.writeByteArray(bytWiFiPassword);
		dest.writeInt(uLanguage);
		dest.writeInt(uBitrate);
		dest.writeInt(uLed);
		dest.writeInt(uAdas);
		dest.writeByteArray(bytBuffer);
		dest.writeInt(nCRC);
	}

	public static final Parcelable.Creator<CNSConfig> CREATOR = new Parcelable.Creator<CNSConfig>() {
		@Override
		public CNSConfig createFromParcel(Parcel in) {
			return new CNSConfig(in);
		}

		@Override
		public CNSConfig[] newArray(int size) {
			return new CNSConfig[size];
		}
	};

	/**
	 * Copies only the int settings. The name, serial, firmware, password, bytBuffer and nCRC of
	 * this object stay as they are.
	 */
	public void update(CNSConfig config) {
		this.nRecordQuality = config.nRecordQuality;
		this.nRearMirror = config.nRearMirror;
		this.nNormalImpactSensitivity = config.nNormalImpactSensitivity;
		this.nVoiceVolume = config.nVoiceVolume;
		this.nMute = config.nMute;
		this.nLCDBrightness = config.nLCDBrightness;
		this.nWhiteBalance = config.nWhiteBalance;
		this.nContrast = config.nContrast;
		this.nExposure = config.nExposure;
		this.nSwitchScreen = config.nSwitchScreen;
		this.nTimeZone = config.nTimeZone;
		this.nCrashEventAlarm = config.nCrashEventAlarm;
		this.nParkingLowPower = config.nParkingLowPower;
		this.nParkImpactSensitivity = config.nParkImpactSensitivity;
		this.nParkingOPTime = config.nParkingOPTime;
		this.nPartition = config.nPartition;
		this.nVoiceGuide = config.nVoiceGuide;
		this.nVelocity = config.nVelocity;
		this.uLanguage = config.uLanguage;
		this.uBitrate = config.uBitrate;
		this.uLed = config.uLed;
		this.uAdas = config.uAdas;
	}

	// 설정값을 로그로 출력하고, 제품 이름과 펌웨어 버전으로 모델을 판별한다.
	public void displayConfigs() {

		Log.i(TAG, "******************** BlackBox Config ********************");
		Log.i(TAG, "Record Quality = " + nRecordQuality); // 녹화 화질
		Log.i(TAG, "Rear Mirror = " + nRearMirror); // 후방 경광등
		Log.i(TAG, "Normal Impact Sensitivity = " + nNormalImpactSensitivity); // 일반
																				// 충격
																				// 감도
		Log.i(TAG, "Voice Volume = " + nVoiceVolume); // 음성 볼륨
		Log.i(TAG, "Mute = " + nMute); // 볼륨 음소거
		Log.i(TAG, "LCD Brightness = " + nLCDBrightness); // LCD 밝기
		Log.i(TAG, "White Balance = " + nWhiteBalance); // 화이트밸런스
		Log.i(TAG, "Contrast = " + nContrast); // 대비
		Log.i(TAG, "Exposure = " + nExposure); // 노출
		Log.i(TAG, "Switch Screen(Screen Off Time) = " + nSwitchScreen); // 화면
																			// 전환
		Log.i(TAG, "Time Zone = " + nTimeZone); // 표준시 타임존
		Log.i(TAG, "Crash Event Alarm = " + nCrashEventAlarm); // 충돌 사고 경고
		Log.i(TAG, "Parking Low Power = " + nParkingLowPower); // 주차 저전력
		Log.i(TAG, "Park Impact Sensitivity = " + nParkImpactSensitivity); // 주차
																			// 충격
																			// 감도
		Log.i(TAG, "Parking OPTime = " + nParkingOPTime); // 주차 작동 시간
		Log.i(TAG, "Partition = " + nPartition); // 파티션 구분
		Log.i(TAG, "Voice Guide = " + nVoiceGuide); // 음성 안내
		Log.i(TAG, "Product Name = "
				+ new String(bytProductName, 0, bytProductName.length)); // 제품
																			// 이름
		Log.i(TAG, "Serial Numbar = "
				+ new String(bytProductSerial, 0, bytProductSerial.length)); // 제품
																				// 시리얼
		Log.i(TAG, "Firmware Version = "
				+ new String(byteProductFWVersion, 0,
						byteProductFWVersion.length));
		Log.i(TAG, "Velocity = " + nVelocity); // 속도
		Log.i(TAG, "Language = " + uLanguage);
		Log.i(TAG, "Bitrate = " + uBitrate);
		Log.i(TAG, "Led = " + uLed);
		Log.i(TAG, "Adas = " + uAdas);
		Log.i(TAG, "*********************************************************");

		// Decoded with the platform default charset over the full 16 bytes, so any zero padding
		// stays in the string; contains() still finds text inside it.
		String productName = new String(bytProductName, 0, bytProductName.length);

		String fwVersion = new String(byteProductFWVersion, 0,
				byteProductFWVersion.length);

		Log.i(TAG, "ProductName = " + productName);
		Log.i(TAG, "txt1 = " + fwVersion);

		// The match is case-sensitive, so "T8" does not count. Any name without "t8" sets
		// VER_CHECK to 2.
		if (productName.contains("t8")) {
			Log.i(TAG, "T8입니다.");
			MainProtocol.VER_CHECK = 1;
		} else {
			Log.i(TAG, "T5아니요.");
			MainProtocol.VER_CHECK = 2;
		}

		// Checked in this order, so a version holding both "FH" and "FF" gives 1. If none of the
		// three matches, FHD_CHECK keeps its earlier value.
		if (fwVersion.contains("FH")) {
			MainProtocol.FHD_CHECK = 1;
			Log.i(TAG, "FHD");
		} else if (fwVersion.contains("FF")) {
			MainProtocol.FHD_CHECK = 2;
			Log.i(TAG, "버전 22222222");
		} else if (fwVersion.contains("HH")) {
			MainProtocol.FHD_CHECK = 3;
			Log.i(TAG, "버전 22222222");
		}
	}

}
