/*
 * Names the base table's two text columns and builds the CREATE TABLE statement that
 * DatabaseHelper runs when the database is first created.
 */
package com.lorleza.wifiair.db;

public final class BaseTableSchema {
	
	public static final String TABLE_NAME = "WifiAir_Base";
	public static final String VERSION_NAME = "vc2VersionName";
	public static final String NEGOTIATE_FLAG = "vc2NegotiateFlag";
	private static final String[] columns = new String[] {VERSION_NAME,NEGOTIATE_FLAG};
	private static final String[] columnTypes = new String[] {"VARCHAR",
			"VARCHAR"};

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
		// Drops the comma after the last column, giving CREATE TABLE IF NOT EXISTS WifiAir_Base (
		// vc2VersionName VARCHAR,vc2NegotiateFlag VARCHAR ); as the result.
		int commaIndex = sql.lastIndexOf(",");
		sql.deleteCharAt(commaIndex);
		sql.append(" ); ");
		return sql.toString();
	}

}
