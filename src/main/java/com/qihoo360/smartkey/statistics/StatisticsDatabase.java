/*
 * Opens statistics.db at schema version 6, holding per-date usage counters in t_statistics, and
 * brings older versions up to date by adding the missing columns.
 */
package com.qihoo360.smartkey.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * SmartKey数据统计的数据库
 */
class StatisticsDatabase extends SQLiteOpenHelper
{
	StatisticsDatabase(Context context)
	{
		// Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases; new
		// installs get onCreate only.
		super(context, "statistics.db", null, 6);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		
		//创建表
		String sql = "CREATE TABLE IF NOT EXISTS t_statistics (_id INTEGER PRIMARY KEY,"
			   		 +"c_date TEXT,"
					 +"c_smartkey_insert INTEGER DEFAULT 0,"
					 +"c_headset_insert INTEGER DEFAULT 0,"
					 +"c_use_normal_camera INTEGER DEFAULT 0,"
					 +"c_use_camera INTEGER DEFAULT 0,"
					 +"c_use_speed_up INTEGER DEFAULT 0,"
					 +"c_use_flash_light INTEGER DEFAULT 0,"
					 +"c_use_record INTEGER DEFAULT 0,"
					 +"c_use_home INTEGER DEFAULT 0,"
					 +"c_use_other_app INTEGER DEFAULT 0,"
					 +"c_use_screen_shot INTEGER DEFAULT 0,"
					 +"c_quick_switcher INTEGER DEFAULT 0,"
					 +"c_screen_lock INTEGER DEFAULT 0,"
					 + "c_footbal_game INTEGER DEFAULT 0,"
					 + "c_fake_call INTEGER DEFAULT 0,"
					 + "c_qrcode INTEGER DEFAULT 0,"
					 + "c_toolbox INTEGER DEFAULT 0"
					 +");";
		db.execSQL(sql);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if(oldVersion < newVersion){
			// Cases fall through on purpose, so each older version runs every later ALTER; e.g.
			// oldVersion 3 adds c_screen_lock, c_footbal_game, c_fake_call, c_qrcode and
			// c_toolbox, in that order.
			switch(oldVersion){
			case 1:
				String sql = "ALTER TABLE t_statistics Add c_use_screen_shot INTEGER DEFAULT 0;";
				db.execSQL(sql);
			case 2:
				sql = "ALTER TABLE t_statistics Add c_quick_switcher INTEGER DEFAULT 0;";
				db.execSQL(sql);
			case 3:
				sql = "ALTER TABLE t_statistics Add c_screen_lock INTEGER DEFAULT 0;";
				db.execSQL(sql);
				sql = "ALTER TABLE t_statistics Add c_footbal_game INTEGER DEFAULT 0;";
				db.execSQL(sql);
			case 4:
				sql = "ALTER TABLE t_statistics Add c_fake_call INTEGER DEFAULT 0;";
				db.execSQL(sql);
			case 5:
				sql = "ALTER TABLE t_statistics Add c_qrcode INTEGER DEFAULT 0;";
				db.execSQL(sql);
				sql = "ALTER TABLE t_statistics Add c_toolbox INTEGER DEFAULT 0;";
				db.execSQL(sql);
			default:
				break;
			}
		}
	}

}
