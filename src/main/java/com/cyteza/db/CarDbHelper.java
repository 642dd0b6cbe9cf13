/*
 * Opens the SQLite file cyteza.db at schema version 1. When the file is first created, onCreate
 * builds four tables: my_car with an autoincrement id, city, car_mile for per-mile rows, and
 * categorie for priced categories.
 */
package com.cyteza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CarDbHelper extends SQLiteOpenHelper
{

	public CarDbHelper(Context context)
	{
		super(context, "cyteza.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("create table my_car(id integer PRIMARY KEY AUTOINCREMENT,"
				+ "brandid String,brandname String,brandurl String,seriesid String,seriesname String,"
				+ "carid String,carname String,engine_displacement String,"
				+ "year String,type String,mileage String,nextmile String,url String,time String"
				+ ")");
		db.execSQL("create table city(id String,name String," +
				"pinyin_initial String,is_hot String,letter String)");
		// items holds comma-separated categorie ids, which CarDaoImpl.getMileItems splits and
		// looks up.
		db.execSQL("create table car_mile(id integer,car_id String," +
				"mile integer,items String)");
		db.execSQL("create table categorie(id integer,car_id String," +
				"name String,pic String,price double,is_require integer," +
				"is_checked integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2)
	{

	}

}
