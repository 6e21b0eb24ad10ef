/*
 * Builds the CREATE TABLE statement for the download table from two parallel arrays of column
 * names and SQL types.
 */
package com.lorleza.wifiair.db;

public final class ExtraTableSchema {

	public static final String TABLE_NAME = "WifiAir_File_Download";

	/**
	 * The downloads of FileDownloadTask, one row per URL.
	 */
	private static final String[] columns = new String[] { "vc2Url", "vc2Filename", "vc2SavePath",
			"vc2FinishFlag", "intReadLength", "intTotalLength", "longDownloadFirstTime", "longDownloadLastTime" };
	/**
	 * Must keep the same length and order as columns, because the loop indexes both arrays with
	 * one counter.
	 */
	private static final String[] columnTypes = new String[] { "VARCHAR", "VARCHAR", "VARCHAR",
			"VARCHAR", "INTEGER", "INTEGER", "INTEGER", "INTEGER" };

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
		// Removes the trailing comma left after the last column, so the statement ends in
		// "longDownloadLastTime INTEGER ); ".
		int commaIndex = sql.lastIndexOf(",");
		sql.deleteCharAt(commaIndex);
		sql.append(" ); ");
		return sql.toString();
	}

}
