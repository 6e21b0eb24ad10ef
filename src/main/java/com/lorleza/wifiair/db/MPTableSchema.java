/*
 * Names the M_P table's three text columns and builds its CREATE TABLE statement.
 * BaseDao.queryPair reads the first row of this table back.
 */
package com.lorleza.wifiair.db;

public final class MPTableSchema { 
	
	public static final String TABLE_NAME = "WifiAir_M_P";  
	public static final String ID = "i" ;
	public static final String MODULE = "m" ;
	public static final String PARAMETER = "p" ;
	private static final String[] columns = new String[] { ID,MODULE,PARAMETER };
	/**
	 * Every column is NOT NULL, so SQLite rejects an insert that leaves any one of them out.
	 */
	private static final String[] columnTypes = new String[] { "VARCHAR NOT NULL",
			"VARCHAR NOT NULL", "VARCHAR NOT NULL"  };

	/**
	 * 生成创表语句，通过{@link DatabaseHelper#onCreate}调用
	 * 
	 * @return 创表语句
	 */
	public static String createSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(TABLE_NAME);
		sql.append(" ( ");
		for (int i = 0; i < columns.length; i++) {
			sql.append(columns[i]);
			sql.append(" ");
			sql.append(columnTypes[i]);
			sql.append(",");
		}
		// The result is CREATE TABLE IF NOT EXISTS WifiAir_M_P ( i VARCHAR NOT NULL,m VARCHAR NOT
		// NULL,p VARCHAR NOT NULL ); after the last comma is dropped.
		int commaIndex = sql.lastIndexOf(",");
		sql.deleteCharAt(commaIndex);
		sql.append(" ); ");
		return sql.toString();
	}

}
