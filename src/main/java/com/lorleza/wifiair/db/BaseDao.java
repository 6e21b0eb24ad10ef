/*
 * Static access to the app's SQLite tables through the one DatabaseHelper connection. insert and
 * update write a key/value pair into the base table's two columns, and queryBase reads the pair
 * back from the first row. queryPair reads the first row of the M_P table and passes its m and p
 * columns through CommonUtils.decodeBase64Text. Every method catches every exception, prints it
 * and falls back to 0 or null, so a caller cannot tell an empty table from a failure.
 */
package com.lorleza.wifiair.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.lorleza.wifiair.utils.CommonUtils;
import com.lorleza.wifiair.vo.StringPairVo;
import com.lorleza.wifiair.vo.ThreeStringVo;

public final class BaseDao {

	/**
	 * A null key or value is left out of the row. Returns the new row id, or 0 on any failure,
	 * including a null row or both fields null.
	 */
	public static long insert(StringPairVo row) {
		long rowId = 0;
		try {
			ContentValues contentValues = new ContentValues();
			if (null != row.key) {
				contentValues.put(BaseTableSchema.VERSION_NAME,
						row.key);
			}
			if (null != row.value) {
				contentValues.put(BaseTableSchema.NEGOTIATE_FLAG,
						row.value); 
			}
			// insertOrThrow turns a failed insert into an exception, which the catch turns into
			// the 0 return.
			rowId = DatabaseHelper.getInstance().getDatabase().insertOrThrow(
					BaseTableSchema.TABLE_NAME, null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rowId;
	}
	
	public static ThreeStringVo queryPair  (){
		ThreeStringVo three = null ;
		try {
			// Only the first row is read, and any later rows are ignored.
			Cursor cursor = DatabaseHelper.getInstance().getDatabase().query(MPTableSchema.TABLE_NAME, null, null, null, null, null, null) ;
			if(cursor.moveToFirst()){
				String i = cursor.getString(cursor.getColumnIndex(MPTableSchema.ID)) ;
				String m = cursor.getString(cursor.getColumnIndex(MPTableSchema.MODULE)) ;
				String p = cursor.getString(cursor.getColumnIndex(MPTableSchema.PARAMETER)) ;
				three = new ThreeStringVo() ;
				three.first = i ;
				// The id column is returned as stored; only m and p are decoded.
				three.second = CommonUtils.decodeBase64Text(m) ;
				three.third = CommonUtils.decodeBase64Text(p) ;
			}else{
				three = null ;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return three ;
	}
	
	public static int update(StringPairVo row) {
		int count = 0;
		try {
			ContentValues contentValues = new ContentValues();
			if (null != row.key) {
				contentValues.put(BaseTableSchema.VERSION_NAME,
						row.key);
			}
			if (null != row.value) {
				contentValues.put(BaseTableSchema.NEGOTIATE_FLAG,
						row.value); 
			}
			// With a null where clause every row of the table is updated. A pair whose fields are
			// both null gives no values to set, and the catch turns that failure into a count of
			// 0.
			count = DatabaseHelper.getInstance().getDatabase().update(
					BaseTableSchema.TABLE_NAME, contentValues, null,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public static StringPairVo queryBase  (){
		StringPairVo base = null ;
		try {
			Cursor cursor = DatabaseHelper.getInstance().getDatabase().query(BaseTableSchema.TABLE_NAME, null, null, null, null, null, null) ;
			if(cursor.moveToFirst()){
				String vc2VersionName = cursor.getString(cursor.getColumnIndex(BaseTableSchema.VERSION_NAME)) ;
				String vc2NegotiateFlag = cursor.getString(cursor.getColumnIndex(BaseTableSchema.NEGOTIATE_FLAG)) ;
				base = new StringPairVo() ;
				// key comes from vc2VersionName and value from vc2NegotiateFlag, the same pairing
				// that insert and update write.
				base.key = vc2VersionName ;
				base.value = vc2NegotiateFlag ;
			}else{
				base = null ;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return base ;
	}

}
