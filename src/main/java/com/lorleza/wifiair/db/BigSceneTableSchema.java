/*
 * Names the big scene table's integer id column and text name column, and builds its CREATE TABLE
 * statement from two parallel arrays.
 */
package com.lorleza.wifiair.db;

public final class BigSceneTableSchema {

	public static final String TABLE_NAME = "WifiAir_Big_Scene";

	public static final String ID = "intId";
	public static final String NAME = "vc2Name";

	/**
	 * columns and columnTypes are paired by index, so both arrays must keep the same length.
	 */
	private static final String[] columns = new String[] { ID, NAME };
	private static final String[] columnTypes = new String[] { "INTEGER",
			"VARCHAR" };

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
		// At least one column is needed: with no comma, lastIndexOf returns -1 and deleteCharAt
		// throws.
		int commaIndex = sql.lastIndexOf(",");
		sql.deleteCharAt(commaIndex);
		sql.append(" ); ");
		return sql.toString();
	}

}
