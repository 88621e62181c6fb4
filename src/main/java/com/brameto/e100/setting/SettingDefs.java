/*
 * Loads the settings screen's labels and option lists from string-array resources once per
 * construction, using the given Context. SETTING_LIST, CELL_TYPE and SETTING_ROW are parallel by
 * index: row i has label SETTING_LIST[i], kind CELL_TYPE[i] and choices SETTING_ROW[i]. Which
 * record-quality and parking-time arrays get loaded depends on the static flags
 * MainProtocol.FHD_CHECK and VER_CHECK, so those must be set before the constructor runs.
 */
package com.brameto.e100.setting;

import android.content.Context;

import com.drabera.MainProtocol;
import com.drabera.R;

public class SettingDefs
{
	/**
	 * These are the row kinds stored in CELL_TYPE. Each SUB row has its own option array in
	 * SETTING_ROW, while SECTION and TITLE rows are paired with EMPTY.
	 */
	public int CELL_SECTION = 0;
	public int CELL_TITLE = 1;
	public int CELL_SUB = 2;

	public String[] SETTING_LIST;
	public int[] CELL_TYPE;

	//해상도
	public String[] RECORD_QUALITY;
	//룸미러 장착 방향
	public String[] REAR_MIRROR;
	//비상시 녹화 중
	public String[] NORMAL_IMPACT_SENSITIVITY;
	//음성 볼륨
	public String[] VOICE_VOLUME;
	//음성녹음
	public String[] VOICE_RECORD;
	//LCD 밝기
	public String[] LCD_BRIGHTNESS;
	//화이트밸런스
	public String[] WHITE_BALANCE;
	//대비
	public String[] CONTRAST;
	//노출
	public String[] EXPOSURE;
	//화면 전환
	public String[] SWITCH_SCREEN;
	//사고 상황 알림
	public String[] CRASH_EVENT_ALARM;
	//주차 모드 저전력
	public String[] PARKING_LOW_POWER;
	//주차 중 감도
	public String[] PARK_IMPACT_SENSITIVITY;
	//주차 중 녹화
	public String[] PARKING_OPTIME;
	//시간대
	public String[] TIME_ZONE;
	//음성 안내
	public String[] VOICE_GUIDE;
	//emmc
	public String[] PARTITION;
	//LED
	public String[] LED;

	public String[] EMPTY;

	public String[][] SETTING_ROW;


	public SettingDefs(Context context)
	{
		SETTING_LIST = context.getResources().getStringArray(R.array.setting_list);

		// These 26 entries must stay aligned with the 26 entries of SETTING_ROW. For example,
		// index 3 is CELL_SUB and takes RECORD_QUALITY, while index 12 is CELL_TITLE and takes
		// EMPTY.
		CELL_TYPE = new int[]
			{	CELL_SECTION,
			CELL_TITLE,
			CELL_SECTION,
			CELL_SUB,
			CELL_SUB,
			CELL_SUB,
			CELL_SUB,
			CELL_SUB,
			CELL_SUB,
			CELL_SUB,
			CELL_SUB,
			CELL_SUB,
			CELL_TITLE,
			CELL_SUB,
			CELL_SUB,
			CELL_SUB,
			CELL_SUB,
			CELL_SUB,
			CELL_SUB,
			CELL_SUB,
			CELL_TITLE,
			CELL_SUB,
			CELL_TITLE,
			CELL_SECTION,
			CELL_TITLE,
			CELL_TITLE
		};

		// Only the values 1, 2 and 3 load an array. Any other FHD_CHECK value leaves
		// RECORD_QUALITY null, and that null is then stored at index 3 of SETTING_ROW.
		if(MainProtocol.FHD_CHECK == 1)
		{
			RECORD_QUALITY = context.getResources().getStringArray(R.array.record_quality);
		}
		else if(MainProtocol.FHD_CHECK == 2)
		{
			RECORD_QUALITY = context.getResources().getStringArray(R.array.record_quality_ff);
		}
		else if(MainProtocol.FHD_CHECK == 3)
		{
			RECORD_QUALITY = context.getResources().getStringArray(R.array.record_quality_hh);
		}

		//룸미러 장착 방향
		REAR_MIRROR = context.getResources().getStringArray(R.array.rear_mirror);

		//비상시 녹화 중
		NORMAL_IMPACT_SENSITIVITY = context.getResources().getStringArray(R.array.normal_impact_sensitivity);

		//음성 볼륨
		VOICE_VOLUME = context.getResources().getStringArray(R.array.voice_volume);

		//음성 녹음
		VOICE_RECORD = context.getResources().getStringArray(R.array.voice_record);

		//LCD 밝기
		LCD_BRIGHTNESS = context.getResources().getStringArray(R.array.lcd_brightness);

		//화이트밸런스
		WHITE_BALANCE = context.getResources().getStringArray(R.array.white_balance);

		//대비
		CONTRAST = context.getResources().getStringArray(R.array.contrast);

		//노츨
		EXPOSURE = context.getResources().getStringArray(R.array.exposure);

		//화면전환
		SWITCH_SCREEN = context.getResources().getStringArray(R.array.switch_screen);

		//사고 상황 알림
		CRASH_EVENT_ALARM = context.getResources().getStringArray(R.array.crash_event_alarm);

		//주차 모드 저전력
		PARKING_LOW_POWER = context.getResources().getStringArray(R.array.parking_low_power);

		//주차 중 녹화 감도
		PARK_IMPACT_SENSITIVITY = context.getResources().getStringArray(R.array.park_impact_sensitivity);

		//주차 중 녹화 시간

		if(MainProtocol.VER_CHECK == 1)
			PARKING_OPTIME = context.getResources().getStringArray(R.array.parking_optime_v2);
		else
			PARKING_OPTIME = context.getResources().getStringArray(R.array.parking_optime);


		//시간대
		TIME_ZONE = context.getResources().getStringArray(R.array.time_zone);

		//음성 안내
		VOICE_GUIDE = context.getResources().getStringArray(R.array.voice_guide);

		//emmc
		PARTITION = context.getResources().getStringArray(R.array.partition);

		//LED
		LED = context.getResources().getStringArray(R.array.led);

		// One array is shared by every row without options, so all such rows refer to the same
		// instance.
		EMPTY = new String[]{"", ""};

		// The order matches CELL_TYPE, so adding or removing a setting means editing both arrays
		// and the setting_list resource together, keeping the same index in each.
		SETTING_ROW = new String[][]
			{
			EMPTY,
			EMPTY,
			EMPTY,
			RECORD_QUALITY,
			NORMAL_IMPACT_SENSITIVITY,
			VOICE_VOLUME,
			VOICE_RECORD,
			LCD_BRIGHTNESS,
			WHITE_BALANCE,
			CONTRAST,
			EXPOSURE,
			SWITCH_SCREEN,
			EMPTY,
			CRASH_EVENT_ALARM,
			PARKING_LOW_POWER,
			PARK_IMPACT_SENSITIVITY,
			PARKING_OPTIME,
			TIME_ZONE,
			VOICE_GUIDE,
			LED,
			EMPTY,
			PARTITION,   // EMMC
			EMPTY,
			EMPTY,
			EMPTY,
			EMPTY
		};

	}
}
